/*
 * Process-wide, lazily created LRU cache of decoded asset images. getDrawable answers from memory,
 * or else starts the ThumbnailLoadTask it is given. That task decodes the image off the main
 * thread, calls put(), and borrows the application context from getContext() to open assets.
 */
package com.torradex.co;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.util.LruCache;

/** The app's memory cache of images decoded from its assets, keyed by asset path. */
public final class ImageCache {

    private static ImageCache instance;

    private final Context context;
    private final LruCache<String, BitmapDrawable> drawables;

    private ImageCache(Context context) {
        // Keeps the application context, so the singleton never holds on to an activity.
        this.context = context;
        // An eighth of the heap, counted in bytes.
        drawables = new LruCache<String, BitmapDrawable>((int) (Runtime.getRuntime().maxMemory() / 8)) {
            @Override
            protected int sizeOf(String assetPath, BitmapDrawable drawable) {
                // Counted in bytes to match the budget above. For example, a 256 MB heap allows 32
                // MB of bitmaps before the least recently used ones are evicted.
                return drawable.getBitmap().getByteCount();
            }
        };
    }

    public static synchronized ImageCache getInstance(Context context) {
        if (instance == null) {
            instance = new ImageCache(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Returns the cached image of the asset, or null after starting the task that decodes it and
     * puts it here.
     */
    public BitmapDrawable getDrawable(String assetPath, ThumbnailLoadTask task) {
        BitmapDrawable drawable = drawables.get(assetPath);
        if (drawable == null) {
            // The task runs asynchronously, so the caller gets null now and the view is filled
            // later.
            task.execute();
        }
        return drawable;
    }

    Context getContext() {
        return context;
    }

    void put(String assetPath, BitmapDrawable drawable) {
        drawables.put(assetPath, drawable);
    }
}
