/*
 * Shows a grid of thumbnails for photos listed in string-array resources and stored under one
 * assets folder, opens a detail activity when a thumbnail is tapped, and offers a long-press menu
 * to set a photo as wallpaper or share it. PhotoIndexAdapter binds each cell through a shared
 * ImageCache, and its view holders report taps back to the activity through PhotoClickListener.
 * They also build the context menu, using the adapter position as the menu item id.
 * onContextItemSelected reads that id back and, for wallpaper, first secures write-storage
 * permission, keeping the position in selectedPosition for onRequestPermissionsResult.
 * applyWallpaper then either streams the asset straight into WallpaperManager or copies it to
 * public Pictures, registers it with MediaStore and launches a "set as" chooser, while a receiver
 * registered for the whole activity lifetime toasts when a change arrives with wallpaperPending
 * set.
 */
package com.torradex.co;

import android.Manifest;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The activity is its own PhotoClickListener, so a tap on any thumbnail comes back to onPhotoClick
 * with the tapped position.
 */
public class Gallery144797 extends AndromoActivity implements PhotoClickListener {

    /**
     * Adapter class for the photo index.
     */
    public static final class PhotoIndexAdapter extends RecyclerView.Adapter {
        /**
         * Obtained through ImageCache.getInstance; onBindViewHolder asks it for a drawable and
         * hands it a load task to use when no drawable comes back.
         */
        private ImageCache imageCache = null;
        private PhotoClickListener clickListener;
        /**
         * Thumbnails come from this index array, while sharing and wallpaper look names up in
         * Gallery144797_photo_files at the same position through getPhotoPath.
         */
        int arrayResId = R.array.Gallery144797_photo_index_files;
        String[] photoFiles;
        Resources resources;
        private int thumbnailSize;
        private final LayoutInflater inflater;


        /**
         * The file list is read once here, so the item count stays fixed for the adapter's life,
         * which matches setHasFixedSize in onCreate.
         */
        public PhotoIndexAdapter(Context context, int thumbnailSize, PhotoClickListener clickListener) {
            super();
            this.inflater = LayoutInflater.from(context);
            this.imageCache = ImageCache.getInstance(context);
            this.resources = context.getResources();
            this.photoFiles = resources.getStringArray(arrayResId);
            this.thumbnailSize = thumbnailSize;
            this.clickListener = clickListener;

        }

        @Override
        public final int getItemCount() {
            return photoFiles.length;
        }

        @Override
        public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // The cast relies on onCreateViewHolder being the only source of holders, and it only
            // ever builds ThumbnailViewHolder.
            ThumbnailViewHolder thumbnailHolder = (ThumbnailViewHolder) holder;
            if (thumbnailHolder == null || thumbnailHolder.thumbnail == null) {
                return;
            }
            // Paths are relative to the assets root, so an entry "a.jpg" becomes ASSETS_BASE_DIR
            // followed by "a.jpg".
            String path = Gallery144797.ASSETS_BASE_DIR + photoFiles[position];

            ThumbnailLoadTask thumbnailLoadTask = new ThumbnailLoadTask(thumbnailHolder.thumbnail, path);
            // The tag records which path this recycled view is waiting for; it is cleared when the
            // cache returns a drawable at once, so a tag stays set only when no drawable came back
            // immediately.
            thumbnailHolder.thumbnail.setTag(path);
            BitmapDrawable thumb = imageCache.getDrawable(path, thumbnailLoadTask);
            if (thumb != null) {
                thumbnailHolder.thumbnail.setImageDrawable(thumb);
                thumbnailHolder.thumbnail.setTag(null);
            }
        }

        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // attachToRoot is false because RecyclerView attaches item views itself; the parent is
            // still passed so layout parameters resolve.
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.index_grid_entry, parent, false);
            return new ThumbnailViewHolder(itemView, thumbnailSize, clickListener);
        }

        /**
         * A ViewHolder for holding a thumbnail image.
         */
        public static final class ThumbnailViewHolder extends RecyclerView.ViewHolder
                implements View.OnClickListener, View.OnCreateContextMenuListener {
            ImageView thumbnail = null;
            private PhotoClickListener clickListener;

            /**
             * Every thumbnail is a square of thumbnailSize pixels. The long-press menu listener is
             * attached only when wallpaper or sharing is enabled, so otherwise a long press opens
             * nothing.
             */
            public ThumbnailViewHolder(View itemView, int thumbnailSize, PhotoClickListener clickListener) {
                super(itemView);
                this.clickListener = clickListener;
                itemView.setOnClickListener(this);
                if (wallpaperEnabled || shareEnabled) {
                    itemView.setOnCreateContextMenuListener(this);
                }
                this.thumbnail = itemView.findViewById(R.id.thumbnail);
                if (this.thumbnail != null) {
                    thumbnail.setLayoutParams(new LinearLayout.LayoutParams(thumbnailSize, thumbnailSize));
                }
            }

            @Override
            public final void onClick(final View view) {
                if (this.clickListener != null) {
                    // getAdapterPosition can be RecyclerView.NO_POSITION (-1) while a layout is
                    // pending; it is passed on unchanged and ends up in the intent extra.
                    int position = getAdapterPosition();
                    this.clickListener.onPhotoClick(position);
                }
            }

            @Override
            public final void onCreateContextMenu(ContextMenu menu, View caller, ContextMenu.ContextMenuInfo menuInfo) {
                // The position is stored as each menu item's id and the action as its group id;
                // onContextItemSelected depends on that pairing to know which photo was chosen.
                int position = getAdapterPosition();
                menu.setHeaderTitle(R.string.photo_context_menu_title);
                if (wallpaperEnabled) {
                    menu.add(MENU_WALLPAPER, position, 0, R.string.photo_context_menu_wallpaper);
                }
                if (shareEnabled) {
                    menu.add(MENU_SHARE, position, 0, R.string.photo_context_menu_share);
                }
            }
        }
    }

    /**
     * A receiver which listens to wallpaper changes. Displays a Toast if a wallpaper
     * set by this activity is pending.
     */
    private final BroadcastReceiver wallpaperReceiver = new WallpaperChangeReceiver();

    /**
     * Created in onCreate only when the recycler view exists, so it stays null otherwise.
     */
    PhotoIndexAdapter adapter;
    /**
     * -1 marks the colour as not loaded yet; onCreate fills it from the theme only while it still
     * holds that value.
     */
    int accentColor = -1;

    /**
     * Runs on the main thread for every wallpaper change. It clears the flag after toasting, so
     * one pending request yields at most one toast.
     */
    private final class WallpaperChangeReceiver extends BroadcastReceiver {
        @Override
        public final void onReceive(Context context, Intent intent) {
            if (wallpaperPending) {
                Toast.makeText(context,
                        R.string.wallpaper_set_successfully,
                        Toast.LENGTH_LONG).show();
                wallpaperPending = false;
            }
        }
    }


    protected RecyclerView recyclerView;
    protected RecyclerView.LayoutManager layoutManager;


    /**
     * Side length in pixels of each thumbnail, and the number of grid columns; both are worked out
     * from the display size in onCreate.
     */
    private int itemSize = 0;
    private int spanCount = 0;
    /**
     * Nothing shown reassigns this, so the grid branches in onCreate are the ones taken.
     */
    private int layoutStyle = GRID;


    /**
     * Set before the rationale dialog opens so its positive button requests permission with the
     * code onRequestPermissionsResult matches.
     */
    int pendingRequestCode;


    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        IntentFilter wallpaperIntentFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        // Registered here and unregistered in onDestroy, so the receiver lives exactly as long as
        // the activity.
        registerReceiver(this.wallpaperReceiver, wallpaperIntentFilter);

        // set the accent colour
        if (accentColor == -1) {
            this.accentColor = ThemeUtils.getAccentColor(this);
        }

        setToolbarTitle(R.string.Gallery144797_activity_title);

        // load the thumbnails in grids
        this.recyclerView = findViewById(R.id.recycler);
        if (recyclerView != null) {
            WindowManager wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
            Display screen = wm.getDefaultDisplay();

            // The smaller third of the two dimensions sets the first size estimate. For 1280x720
            // landscape that is min(426, 240) = 240 px.
            this.itemSize = Math.min(screen.getWidth() / 3, screen.getHeight() / 3);
            this.spanCount = screen.getWidth() / this.itemSize;
            // The division above rounds down, so any remainder means one more column. That keeps
            // each thumbnail no wider than the first estimate. For 1080x1920 there is no
            // remainder: 3 columns of 360 px.
            if (this.spanCount < (screen.getWidth() / (double)this.itemSize)) {
                this.spanCount++;
            }
            // Re-dividing spreads the width evenly over the columns: in the 1280x720 case 1280/240
            // = 5 columns rise to 6, giving 1280/6 = 213 px with 2 px left over.
            this.itemSize = screen.getWidth() / this.spanCount;

            // Safe to declare because the adapter's item count never changes after it is built.
            recyclerView.setHasFixedSize(true);
            // Only the grid manager uses spanCount; both linear managers ignore the computed
            // column count.
            switch (layoutStyle) {
                case LIST:
                    layoutManager = new LinearLayoutManager(this);
                    break;
                case GRID:
                    layoutManager = new GridLayoutManager(this, spanCount);
                    break;
                default:
                    layoutManager = new LinearLayoutManager(this);
                    break;
            }
            recyclerView.setLayoutManager(layoutManager);
            // The activity passes itself as the click listener, and itemSize becomes the side of
            // each square thumbnail.
            this.adapter = new PhotoIndexAdapter(this, this.itemSize, this);

            if (this.layoutStyle == GRID) {
                // Spacing decoration is added only for the grid, matching the layout manager
                // chosen above.
                recyclerView.addItemDecoration(new GridSpaceDecoration(this, 4.0F));
            }
            recyclerView.setAdapter(adapter);
        }

        // Load ad
        LinearLayout layout = findViewById(R.id.contentAdLayout);
        // The ad container is looked up and loaded whether or not the recycler view was found.
        AdLoader.loadAd(this, layout);
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }


    @Override
    public void onDestroy() {

        super.onDestroy();
        // Pairs with registerReceiver in onCreate; without it the receiver would outlive the
        // activity.
        this.unregisterReceiver(this.wallpaperReceiver);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        return super.onOptionsItemSelected(item);
    }


    @Override
    protected void onPause() {

        super.onPause();

    }


    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }


    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }


    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    public String[] getParentClassNamesArray() {
        // Names of the activities treated as this screen's parents, read from resources for
        // navigation.
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isParentReachable() {
        // The static helper decides reachability using the "material" navigation style.
        return navigationHelper.isParentReachable(this, NAVIGATION_STYLE);
    }

    @Override
    protected void setContentView() {
        // The recycler and contentAdLayout views that onCreate looks up come from this layout.
        setContentView(R.layout.photo_index_main);
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Gallery144797_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Photo Index";
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    public final void onPhotoClick(final int photoIndex) {
        try {
            Class contentActivityClass =
                    Class.forName("com.torradex.co.Gallery144797_Content");
            Intent intent = new Intent(this, contentActivityClass);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("index_position", photoIndex);

            IntentLauncher.start(this, intent);
        } catch (ClassNotFoundException cnfe) {

        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Static and evaluated once when the class loads; the static view holders read it to decide
     * whether to offer the menu.
     */
    private static boolean wallpaperEnabled = !DeviceCapabilities.isWallpaperDisabled();
    private static boolean shareEnabled = true;

    @Override
    public boolean onContextItemSelected(final MenuItem item) {
        // A menu built while the holder had no position carries NO_POSITION as its id, and that
        // case is left to the base class.
        switch (item.getItemId()) {
        case RecyclerView.NO_POSITION:
            return super.onContextItemSelected(item);
        }

        switch (item.getGroupId()) {
        case MENU_WALLPAPER:
            if (wallpaperEnabled) {
                // The position is saved before the permission check so the asynchronous permission
                // result can still tell which photo to use.
                pendingRequestCode = PERMISSION_WRITE_EXTERNAL_STORAGE;
                selectedPosition = item.getItemId();
                if (ContextCompat.checkSelfPermission(this,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                == PackageManager.PERMISSION_GRANTED) {
                    applyWallpaper(selectedPosition);
                } else {
                    // Should we show an explanation?
                    if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        // Show an explanation to the user; the permission is requested again
                        // when the user accepts it.
                        String message = getString(R.string.file_save_permission_request);
                        DialogInterface.OnClickListener listener =
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        switch (which) {
                                            case DialogInterface.BUTTON_POSITIVE:
                                                ActivityCompat.requestPermissions(Gallery144797.this,
                                                        new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                                        pendingRequestCode);
                                                break;
                                        }
                                    }
                                };
                        // Cancel shares the listener, but the switch acts only on the positive
                        // button, so cancelling just closes the dialog.
                        new AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.ok, listener).setNegativeButton(android.R.string.cancel, listener).create().show();
                    } else {
                        // No explanation needed, we can request the permission.
                        ActivityCompat.requestPermissions(this,
                                new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                PERMISSION_WRITE_EXTERNAL_STORAGE /* callback code */);
                    }
                }
            }
            return true;

        case MENU_SHARE:
            if (shareEnabled) {
                // The item id is the adapter position stored when the menu was built.
                int photoId = item.getItemId();
                if (shareEnabled) {
                    String photoPath = getPhotoPath(photoId);
                    // An empty array entry means there is no photo to share, so no chooser opens.
                    if (photoPath != "") {
                        Intent shareIntent = new Intent(Intent.ACTION_SEND);
                        shareIntent.setType("image/jpeg");
                        shareIntent.putExtra(Intent.EXTRA_STREAM,
                                Uri.parse("content://com.torradex.co.provider.FileAssetProvider/" + photoPath));
                        Intent intent = Intent.createChooser(shareIntent, getString(R.string.share_using));
                        startActivity(intent);
                    }
                }
            }

            return true;

        // Consumed without any action.
        case MENU_SETTINGS:
            return true;

        default:
            return super.onContextItemSelected(item);
        }
    }

    /**
     * Copies the given photo into a folder under the public Pictures directory and
     * returns the file URI of the copy.
     */
    private Uri copyPhotoToGallery(final int id, final boolean isWallpaper) {
        // An empty entry in the photo array ends the copy at once with a null result.
        final String photoPath = getPhotoPath(id);
        if (photoPath == "") {
            return null;
        }

        Uri photoUri = Uri.parse(photoPath);
        if (photoUri != null) {
            // For an asset path ending in "beach.jpg" this yields "beach.jpg", and the next line
            // keeps the dot, giving ".jpg".
            String photoName = photoUri.getLastPathSegment();
            String photoExt = photoName.substring(photoName.lastIndexOf("."));
            String fileNamePrefix;
            // applyWallpaper calls this with isWallpaper true, so its copies are named
            // wallpaper.jpg, wallpaper1.jpg and so on, keeping the source extension.
            if (isWallpaper) {
                if (photoName != null && !"".equals(photoName)) {
                    photoExt = photoName.substring(photoName.lastIndexOf("."));
                    fileNamePrefix = "wallpaper";
                } else {
                    fileNamePrefix = "wallpaper";
                    photoExt = ".jpg";
                }
            } else {
                if (photoName != null && !"".equals(photoName)) {
                    fileNamePrefix = photoName;
                } else {
                    fileNamePrefix = "image";
                    photoExt = ".jpg";
                }
            }

            File photoDir;
            // getExternalStoragePublicDirectory exists only from API 8, so older devices build the
            // Pictures path by hand.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                photoDir = new File(
                        Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                        File.separator + "Naruto Wallpaper");
            } else {
                photoDir = new File(
                        Environment.getExternalStorageDirectory() + File.separator + "Pictures" +
                                File.separator + "Naruto Wallpaper");
            }

            if (!photoDir.exists()) {
                // The result of mkdirs is not checked; a directory that could not be made shows up
                // later as an IOException from the copy.
                photoDir.mkdirs();
            }

            String uniqueFilePath = photoDir.getAbsolutePath();
            if (uniqueFilePath != null) {
                // Returns a file-scheme URI string for a name not yet taken in the folder.
                uniqueFilePath = uniqueFilePath(uniqueFilePath, fileNamePrefix, photoExt);
            }
            File photoFile = null;
            if (uniqueFilePath != null) {
                // Parsing and then taking getPath turns the file-scheme URI back into a plain file
                // system path for the File object.
                photoUri = Uri.parse(uniqueFilePath);
                if (photoUri != null) {
                    photoFile = new File(photoUri.getPath());
                }
            } else {
                photoUri = null;
            }

            if (photoFile != null) {
                try {
                    AssetFileDescriptor assetFD = getResources().getAssets().openFd(photoPath);
                    copyStream(assetFD, photoFile);
                    // The scan runs asynchronously, so applyWallpaper's MediaStore query right
                    // after may not find the row yet and then inserts one itself.
                    sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, photoUri));
                } catch (IOException e) {
                    e.printStackTrace();
                    // A partial copy is removed, so it is neither indexed nor offered.
                    photoFile.delete();
                    Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                }
            }

            // The file URI is returned even when the copy threw. The failed copy is deleted, and
            // callers that need the file check that it exists.
            return photoUri;
        }

        return null;
    }

    /**
     * Find a filename which doesn't exist yet, and is unique.
     */
    private static String uniqueFilePath(final String path, final String fileNamePrefix, final String ext) {
        // Tries the bare name first and then numbers upward: if wallpaper.jpg and wallpaper1.jpg
        // exist, the result uses wallpaper2.jpg.
        String filePath = fileNamePrefix + ext;
        File file = new File(path, filePath);
        int i = 0;
        while (file.exists()) {
            i++;
            filePath = fileNamePrefix + i + ext;
            file = new File(path, filePath);
        }

        return ("" + 'f' + 'i' + 'l' + 'e' + ':' + '/' +
                '/' + path + File.separator + filePath);
    }

    /**
     * Copies an asset into the given file.
     */
    private static void copyStream(AssetFileDescriptor fd, File destFile) throws IOException {
        InputStream input = null;
        OutputStream output = null;
        try {
            // Copies in 8 KB chunks until read returns -1 at end of stream.
            final byte[] buf = new byte[8192];
            input = new BufferedInputStream(fd.createInputStream());
            output = new BufferedOutputStream(new FileOutputStream(destFile));
            int n;
            while ((n = input.read(buf)) != -1) {
                output.write(buf, 0, n);
            }
        } catch (IOException ioe) {
            ioe.printStackTrace();
            // Rethrown after logging so copyPhotoToGallery can delete the partial file and show
            // its failure toast.
            throw ioe;
        } finally {
            // The input is closed before the output; closing the buffered output flushes the last
            // bytes, so a failed flush also surfaces as an IOException.
            try {
                if (input != null) {
                    input.close();
                }
                if (output != null) {
                    output.close();
                }
            } catch (IOException ioex) {
                ioex.printStackTrace();
                throw ioex;
            }
        }
    }

    // Group ids of the context menu entries
    private static final int MENU_WALLPAPER = 1;
    private static final int MENU_SETTINGS  = 2;
    private static final int MENU_SHARE     = 3;

    // Layout styles of the photo index
    private static final int LIST = 0;
    private static final int GRID = 1;

    /**
     * Relative to the assets root and prefixed to entries from both photo arrays.
     */
    private static final String ASSETS_BASE_DIR =
            "Gallery144797/gallery_780095_542273_144797/";

    /**
     * Looks the name up by adapter position in Gallery144797_photo_files; a blank entry gives "",
     * which every caller treats as no photo.
     */
    private String getPhotoPath(int id) {
        String []photoFiles = getResources().getStringArray(R.array.Gallery144797_photo_files);
        if (!"".equals(photoFiles[id])) {
            return (ASSETS_BASE_DIR + photoFiles[id]);
        } else {
            return "";
        }
    }

    private static final String NAVIGATION_STYLE = "material";

    /**
     * Request code used by both permission-request routes and matched in
     * onRequestPermissionsResult.
     */
    private static final int PERMISSION_WRITE_EXTERNAL_STORAGE = 2;

    /**
     * One helper shared by all instances and used only for the parent-reachability check.
     */
    private static AndromoActivity.NavigationHelper navigationHelper = new AndromoActivity.NavigationHelper();

    // Keeps track of whether the system is waiting for the wallpaper to be set
    private boolean wallpaperPending = false;

    /**
     * Sets the wallpaper, either directly from the assets or through a "set as" chooser
     * on a copy of the photo in the public Pictures directory.
     *
     * @param position the position of the picture in the assets array of photos
     */
    private void applyWallpaper(final int position) {
        // Stays null unless the MediaStore lookup or insert below produces a content URI, and with
        // null no chooser is shown.
        Uri uri = null;

        if (!wallpaperEnabled) {
            return;
        }

        // The direct route is taken only on devices before Gingerbread without set-as support. The
        // flag is raised before setStream so the resulting change broadcast produces the success
        // toast, and it is cleared again on failure.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD && !WallpaperSupport.supportsSetAs()) {
            String photoPath = getPhotoPath(position);
            if (photoPath != "") {
                InputStream in;
                try {
                    wallpaperPending = true;
                    in = getResources().getAssets().open(photoPath);
                    try {
                        WallpaperManager.getInstance(Gallery144797.this).setStream(in);
                    } finally {
                        in.close();
                    }
                    getActivityTitleForAnalytics();
                } catch (IOException e) {
                    wallpaperPending = false;
                    Toast
                            .makeText(Gallery144797.this,
                                    R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG)
                            .show();
                }
            }
        } else if (wallpaperEnabled) {
            String photoPath = getPhotoPath(position);
            if (photoPath == "") {
                return;
            }
            // The copy goes to public Pictures so that other apps can be handed a MediaStore URI
            // for it.
            Uri photoUri = copyPhotoToGallery(position, wallpaperEnabled);
            File photoFile =  new File(photoUri.getPath());
            final String absPath = photoFile.getAbsolutePath();
            // Searches by the DATA column for the exact file path so an already indexed file
            // reuses its row instead of getting a second one.
            Cursor cursor = getContentResolver().query(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    new String[] { MediaStore.Images.Media._ID },
                    MediaStore.Images.Media.DATA + "=? ",
                    new String[] { absPath }, null);
            if (cursor != null && cursor.moveToFirst()) {
                int id = cursor
                        .getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
                uri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "" + id);
            } else if (photoFile.exists()) {
                ContentValues values = new ContentValues();
                values.put(MediaStore.MediaColumns.DATA, absPath);
                uri = getContentResolver().insert(
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        values);
            }
            // Closed on every path once the id has been read or the insert has run.
            if (cursor != null) {
                cursor.close();
            }
            if (uri != null) {
                Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                intent.setDataAndType(uri, "image/*");
                intent.putExtra("mimeType", "image/*");
                // The grant flags let the app the user picks read and write the content URI for
                // this photo.
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION |
                        Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                Intent chooser = Intent.createChooser(intent,
                        getString(R.string.set_as_chooser_title));
                // The chooser runs as a new task; ActivityNotFoundException below covers devices
                // with no handler at all.
                chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                getActivityTitleForAnalytics();

                try {
                    startActivity(chooser);
                } catch (ActivityNotFoundException ex) {
                    // No activity handles the chooser; set the wallpaper another way.
                    if (WallpaperSupport.hasFallbackHandler()) {
                        WallpaperSupport.openFallbackHandler(Gallery144797.this);
                    } else {
                        try {
                            if (photoPath != "") {
                                InputStream in;
                                try {
                                    wallpaperPending = true;
                                    in = getResources().getAssets().open(photoPath);
                                    try {
                                        WallpaperManager.getInstance(Gallery144797.this).setStream(in);
                                    } finally {
                                        in.close();
                                    }
                                    getActivityTitleForAnalytics();
                                } catch (IOException e) {
                                    wallpaperPending = false;
                                    Toast
                                        .makeText(Gallery144797.this, R.string.failed_to_set_wallpaper,
                                                Toast.LENGTH_LONG)
                                        .show();
                                }
                            }
                        } catch (NullPointerException npe) {
                        }
                    }
                }
            }
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        // Only the storage request code is handled here; any other code goes to the base class.
        switch (requestCode) {
            case PERMISSION_WRITE_EXTERNAL_STORAGE: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 &&
                        grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Uses the position saved in onContextItemSelected, since the permission
                    // callback carries no photo information.
                    applyWallpaper(selectedPosition);
                }
                return;
            }
            default:
                super.onRequestPermissionsResult(requestCode,
                        permissions, grantResults);
        }
    }


    /**
     * Written in onContextItemSelected before permission is checked and read back in
     * onRequestPermissionsResult.
     */
    private int selectedPosition;

}
