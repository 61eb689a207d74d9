package com.torradex.co;

import android.app.Activity;
import android.content.Intent;

/** Starts the screens that a screen opens. */
public final class IntentLauncher {

    private IntentLauncher() {
    }

    public static void start(Activity activity, Intent intent) {
        activity.startActivity(intent);
    }
}
