/*
 * Tests Set as wallpaper from the gallery grid. With storage permission, the photo is copied into
 * the single Pictures subfolder, recorded in the MediaStore and offered through an ATTACH_DATA
 * chooser. Without permission, a request or a rationale dialog comes first, and only a grant leads
 * on to the copy. When no app takes the chooser, the photo is set directly and wallpaper-change
 * broadcasts produce one toast. DeviceMediaStore stands in for the MediaStore and records each
 * copy's path.
 */
package com.torradex.co;

import static com.torradex.co.Screens.app;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.app.WallpaperManager;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.view.MenuItem;
import android.widget.TextView;

import com.android.internal.view.menu.ContextMenuBuilder;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Native graphics give the decoded and wallpaper bitmaps real pixels for sameAs.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WallpaperTest {

    /**
     * The permission the copy is gated on in these tests.
     */
    private static final String STORAGE = Manifest.permission.WRITE_EXTERNAL_STORAGE;

    /**
     * Registered under the MediaStore authority, so the app's MediaStore queries and inserts reach
     * this class. Each test gets a new, empty instance.
     */
    private final DeviceMediaStore mediaStore = Robolectric.buildContentProvider(DeviceMediaStore.class)
            .create(MediaStore.AUTHORITY).get();

    @Test
    public void choosingSetAsWallpaperCopiesThePhotoAndOffersTheSetAsChooser() throws Exception {
        // Granted up front, so choosing the item copies at once with no request.
        shadowOf(app()).grantPermissions(STORAGE);
        for (String gallery : Screens.GALLERIES) {
            AndromoActivity index = Screens.launch(gallery);
            ContextMenuBuilder menu = Screens.longPress(index, 1);
            assertEquals(app().getString(R.string.photo_context_menu_title), menu.getHeaderTitle());
            // Exactly two items: Set as wallpaper in group 1 and Share in group 3.
            assertEquals(2, menu.size());
            assertItem(menu.getItem(0), 1, R.string.photo_context_menu_wallpaper);
            assertItem(menu.getItem(1), 3, R.string.photo_context_menu_share);

            // The first copy is added to the MediaStore; the second is found there, as the scanner left it.
            index.onContextItemSelected(menu.getItem(0));
            // The row passed is the store's size after the call, so the copy must be its newest
            // row: row 1 here.
            assertSetAsChooser(index, gallery, "wallpaper.jpg", mediaStore.paths.size());
            // Seeds the store with a path named wallpaper1.jpg. The second copy is expected under
            // that name, at row 2.
            mediaStore.paths.add(new File(wallpaperFolder(), "wallpaper1.jpg").getAbsolutePath());
            index.onContextItemSelected(menu.getItem(0));
            assertSetAsChooser(index, gallery, "wallpaper1.jpg", mediaStore.paths.size());
            // Deletes the copies and empties the store, so the next gallery again starts at
            // wallpaper.jpg and row 1.
            for (File copy : wallpaperFolder().listFiles()) {
                copy.delete();
            }
            mediaStore.paths.clear();
        }
    }

    @Test
    public void withoutThePermissionItIsRequestedAndOnlyAGrantSetsTheChosenPhoto() throws Exception {
        for (String gallery : Screens.GALLERIES) {
            AndromoActivity index = Screens.launch(gallery);
            index.onContextItemSelected(Screens.longPress(index, 2).getItem(0));
            // Without a grant, choosing the item only requests the permission, with request code
            // 2.
            assertEquals(2, shadowOf(index).getLastRequestedPermission().requestCode);
            assertArrayEquals(new String[] {STORAGE}, shadowOf(index).getLastRequestedPermission().requestedPermissions);
            // Drops the activity start recorded so far, so the null check below sees only what the
            // permission results start.
            shadowOf(index).getNextStartedActivity();

            index.onRequestPermissionsResult(2, new String[] {STORAGE}, new int[] {PackageManager.PERMISSION_DENIED});
            // A denial and an empty result, as when the request is cancelled, must both start
            // nothing.
            index.onRequestPermissionsResult(2, new String[] {STORAGE}, new int[0]);
            assertNull(shadowOf(index).getNextStartedActivity());

            index.onRequestPermissionsResult(2, new String[] {STORAGE}, new int[] {PackageManager.PERMISSION_GRANTED});
            assertEquals(Intent.ACTION_CHOOSER, shadowOf(index).getNextStartedActivity().getAction());
            // The copy made after the grant must hold the third photo's bytes.
            File copy = wallpaperFolder().listFiles()[0];
            assertArrayEquals(Screens.read(app().getAssets().open(Screens.assetPath(gallery, "photo_files", 2))),
                    Files.readAllBytes(copy.toPath()));
            copy.delete();
        }
    }

    @Test
    public void theRationaleDialogRequestsThePermissionFromItsPositiveButtonOnly() throws Exception {
        // With the rationale flag set, choosing the item shows an explanatory dialog instead of
        // requesting at once.
        shadowOf(app().getPackageManager()).setShouldShowRequestPermissionRationale(STORAGE, true);
        for (String gallery : Screens.GALLERIES) {
            AndromoActivity index = Screens.launch(gallery);
            MenuItem setAsWallpaper = Screens.longPress(index, 0).getItem(0);
            // Negative goes first. The next round's null check then proves its click requested
            // nothing, before the positive click makes the request.
            for (int button : new int[] {DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_POSITIVE}) {
                index.onContextItemSelected(setAsWallpaper);
                assertNull(shadowOf(index).getLastRequestedPermission());
                AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
                assertEquals(app().getString(R.string.file_save_permission_request),
                        ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
                dialog.getButton(button).performClick();
                // Runs the dialog's click handling, and any request it makes, before the next
                // check.
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertEquals(2, shadowOf(index).getLastRequestedPermission().requestCode);
        }
    }

    @Test
    public void whenNoAppTakesTheChooserThePhotoIsSetDirectlyAndOneToastFollows() throws Exception {
        shadowOf(app()).grantPermissions(STORAGE);
        // Makes startActivity fail for intents that no installed activity resolves, so the chooser
        // cannot start and the photo is set directly.
        shadowOf(app()).checkActivities(true);
        WallpaperManager wallpapers = WallpaperManager.getInstance(app());
        for (String gallery : Screens.GALLERIES) {
            AndromoActivity index = Screens.launch(gallery);
            index.onContextItemSelected(Screens.longPress(index, 0).getItem(0));
            assertNull(shadowOf(index).getNextStartedActivity());
            assertTrue(Screens.decodedAsset(Screens.assetPath(gallery, "photo_files", 0))
                    .sameAs(shadowOf(wallpapers).getBitmap(WallpaperManager.FLAG_SYSTEM)));

            int toasts = ShadowToast.shownToastCount();
            // Two wallpaper-change broadcasts must produce exactly one toast.
            for (int i = 0; i < 2; i++) {
                app().sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertEquals(toasts + 1, ShadowToast.shownToastCount());
            assertEquals(app().getString(R.string.wallpaper_set_successfully), ShadowToast.getTextOfLatestToast());
        }
    }

    private void assertSetAsChooser(AndromoActivity index, String gallery, String copy, int row) throws Exception {
        File file = new File(wallpaperFolder(), copy);
        assertArrayEquals(Screens.read(app().getAssets().open(Screens.assetPath(gallery, "photo_files", 1))),
                Files.readAllBytes(file.toPath()));
        // The store's entry for this row must be this copy's absolute path.
        assertEquals(file.getAbsolutePath(), mediaStore.paths.get(row - 1));

        Intent chooser = shadowOf(index).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(app().getString(R.string.set_as_chooser_title), chooser.getCharSequenceExtra(Intent.EXTRA_TITLE));
        Intent setAs = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_ATTACH_DATA, setAs.getAction());
        // The set-as intent points at the copy's MediaStore row, not at the file itself.
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/" + row, setAs.getDataString());
        assertEquals("image/*", setAs.getType());
        int grants = Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION;
        // Both the read and the write grant must be set on the set-as intent.
        assertEquals(grants, setAs.getFlags() & grants);
    }

    private static void assertItem(MenuItem item, int group, int title) {
        assertEquals(group, item.getGroupId());
        // Both menu items share item id 1; only the group tells them apart.
        assertEquals(1, item.getItemId());
        assertEquals(app().getString(title), item.getTitle());
    }

    /** The device's MediaStore as these tests see it: image rows whose _id is their place in paths, from 1. */
    public static final class DeviceMediaStore extends ContentProvider {
        /**
         * Package-private, so the tests can read and seed rows directly.
         */
        final List<String> paths = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        /** Finds the row whose _data is the one selection argument. */
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            MatrixCursor rows = new MatrixCursor(new String[] {MediaStore.MediaColumns._ID});
            // Takes the first selection argument as the file path and returns at most one row.
            if (paths.contains(selectionArgs[0])) {
                rows.addRow(new Object[] {paths.indexOf(selectionArgs[0]) + 1});
            }
            return rows;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            paths.add(values.getAsString(MediaStore.MediaColumns.DATA));
            // For example, the first insert returns the row id 1.
            return ContentUris.withAppendedId(uri, paths.size());
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    /** The one folder that the galleries copy photos to, under the public Pictures folder. */
    private static File wallpaperFolder() {
        // Takes the first entry of Pictures, so the tests rely on the copy folder being the only
        // thing there. An empty Pictures folder makes the index throw.
        return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).listFiles()[0];
    }
}
