/*
 * Helpers for the tests. start drives a gallery activity through creation and idles the main
 * looper so started loads finish, and launch builds the launcher intent for it. cell and longPress
 * reach a grid cell and its context menu. assetPath, array, title and id rebuild resource and
 * asset names from a gallery's class name. read, decodedAsset and shown fetch bytes and bitmaps
 * for comparison.
 */
package com.torradex.co;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.android.internal.view.menu.ContextMenuBuilder;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Starts the galleries as the launcher does and reads what they show. */
final class Screens {

    /**
     * Launcher class names of the three galleries, in the order the tests go through them.
     */
    static final List<String> GALLERIES = Arrays.asList(
            "com.torradex.co.Gallery144795", "com.torradex.co.Gallery144796", "com.torradex.co.Gallery144797");

    private Screens() {
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    static AndromoActivity start(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() carries the activity through create, start, resume and becoming visible, so the
        // grid lays out its cells.
        AndromoActivity activity = (AndromoActivity) Robolectric.buildActivity(screen, intent).setup().get();
        // Lets queued main-thread work, such as thumbnail results, run before the test inspects
        // the screen.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    static AndromoActivity launch(String gallery) throws ClassNotFoundException {
        return start(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClassName(app(), gallery));
    }

    static View cell(AndromoActivity gallery, int position) {
        RecyclerView recycler = gallery.findViewById(R.id.recycler);
        // Only laid-out cells have a holder; for an off-screen position this returns null and the
        // call throws.
        return recycler.findViewHolderForAdapterPosition(position).itemView;
    }

    static ContextMenuBuilder longPress(AndromoActivity gallery, int position) {
        ContextMenuBuilder menu = new ContextMenuBuilder(gallery);
        // Builds the menu that a long press on the cell would show, without any touch event.
        cell(gallery, position).createContextMenu(menu);
        return menu;
    }

    /** The asset path of a gallery's photo or thumbnail: arraySuffix is photo_files or photo_index_files. */
    static String assetPath(String gallery, String arraySuffix, int position) {
        String name = gallery.substring(gallery.lastIndexOf('.') + 1);
        // Example: com.torradex.co.Gallery144796 gives name Gallery144796, and name.substring(7)
        // gives 144796. The path is then Gallery144796/gallery_780095_542273_144796/ followed by
        // the array's entry, the same folder Gallery144796_Content uses.
        return name + "/gallery_780095_542273_" + name.substring(7) + "/" + array(gallery, arraySuffix)[position];
    }

    static String[] array(String gallery, String suffix) {
        return app().getResources().getStringArray(id(gallery, suffix, "array"));
    }

    static String title(String gallery) {
        return app().getString(id(gallery, "activity_title", "string"));
    }

    private static int id(String gallery, String suffix, String type) {
        String name = gallery.substring(gallery.lastIndexOf('.') + 1);
        // Example: suffix photo_files with type array gives Gallery144796_photo_files.
        // getIdentifier returns 0 for an unknown name, and the resource lookup then throws.
        return app().getResources().getIdentifier(name + "_" + suffix, type, app().getPackageName());
    }

    static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        // Copies chunks until read returns -1 at the end of the stream, then closes the stream.
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toByteArray();
    }

    static Bitmap decodedAsset(String assetPath) throws IOException {
        return BitmapFactory.decodeStream(app().getAssets().open(assetPath));
    }

    static Bitmap shown(ImageView view) {
        // Assumes the view currently holds a BitmapDrawable.
        return ((BitmapDrawable) view.getDrawable()).getBitmap();
    }
}
