/*
 * Resolves the accent colour attribute from a context's theme and returns its value.
 */
package com.torradex.co;

import android.content.Context;
import android.util.TypedValue;

/** Reads colours from the screen's theme. */
public final class ThemeUtils {

    private ThemeUtils() {
    }

    public static int getAccentColor(Context context) {
        TypedValue value = new TypedValue();
        // Passing true follows references, so data holds the colour itself.
        context.getTheme().resolveAttribute(R.attr.colorAccent, value, true);
        return value.data;
    }
}
