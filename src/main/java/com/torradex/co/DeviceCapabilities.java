/*
 * Reads a framework config flag to tell whether this device lets wallpapers be set at all.
 */
package com.torradex.co;

import android.content.res.Resources;

/** What this device lets the app do. */
public final class DeviceCapabilities {

    private DeviceCapabilities() {
    }

    /** Whether the device runs no wallpaper service, so that no app can set its wallpaper. */
    public static boolean isWallpaperDisabled() {
        Resources system = Resources.getSystem();
        int id = system.getIdentifier("config_enableWallpaperService", "bool", "android");
        // An id of 0 means the platform defines no such resource, and the method then answers
        // false.
        return id != 0 && !system.getBoolean(id);
    }
}
