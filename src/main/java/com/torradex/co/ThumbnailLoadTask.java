/*
 * Second half of ImageCache's miss path. doInBackground opens and decodes the asset through the
 * cache's context and stores the result in the cache. onPostExecute then runs on the main thread
 * and shows the image only if the view's tag still names this asset.
 */
package com.torradex.co;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;

/**
 * Decodes an asset off the main thread into the ImageCache and shows it in the view, unless the
 * view has since been bound to another asset.
 */
public class ThumbnailLoadTask extends AsyncTask<Void, Void, BitmapDrawable> {

    private final ImageView imageView;
    private final String assetPath;
    private final ImageCache imageCache;

    public ThumbnailLoadTask(ImageView imageView, String assetPath) {
        this.imageView = imageView;
        this.assetPath = assetPath;
        // Takes the shared cache now, so the background work needs neither the view nor its
        // context.
        this.imageCache = ImageCache.getInstance(imageView.getContext());
    }

    @Override
    protected BitmapDrawable doInBackground(Void... params) {
        Context context = imageCache.getContext();
        try (InputStream in = context.getAssets().open(assetPath)) {
            BitmapDrawable drawable = new BitmapDrawable(context.getResources(), BitmapFactory.decodeStream(in));
            // Stored before returning, so a later bind of the same path hits the cache and starts
            // no task.
            imageCache.put(assetPath, drawable);
            return drawable;
        } catch (IOException e) {
            e.printStackTrace();
            // A missing or unreadable asset leaves both the view and the cache unchanged.
            return null;
        }
    }

    @Override
    protected void onPostExecute(BitmapDrawable drawable) {
        // The tag names the asset the view waits for; a view rebound since then keeps its image.
        if (drawable != null && assetPath.equals(imageView.getTag())) {
            imageView.setImageDrawable(drawable);
            // Cleared so the view no longer counts as waiting for a load.
            imageView.setTag(null);
        }
    }
}
