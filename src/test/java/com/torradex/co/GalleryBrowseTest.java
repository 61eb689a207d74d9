/*
 * Robolectric tests of browsing. Each launcher gallery is started, and its title, missing Up, grid
 * span, thumbnail count and shown thumbnails are checked against resources and decoded assets.
 * Rebinding a loaded cell must start no new task. A second test runs a ThumbnailLoadTask whose
 * view was retagged and expects nothing to be shown. Both rely on the counting executor installed
 * before each test.
 */
package com.torradex.co;

import static com.torradex.co.Screens.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.os.Looper;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Display;
import android.widget.ImageView;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GalleryBrowseTest {

    private int tasksRun;

    @Before
    public void countTasks() {
        // Runs each AsyncTask inline on the calling thread and counts it, so a test can tell
        // whether a bind started a load. onPostExecute still waits for the main looper.
        ShadowPausedAsyncTask.overrideExecutor(task -> {
            tasksRun++;
            task.run();
        });
    }

    @Test
    public void everyLauncherEntryShowsItsTitleAndItsThumbnailGrid() throws Exception {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app().getPackageName());
        List<ResolveInfo> entries = app().getPackageManager().queryIntentActivities(launcher, 0);
        // Exactly the three galleries are launcher entries.
        assertEquals(3, entries.size());
        for (ResolveInfo entry : entries) {
            String gallery = entry.activityInfo.name;
            AndromoActivity screen = Screens.start(new Intent(launcher).setClassName(app(), gallery));
            assertEquals(Screens.title(gallery), screen.getSupportActionBar().getTitle());
            // Zero means no Up, because the galleries are top-level screens.
            assertEquals(0, screen.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP);

            RecyclerView recycler = screen.findViewById(R.id.recycler);
            Display display = screen.getWindowManager().getDefaultDisplay();
            // Example: a 320 × 470 display gives side = min(106, 156) = 106, and ceil(320 / 106.0)
            // = 4 columns.
            int side = Math.min(display.getWidth() / 3, display.getHeight() / 3);
            assertEquals((int) Math.ceil(display.getWidth() / (double) side),
                    ((GridLayoutManager) recycler.getLayoutManager()).getSpanCount());
            int count = recycler.getAdapter().getItemCount();
            assertEquals(Screens.array(gallery, "photo_index_files").length, count);
            for (int i = 0; i < count; i++) {
                ImageView thumbnail = Screens.cell(screen, i).findViewById(R.id.thumbnail);
                Bitmap shown = Screens.shown(thumbnail);
                // The loads have already run, because Screens.start idled the main looper.
                assertTrue(Screens.decodedAsset(Screens.assetPath(gallery, "photo_index_files", i)).sameAs(shown));

                int tasksBefore = tasksRun;
                // Rebinding a cell whose image is cached must hit the cache: no task is counted,
                // the tag is cleared and the very same bitmap stays shown.
                recycler.getAdapter().onBindViewHolder(recycler.findViewHolderForAdapterPosition(i), i);
                assertEquals(tasksBefore, tasksRun);
                assertNull(thumbnail.getTag());
                assertSame(shown, Screens.shown(thumbnail));
            }
        }
    }

    @Test
    public void aLoadDoesNotOverwriteAViewSinceBoundToAnotherPhoto() throws Exception {
        ImageView view = new ImageView(app());
        String first = Screens.assetPath(Screens.GALLERIES.get(0), "photo_files", 0);
        view.setTag(first);
        ThumbnailLoadTask load = new ThumbnailLoadTask(view, first);
        // The view is rebound to photo 1 after the task was made for photo 0, so the task's result
        // must be discarded.
        view.setTag(Screens.assetPath(Screens.GALLERIES.get(0), "photo_files", 1));
        load.execute();
        // Delivers onPostExecute, which finds the tag no longer matches.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(view.getDrawable());
    }
}
