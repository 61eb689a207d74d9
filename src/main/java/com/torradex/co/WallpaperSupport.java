/*
 * Fixed answers that steer how a photo becomes the wallpaper. Both checks return false, so callers
 * that follow them set the photo directly; openFallbackHandler only starts the system wallpaper
 * picker.
 */
package com.torradex.co;

import android.app.Activity;
import android.content.Intent;

/** How a photo becomes the wallpaper on this device. */
public final class WallpaperSupport {

    private WallpaperSupport() {
    }

    /**
     * Below API 9: whether the device takes the "set as" chooser rather than a direct set. No
     * such device is known, so those devices get the photo set directly.
     */
    public static boolean supportsSetAs() {
        return false;
    }

    /**
     * Whether a screen of its own sets the wallpaper when no app takes the "set as" chooser. The
     * app has none, so the photo is set directly.
     */
    public static boolean hasFallbackHandler() {
        return false;
    }

    /** Opens the system's wallpaper picker. */
    public static void openFallbackHandler(Activity activity) {
        // If no app on the device handles this action, startActivity throws
        // ActivityNotFoundException.
        activity.startActivity(new Intent(Intent.ACTION_SET_WALLPAPER));
    }
}
