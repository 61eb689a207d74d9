/*
 * Shows a grid of photo thumbnails from bundled assets and lets the user open a photo, set it as
 * wallpaper or share it. onCreate sizes square grid cells from the display, and the nested adapter
 * binds each thumbnail through a shared image cache. A tap goes to onPhotoClick, which opens a
 * content activity at that index, and a long press builds a context menu whose item id is the
 * photo's position. For wallpaper, onContextItemSelected first obtains write-storage permission,
 * possibly by way of onRequestPermissionsResult; setAsWallpaper then copies the asset to public
 * pictures storage, registers it with the media store and offers an attach-data chooser, falling
 * back to setting the wallpaper directly. A broadcast receiver registered for the activity's
 * lifetime turns the wallpaperPending flag into a success message when the system reports a
 * wallpaper change.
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

/**
 * The activity is its own PhotoClickListener, so thumbnail taps from the adapter come back to
 * onPhotoClick.
 */
public class Gallery144796 extends AndromoActivity implements PhotoClickListener {

    protected RecyclerView recyclerView;
    protected RecyclerView.LayoutManager layoutManager;
    Gallery144796.ThumbnailAdapter adapter;
    /**
     * Photo index saved when wallpaper is requested, so it survives the permission request and is
     * reused in onRequestPermissionsResult.
     */
    private int pendingItemId;
    /**
     * Request code for the write-storage permission; it is set to 2 before the rationale dialog
     * reads it, matching the case handled in onRequestPermissionsResult.
     */
    int pendingPermissionCode;
    int accentColor = -1;
    private int selectedIndex = -1;
    /**
     * Set just before a wallpaper stream is applied and cleared on failure or when the change
     * broadcast arrives, so the receiver's toast follows a change this activity started.
     */
    private boolean wallpaperPending = false;
    private final BroadcastReceiver wallpaperReceiver = new WallpaperChangeReceiver();
    /**
     * Cell side in pixels and number of grid columns; both are computed in onCreate from the
     * display size.
     */
    private int columnWidth = 0;
    private int columnCount = 0;
    /**
     * Chooses the layout manager in onCreate: 0 gives a vertical list, 1 a spaced grid, and any
     * other value falls back to a list.
     */
    private  int layoutMode = 1;
    /**
     * Static so the static nested holder can read it; evaluated once when the class loads, from
     * the device capability check.
     */
    private static boolean wallpaperEnabled = ! DeviceCapabilities.isWallpaperDisabled();
    private static boolean shareEnabled = true;
    private static AndromoActivity.NavigationHelper navigationHelper = new AndromoActivity.NavigationHelper();

    /**
     * Binds thumbnail asset names, read once from a string array resource in the constructor, to
     * square image cells; the item count equals that array's length.
     */
    public static final class ThumbnailAdapter extends RecyclerView.Adapter {

        private final LayoutInflater inflater;
        private PhotoClickListener itemClickListener;
        private ImageCache imageCache = null;
        Resources resources;
        String[] photoNames;
        private int thumbWidth;
        /**
         * A separate array from the full-size list that getAssetPath reads; entries in the two are
         * matched by position and resolve under the same asset folder.
         */
        int photoIndexArrayRes = R.array.Gallery144796_photo_index_files;

        public ThumbnailAdapter(Context context, int thumbWidth, PhotoClickListener clickListener) {
            this.inflater = LayoutInflater.from(context);
            this.imageCache = ImageCache.getInstance(context);
            this.resources = context.getResources();
            this.photoNames = this.resources.getStringArray(this.photoIndexArrayRes);
            this.thumbWidth = thumbWidth;
            itemClickListener = clickListener;
        }

        @Override
        public final int getItemCount() {
            return photoNames.length;
        }

        @Override
        public final void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
            ThumbnailHolder thumbnailHolder = (ThumbnailHolder) holder;
            if ((thumbnailHolder != null) && (thumbnailHolder.thumbnail != null)) {
                // The asset path serves as both the cache key and the view tag.
                String assetName = "Gallery144796/gallery_780095_542273_144796/" + photoNames[position];
                ThumbnailLoadTask imageTask = new ThumbnailLoadTask(thumbnailHolder.thumbnail, assetName);
                // The tag records which asset this recycled view was last bound to, and is set
                // before the cache lookup.
                thumbnailHolder.thumbnail.setTag(assetName);
                BitmapDrawable thumbnailImage = this.imageCache.getDrawable(assetName, imageTask);
                // A drawable returned straight from the cache is shown at once and the tag
                // cleared; a null result leaves the tag in place for the load task made above.
                if (thumbnailImage != null) {
                    thumbnailHolder.thumbnail.setImageDrawable(thumbnailImage);
                    thumbnailHolder.thumbnail.setTag(null);
                }
            }
        }

        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
            // Each entry inflates the grid cell layout without attaching it to the parent; the
            // holder then sizes it.
            View photoIndexEntry = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.index_grid_entry, parent, false);
            return new ThumbnailHolder(photoIndexEntry, thumbWidth, itemClickListener);
        }

        /**
         * Forwards taps and builds the long-press menu for one cell, using the cell's current
         * adapter position as the photo index.
         */
        public static final class ThumbnailHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnCreateContextMenuListener {

            private PhotoClickListener clickListener;
            ImageView thumbnail = null;

            public ThumbnailHolder(final View itemView, int size, PhotoClickListener clickListener) {
                super(itemView);
                this.clickListener = clickListener;
                itemView.setOnClickListener(this);
                // With both wallpaper and share off, no context menu listener is set on the cell.
                if(wallpaperEnabled || shareEnabled) {
                    itemView.setOnCreateContextMenuListener(this);
                }
                thumbnail = itemView.findViewById(R.id.thumbnail);
                if(thumbnail != null) {
                    // Forces a square cell whose side is the column width computed in onCreate.
                    thumbnail.setLayoutParams(new LinearLayout.LayoutParams(size, size));
                }
            }

            @Override
            public final void onClick(final View view) {
                if(this.clickListener != null) {
                    // getAdapterPosition can be RecyclerView.NO_POSITION (-1) while the adapter is
                    // updating; it is passed on as is.
                    int photoIndex = getAdapterPosition();
                    this.clickListener.onPhotoClick(photoIndex);
                }
            }

            @Override
            public final void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
                // The position is stored as each menu item's id, which onContextItemSelected reads
                // back as the photo index; the group id (1 for wallpaper, 3 for share) picks the
                // action.
                int photoIndex = getAdapterPosition();
                menu.setHeaderTitle(R.string.photo_context_menu_title);
                if(wallpaperEnabled) {
                    menu.add(1, photoIndex, 0, R.string.photo_context_menu_wallpaper);
                }
                if(shareEnabled) {
                    menu.add(3, photoIndex, 0, R.string.photo_context_menu_share);
                }
            }
        }
    }

    /**
     * Copies the full-size asset at photoIndex into a fixed folder under the public Pictures
     * directory and returns a file URI for it, or null when the asset path is empty. With
     * asWallpaper the file is named wallpaper plus the source extension; otherwise outName keeps
     * the full source name and its extension is appended again, so a.png is saved as a.png.png. A
     * numeric suffix keeps an existing file from being overwritten.
     */
    private Uri copyAssetToGallery(int photoIndex, boolean asWallpaper) {
        Uri copiedUri = null;
        String assetSource = getAssetPath(photoIndex);
        if(assetSource != "") {
            Uri sourceUri = Uri.parse(assetSource);
            if(sourceUri != null) {
                String outName = "image";
                String outExtension = ".jpg";
                String inName = sourceUri.getLastPathSegment();
                String inExtension = inName.substring(inName.lastIndexOf("."));
                if(asWallpaper) {
                    if((inName == null) || ("".equals(inName))) {
                        outExtension = ".jpg";
                    } else {
                        outExtension = inName.substring(inName.lastIndexOf("."));
                    }
                    outName = "wallpaper";
                } else {
                    if((inName != null) && (!"".equals(inName))) {
                        outName = inName;
                        outExtension = inName.substring(inName.lastIndexOf("."));
                    } else {
                        outExtension = ".jpg";
                    }
                }
                File outDirectory;
                // From API 8 the platform's public Pictures directory is used; older versions
                // build the same path under external storage by hand.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                    outDirectory = new File(
                            Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
                            , File.separator +  "Naruto Wallpaper");
                } else {
                    outDirectory = new File(Environment.getExternalStorageDirectory() +
                            File.separator + "Pictures" +
                            File.separator + "Naruto Wallpaper");
                }
                // If mkdirs fails, opening the output file in copyStream throws IOException, which
                // the catch below handles.
                if(!outDirectory.exists()) {
                    outDirectory.mkdirs();
                }
                String outFilePath = outDirectory.getAbsolutePath();
                if(outFilePath != null) {
                    outFilePath = uniqueFilePath(outFilePath, outName, outExtension);
                }
                File outFile = null;
                if(outFilePath != null) {
                    copiedUri = Uri.parse(outFilePath);
                    if(copiedUri != null) {
                        // getPath drops the file scheme, leaving the absolute path to write to.
                        outFile = new File(copiedUri.getPath());
                    }
                }
                if (outFile != null) {
                    try {
                        // openFd needs the asset to be stored uncompressed in the package; a
                        // compressed asset makes it throw an IOException, which lands in the
                        // catch.
                        AssetFileDescriptor inAFD = getResources().getAssets().openFd(assetSource);
                        copyStream(inAFD, outFile);
                        // The media scanner broadcast makes the new file visible to gallery apps;
                        // setAsWallpaper also relies on finding it in the media store.
                        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, copiedUri));
                    } catch (IOException e) {
                        e.printStackTrace();
                        // A partial copy is removed, so it is neither indexed nor offered.
                        outFile.delete();
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
            }
        }
        return copiedUri;
    }

    /**
     * Builds the asset-relative path of the full-size photo at photoIndex, or returns an empty
     * string when that array entry is empty. The index must be within the array; an out-of-range
     * index throws ArrayIndexOutOfBoundsException.
     */
    private  String getAssetPath(int photoIndex) {
        String assetPath = "";
        String[] photosFiles = getResources().getStringArray(R.array.Gallery144796_photo_files);
        if(!"".equals(photosFiles[photoIndex])) {
            assetPath = "Gallery144796" + "/" +  "gallery_780095_542273_144796" + "/" + photosFiles[photoIndex];
        }
        return assetPath;
    }

    private static String uniqueFilePath(String outDirectory, String outName, String outExtension) {
        String outFileName = outName + outExtension;
        File testFile = new File(outDirectory, outFileName);
        int index = 0;
        while (testFile.exists()) {
            index++;
            outFileName = outName + index + outExtension;
            testFile = new File(outDirectory, outFileName);
        }
        return "file://" + outDirectory + File.separator + outFileName;
    }

    /**
     * Copies the whole asset into outFile in 8 KB chunks, replacing any existing content. Both
     * streams are closed in finally, and IOExceptions from copying or closing are logged and
     * rethrown to the caller, which deletes the partial file.
     */
    private static void copyStream(AssetFileDescriptor inAFD, File outFile) throws IOException {
        BufferedInputStream inStream = null;
        BufferedOutputStream outStream = null;
        try
        {
            byte[] buffer = new byte[8192];
            inStream = new BufferedInputStream(inAFD.createInputStream());
            outStream = new BufferedOutputStream(new FileOutputStream(outFile));
            int read;
            // read returns -1 at end of stream, and each write covers only the bytes actually
            // read.
            while ((read = inStream.read(buffer)) != -1)
            {
                outStream.write(buffer, 0, read);
            }
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        } finally {
            try
            {
                if (inStream != null) {
                    inStream.close();
                }
                if (outStream != null) {
                    outStream.close();
                }
            }
            catch (IOException e) {
                e.printStackTrace();
                throw e;
            }
        }
    }

    /**
     * Sets the photo at photoIndex as wallpaper. On API 9 or later, or where WallpaperSupport
     * allows set-as, the asset is copied to public storage and then looked up or inserted in the
     * media store to get a content URI, which goes to an attach-data chooser so the user picks the
     * app that applies it. If no app handles that, a fallback handler or WallpaperManager is used.
     * Otherwise the asset stream goes straight to WallpaperManager. Callers obtain write-storage
     * permission first.
     */
    private void setAsWallpaper(int photoIndex)  {
        if(wallpaperEnabled) {
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD || WallpaperSupport.supportsSetAs()) {
                if(wallpaperEnabled) {
                    String assetPath = getAssetPath(photoIndex);
                    if(assetPath != "") {
                        Uri copiedUri = copyAssetToGallery(photoIndex, wallpaperEnabled);
                        Uri contentUri = null;
                        String imageFilePath = (new File(copiedUri.getPath())).getAbsolutePath();
                        // Matches the copied file's absolute path against the DATA column to find
                        // its media store row id.
                        Cursor cursor = getContentResolver().query(
                                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                new String[] { MediaStore.Images.Media._ID },
                                MediaStore.Images.Media.DATA + "=? ",
                                new String[] {
                                        imageFilePath
                                }, null);
                        if (cursor != null && cursor.moveToFirst()) {
                            int id = cursor.getInt(cursor
                                    .getColumnIndex(MediaStore.MediaColumns._ID));
                            // Appending the row id to the images collection URI gives a content
                            // URI that other apps can open.
                            contentUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));

                        // If the image isn't in the media store yet, add it
                        } else if (new File(imageFilePath).exists()) {
                            ContentValues addImageValues = new ContentValues();
                            addImageValues.put(MediaStore.MediaColumns.DATA, imageFilePath);
                            contentUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                    addImageValues);
                        }
                        if (cursor != null) {
                            cursor.close();
                        }
                        // Without a content URI (no row found and no file on disk), nothing is
                        // launched.
                        if (contentUri != null) {
                            Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                            intent.setDataAndType(contentUri, "image/*");
                            intent.putExtra("mimeType", "image/*");
                            // The grant flags let the receiving app read the image through the
                            // content URI.
                            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                            Intent chooserIntent = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
                            // NEW_TASK starts the chooser in a task of its own.
                            chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            getActivityTitleForAnalytics();
                            try {
                                startActivity(chooserIntent);
                            } catch (ActivityNotFoundException e) {
                                // When no activity answers the attach-data intent, the fallback
                                // handler is preferred, and the direct WallpaperManager route is
                                // used only if there is none.
                                if(WallpaperSupport.hasFallbackHandler()) {
                                    WallpaperSupport.openFallbackHandler(this);
                                } else {
                                    try {
                                        if (assetPath != "") {
                                            InputStream in = null;
                                            try {
                                                // The flag is set before setStream so that the
                                                // wallpaper-changed broadcast that follows is
                                                // reported as a success.
                                                wallpaperPending = true;
                                                in = getResources().getAssets().open(assetPath);
                                                try {
                                                    WallpaperManager.getInstance(this).setStream(in);
                                                } finally {
                                                    in.close();
                                                }
                                                getActivityTitleForAnalytics();
                                            } catch (IOException e1) {
                                                // Failure clears the flag, so a later unrelated
                                                // change does not show a success message.
                                                wallpaperPending = false;
                                                Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                            }
                                        }
                                    } catch (NullPointerException e1) {
                                    }
                                }
                            }
                        }
                    }
                }
            } else {
                // Used below API 9 without set-as support: the asset stream is written as
                // wallpaper directly, with no copy and no chooser.
                String assetPath = getAssetPath(photoIndex);
                if(assetPath != "") {
                    InputStream in = null;
                    try {
                        wallpaperPending = true;
                        in = getResources().getAssets().open(assetPath);
                        try {
                            WallpaperManager.getInstance(this).setStream(in);
                        } finally {
                            in.close();
                        }
                        getActivityTitleForAnalytics();
                    } catch (IOException e) {
                        wallpaperPending = false;
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
            }
        }
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        // Type label handed to the base class for analytics.
        return "Photo Index";
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        // Same title string that onCreate shows in the toolbar.
        return getString(R.string.Gallery144796_activity_title);
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    public String[] getParentClassNamesArray() {
        // Parent class names come from a resource array and are returned to the base class.
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    @Override
    protected boolean isParentReachable() {
        // Delegates to the shared static navigation helper with the fixed argument material.
        return navigationHelper.isParentReachable(this, "material");
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    /**
     * Listens for ACTION_WALLPAPER_CHANGED and shows a toast only when this activity flagged a
     * pending change, then clears the flag so that one change gives one message.
     */
    private final class WallpaperChangeReceiver extends BroadcastReceiver {
        @Override
        public final void onReceive(Context context, Intent intent) {
            if(wallpaperPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                wallpaperPending = false;
            }
        }
    }

    @Override
    public final void onPhotoClick(final int photoIndex) {
        try {
            Class<?> galleryActivityClass = Class.forName(
                    "com.torradex.co." +
                    "Gallery144796" + "_Content");
            Intent showGalleryIntent = new Intent(this, galleryActivityClass);
            showGalleryIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            showGalleryIntent.putExtra("index_position", photoIndex);
            IntentLauncher.start(this, showGalleryIntent);
        } catch (ClassNotFoundException e) {
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final IntentFilter wallpaperIntentFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        // This registration is paired with unregisterReceiver in onDestroy.
        registerReceiver(wallpaperReceiver, wallpaperIntentFilter);
        // -1 means not yet set; the theme's accent colour is read only once.
        if(accentColor == -1) {
            accentColor = ThemeUtils.getAccentColor(this);
        }
        setToolbarTitle(R.string.Gallery144796_activity_title);
        recyclerView = findViewById(R.id.recycler);
        if(recyclerView != null) {
            Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
            // The starting cell is a third of the shorter display side; the column count is
            // rounded up to cover the width, and the cell is then shrunk so the columns fill it
            // exactly. For 1000x1500 pixels: min(333,500)=333, 1000/333=3, and 3 < 3.003 gives 4
            // columns, so columnWidth becomes 1000/4 = 250.
            columnWidth = Math.min(display.getWidth() / 3,  display.getHeight() / 3);
            columnCount = display.getWidth() / columnWidth;
            if (columnCount < (double) display.getWidth() / columnWidth) {
                columnCount += 1;
            }
            columnWidth = display.getWidth() / columnCount;
            recyclerView.setHasFixedSize(true);
            switch(layoutMode) {
                case 0:
                    layoutManager = new LinearLayoutManager(this);
                    break;
                case 1:
                    layoutManager = new GridLayoutManager(this, columnCount);
                break;
                default:
                    layoutManager = new LinearLayoutManager(this);
            }
            recyclerView.setLayoutManager(layoutManager);
            // Receives the final, shrunk column width, so each thumbnail cell is a square of that
            // side.
            adapter = new ThumbnailAdapter(this, columnWidth ,this);
            if(layoutMode == 1)
                recyclerView.addItemDecoration(new GridSpaceDecoration(this, 4.0F));
            recyclerView.setAdapter(adapter);
        }
        LinearLayout topAdLayout = findViewById(R.id.contentAdLayout);
        AdLoader.loadAd(this, topAdLayout);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        boolean contextItem = true;
        int photoIndex = item.getItemId();
        if(photoIndex != RecyclerView.NO_POSITION) {
            switch(item.getGroupId()) {
                case 1:
                    if(wallpaperEnabled) {
                        // Index and request code are saved before the permission check, because a
                        // granted request resumes in onRequestPermissionsResult with only the
                        // request code.
                        pendingPermissionCode = 2;
                        pendingItemId = photoIndex;
                        boolean isWriteGranted = (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                == PackageManager.PERMISSION_GRANTED);
                        if(! isWriteGranted) {
                            // When the system advises a rationale, the request is made only after
                            // the user presses OK; Cancel drops the request and the wallpaper is
                            // not set.
                            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                                String message = getString(R.string.file_save_permission_request);
                                DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                                    @Override
                                    public final void onClick(DialogInterface dialog, int which) {
                                        switch (which) {
                                            case DialogInterface.BUTTON_POSITIVE:
                                                ActivityCompat.requestPermissions(Gallery144796.this,
                                                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                                        Gallery144796.this.pendingPermissionCode);
                                                break;
                                            default:
                                                break;
                                        }
                                    }
                                };
                                (new AlertDialog.Builder(this))
                                        .setMessage(message)
                                        .setPositiveButton(android.R.string.ok, listener)
                                        .setNegativeButton(android.R.string.cancel, listener)
                                        .create().show();
                            } else {
                                // Request code 2 here must match the case in
                                // onRequestPermissionsResult.
                                ActivityCompat.requestPermissions(this,
                                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
                            }
                        } else {
                            // With the permission already held, the wallpaper is set at once.
                            setAsWallpaper(pendingItemId);
                        }
                    }
                    break;
                case 2:
                    break;
                case 3:
                    if (shareEnabled) {
                        Intent chooserIntent = null;
                        if(shareEnabled) {
                            Intent shareImageIntent = new Intent(Intent.ACTION_SEND);
                            shareImageIntent.setType("image/jpeg");
                            // Shares the full-size asset through a content URI on the app's asset
                            // provider, built from the asset path; the type is declared as JPEG
                            // whatever the file format.
                            String assetSource = getAssetPath(photoIndex);
                            if(assetSource != "") {
                                shareImageIntent.putExtra(Intent.EXTRA_STREAM,
                                        Uri.parse("content://com.torradex.co.provider.FileAssetProvider/" + assetSource));
                                chooserIntent = Intent.createChooser(shareImageIntent, getString(R.string.share_using));
                            }
                        }
                        // No chooser is shown when the asset path is empty.
                        if(chooserIntent != null) {
                            startActivity(chooserIntent);
                        }
                    }
                    break;
                default:
                    contextItem = super.onContextItemSelected(item);
                    break;
            }
        } else {
            contextItem = super.onContextItemSelected(item);
        }
        return  contextItem;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering here pairs with the registration in onCreate.
        unregisterReceiver(wallpaperReceiver);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch(requestCode) {
            case 2:
                if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsWallpaper(pendingItemId);
                }
            break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void setContentView() {
        // Supplies this screen's layout resource to the base class.
        setContentView(R.layout.photo_index_main);
    }
}
