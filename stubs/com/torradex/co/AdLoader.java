/*
 * Stand-in for the ad service: no ad network is reachable from this build, so the ad area below
 * a gallery stays empty.
 */
package com.torradex.co;

import android.app.Activity;
import android.widget.LinearLayout;

public final class AdLoader {

    private AdLoader() {
    }

    /** Would load an ad into the layout; the stand-in leaves it empty. */
    public static void loadAd(Activity activity, LinearLayout adLayout) {
    }
}
