/*
 * Shows a grid of bundled asset photos and lets the user open one, share it or set it as
 * wallpaper. onCreate sizes square cells from the screen and hands them to PhotoAdapter, whose
 * ThumbnailHolder forwards taps to onPhotoClick and builds a long-press menu: the group id picks
 * the action and the item id carries the adapter position. onContextItemSelected turns that
 * position into an asset path. Wallpaper requests first pass the storage permission check, and the
 * position waits in pendingItemId until setWallpaper can run. setWallpaper either streams the
 * asset straight to WallpaperManager or exports it to public Pictures storage and offers a set-as
 * chooser. wallpaperPending links a direct set to WallpaperReceiver, which shows a success toast
 * when the system reports a wallpaper change.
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

public class Gallery144795 extends AndromoActivity implements PhotoClickListener {

    /**
     * Read once when the class loads and shared with the static ThumbnailHolder; when false, no
     * wallpaper menu entry is added and wallpaper requests do nothing.
     */
    private static boolean wallpaperEnabled = !DeviceCapabilities.isWallpaperDisabled();
    private static boolean shareEnabled = true;

    private static AndromoActivity.NavigationHelper navigationHelper = new AndromoActivity.NavigationHelper();

    /**
     * Adapter position of the photo waiting on the storage permission, read again once the
     * permission result arrives.
     */
    private int pendingItemId;
    /**
     * Holds 2, the same request code that onRequestPermissionsResult handles, so a grant from the
     * rationale dialog's request also reaches setWallpaper.
     */
    int pendingPermissionRequestCode;
    /**
     * Set just before a direct WallpaperManager write and cleared on failure or by
     * WallpaperReceiver, so the success toast appears only for a change this activity started.
     */
    private boolean wallpaperPending = false;
    private final BroadcastReceiver wallpaperReceiver = new WallpaperReceiver();
    /**
     * Both are computed in onCreate from the display size; itemWidth is the side of each square
     * thumbnail.
     */
    private int itemWidth = 0;
    private int columnCount = 0;

    /**
     * 1 selects the grid with spacing decoration; 0 or any other value gives a single-column list.
     */
    private int layoutType = 1;

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onPause() {
        super.onPause();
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
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registerReceiver call in onCreate; unregistering a receiver that was
        // never registered throws IllegalArgumentException.
        unregisterReceiver(wallpaperReceiver);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        boolean success = true;
        // Item ids are adapter positions set in ThumbnailHolder.onCreateContextMenu, and group ids
        // choose the action: 1 wallpaper, 3 share.
        int itemId = item.getItemId();
        // A holder that had no adapter position yields NO_POSITION here, and the item goes to the
        // base class.
        if (itemId != RecyclerView.NO_POSITION) {
            switch (item.getGroupId()) {
                case 1:
                    if (wallpaperEnabled) {
                        pendingPermissionRequestCode = 2;
                        pendingItemId = itemId;
                        // With the permission already granted the wallpaper is set at once;
                        // otherwise the answer arrives in onRequestPermissionsResult under code 2.
                        if (ContextCompat.checkSelfPermission(this, 
                                Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                            // When the user has denied before, a dialog explains the need first,
                            // and only its OK button makes the request.
                            if (ActivityCompat.shouldShowRequestPermissionRationale(this, 
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                                String message = getString(R.string.file_save_permission_request);
                                DialogInterface.OnClickListener l = new DialogInterface.OnClickListener() {
                                    @Override
                                    public final void onClick(DialogInterface dialog, int which) {
                                        switch (which) {
                                            // Only the positive
                                            // button asks for the permission; any other choice
                                            // leaves the request unmade.
                                            case DialogInterface.BUTTON_POSITIVE:
                                                ActivityCompat.requestPermissions(Gallery144795.this, 
                                                        new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, 
                                                        Gallery144795.this.pendingPermissionRequestCode);
                                                break;
                                            case DialogInterface.BUTTON_NEGATIVE:
                                            default:
                                        }
                                    }

                                };
                                AlertDialog.Builder alert = new AlertDialog.Builder(this);
                                alert.setMessage(message).setPositiveButton(android.R.string.ok, l).setNegativeButton(android.R.string.cancel, l).create().show();
                            } else {
                                ActivityCompat.requestPermissions(this, 
                                        new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, 
                                        2);
                            }
                        } else {
                            setWallpaper(pendingItemId);
                        }
                    }
                    break;
                case 2:
                    // The menu never adds group 2, so such an item is consumed with no action.
                    break;
                case 3:
                    Intent shareIntent = null;
                    if (shareEnabled) {
                        Intent sendIntent = new Intent(Intent.ACTION_SEND);
                        sendIntent.setType("image/jpeg");
                        // The asset is shared through the app's own content provider authority,
                        // with the asset path appended as the URI path.
                        String assetPath = assetPath(itemId);
                        // An empty path means the photo's array entry is blank, so no chooser is
                        // shown.
                        if (assetPath != "") {
                            sendIntent.putExtra(Intent.EXTRA_STREAM, 
                                    Uri.parse("content://com.torradex.co.provider.FileAssetProvider/" + assetPath));
                            shareIntent = Intent.createChooser(sendIntent, getString(R.string.share_using));
                        } else {
                            shareIntent = null;
                        }
                    }
                    if (shareIntent != null) {
                        startActivity(shareIntent);
                    }
                    break;
                default:
                    success = super.onContextItemSelected(item);
            }
        } else {
            success = super.onContextItemSelected(item);
        }
        return success;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    PhotoAdapter photoAdapter;
    protected RecyclerView.LayoutManager layoutManager;
    protected RecyclerView recyclerView;
    int accentColor = -1;
    private int selectedPosition = -1;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isParentReachable() {
        return navigationHelper.isParentReachable(this, "material");
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.photo_index_main);
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Gallery144795_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Photo Index";
    }

    @Override
    public final void onPhotoClick(int index) {
        try {
            // Resolved by name, so when the detail class cannot be loaded the tap does nothing
            // instead of failing.
            Class<?> cls = Class.forName("com.torradex.co.Gallery144795_Content");
            Intent intent = new Intent(this, cls);
            // CLEAR_TOP reuses a detail screen already on the stack instead of stacking another.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // The detail screen gets the tapped position under the key index_position.
            intent.putExtra("index_position", index);
            IntentLauncher.start(this, intent);
        } catch (ClassNotFoundException ex) {
            return;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        registerReceiver(wallpaperReceiver, filter);
        // -1 marks the accent color as not yet read from the theme.
        if (accentColor == -1) {
            accentColor = ThemeUtils.getAccentColor(this);
        }
        setToolbarTitle(R.string.Gallery144795_activity_title);
        recyclerView = findViewById(R.id.recycler);
        if (recyclerView != null) {
            WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
            Display display = windowManager.getDefaultDisplay();
            int screenWidth = display.getWidth();
            int screenHeight = display.getHeight();
            // Cells start at a third of the shorter side, so portrait 1080x1920 gives itemWidth
            // 360 and 1080/360 = 3 columns.
            itemWidth = Math.min(screenWidth / 3, screenHeight / 3);
            columnCount = screenWidth / itemWidth;

            // Rounds the column count up when the width is not a whole multiple of the cell, then
            // itemWidth is recomputed so the columns fill the width: landscape 1920x1080 gives
            // cells of 360, 1920/360 = 5 but 5.33 exact, so 6 columns of 1920/6 = 320.
            if (columnCount < (double) screenWidth / itemWidth) {
                columnCount += 1;
            }

            itemWidth = screenWidth / columnCount;
            recyclerView.setHasFixedSize(true);
            switch(layoutType) {
                case 0:
                default:
                    layoutManager = new LinearLayoutManager(this);
                    break;
                case 1:
                    layoutManager = new GridLayoutManager(this, columnCount);
                    break;
            }

            recyclerView.setLayoutManager(layoutManager);
            // The adapter gets the final itemWidth, which ThumbnailHolder uses for both sides of
            // each thumbnail.
            photoAdapter = new PhotoAdapter(this, itemWidth, this);
            if (layoutType == 1) {
                // The 4.0 spacing decoration is added only for the grid layout.
                recyclerView.addItemDecoration(new GridSpaceDecoration(this, 4.0F));
            }
            recyclerView.setAdapter(photoAdapter);
        }
        LinearLayout adParentLayout = findViewById(R.id.contentAdLayout);
        // The ad is placed in the contentAdLayout container, after the grid is set up.
        AdLoader.loadAd(this, adParentLayout);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 2:
                // An empty result array, as from a cancelled request, counts as a denial and
                // leaves the wallpaper unchanged.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setWallpaper(pendingItemId);
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    private void setWallpaper(int itemId) {
        Uri targetUri;
        if (wallpaperEnabled) {
            // Only below Gingerbread and without set-as support is the asset streamed straight to
            // the wallpaper; all other cases take the chooser path below.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD && !WallpaperSupport.supportsSetAs()) {
                String assetPath = assetPath(itemId);
                if (assetPath != "") {
                    try {
                        // Set before the write so the broadcast that follows it finds the flag
                        // raised.
                        wallpaperPending = true;
                        InputStream in = getResources().getAssets().open(assetPath);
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
            } else if (wallpaperEnabled) {
                String assetPath = assetPath(itemId);
                if (assetPath != "") {
                    // Copies the asset to public storage and returns a file URI whose path is then
                    // matched against MediaStore's DATA column.
                    Uri fileUri = exportWallpaperFile(itemId, wallpaperEnabled);
                    File imageFile = new File(fileUri.getPath());
                    String filePath = imageFile.getAbsolutePath();
                    Cursor cursor = getContentResolver().query(
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                            new String[]{MediaStore.MediaColumns._ID},
                            MediaStore.MediaColumns.DATA + "=? ",
                            new String[]{filePath}, null);

                    // An existing MediaStore row is reused by its id; failing that a row is
                    // inserted for the file if the copy exists; otherwise targetUri stays null and
                    // nothing is offered.
                    if (cursor != null && cursor.moveToFirst()) {
                        int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
                        targetUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
                    } else if (imageFile.exists()) {
                        ContentValues values = new ContentValues();
                        values.put(MediaStore.MediaColumns.DATA, filePath);
                        targetUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                    } else {
                        targetUri = null;
                    }
                    // The cursor is closed whichever branch chose targetUri.
                    if (cursor != null) {
                        cursor.close();
                    }

                    if (targetUri != null) {
                        Intent setAsIntent = new Intent(Intent.ACTION_ATTACH_DATA);
                        setAsIntent.setDataAndType(targetUri, "image/*");
                        setAsIntent.putExtra("mimeType", "image/*");
                        // Both URI grants are given,
                        // so the chosen app can open the MediaStore URI.
                        setAsIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

                        Intent chooserIntent = Intent.createChooser(setAsIntent,
                                getString(R.string.set_as_chooser_title));
                        // NEW_TASK lets the chosen app start in its own task.
                        chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        getActivityTitleForAnalytics();

                        try {
                            startActivity(chooserIntent);
                        } catch (ActivityNotFoundException ex) {
                            // With no app able to take ACTION_ATTACH_DATA, the wallpaper is set by
                            // the fallback instead.
                            fallbackWallpaperSet(assetPath, itemId);
                        }
                    }
                }
            }
        }
    }

    private void fallbackWallpaperSet(String assetPath, int itemId) {
        // A platform fallback handler, when present, takes over and the asset is not read here.
        if (WallpaperSupport.hasFallbackHandler()) {
            WallpaperSupport.openFallbackHandler(this);
        } else {
            try {
                // Same direct stream write as the pre-Gingerbread path in setWallpaper, with the
                // same flag and failure toast.
                if (assetPath != "") {
                    try {
                        wallpaperPending = true;
                        InputStream in = getResources().getAssets().open(assetPath);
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
            } catch (NullPointerException ex) {
                // ignored: the wallpaper simply stays unchanged
            }
        }
    }

    /**
     * Copies the photo at index into a fixed subfolder of public Pictures and returns its file
     * URI, or null when the asset path is empty or no destination resolves. With isWallpaper true
     * the base name becomes wallpaper and the asset's extension is kept: photo.png becomes
     * wallpaper.png, or wallpaper1.png if that exists.
     */
    private Uri exportWallpaperFile(int index, boolean isWallpaper) {
        Uri destinationUri = null;
        File destinationFile = null;
        String sourceAssetPath = assetPath(index);
        if (sourceAssetPath != "") {
            Uri resultUri = Uri.parse(sourceAssetPath);
            if (resultUri != null) {
                String resultPath = resultUri.getLastPathSegment();
                // The extension runs from the last dot of the file name, dot included.
                String extension = resultPath.substring(resultPath.lastIndexOf("."));

                if (isWallpaper) {
                    if (resultPath == null || "".equals(resultPath)) {
                        resultPath = "wallpaper";
                        extension = ".jpg";
                    } else {
                        extension = resultPath.substring(resultPath.lastIndexOf("."));
                        resultPath = "wallpaper";
                    }
                } else if (resultPath == null || "".equals(resultPath)) {
                    resultPath = "image";
                    extension = ".jpg";
                }
                String targetPath;
                File targetDirectory;
                // From Froyo the public Pictures folder comes from the platform; older builds form
                // the same Pictures path under external storage by hand.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                    File pictureDirectory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
                    targetDirectory = new File(pictureDirectory, File.separator + "Naruto Wallpaper");
                } else {
                    targetDirectory = new File(
                            Environment.getExternalStorageDirectory() + File.separator + "Pictures" 
                            + File.separator + "Naruto Wallpaper");
                }

                // Creates the folder and any missing parents before the copy needs them.
                if (!targetDirectory.exists()) {
                    targetDirectory.mkdirs();
                }
                targetPath = targetDirectory.getAbsolutePath();
                if (targetPath != null) {
                    // Picks a name in the folder that no existing file uses.
                    targetPath = uniqueFileUri(targetPath, resultPath, extension);
                } else {
                    targetPath = null;
                }

                if (targetPath != null) {
                    destinationUri = Uri.parse(targetPath);
                    if (destinationUri != null) {
                        destinationFile = new File(destinationUri.getPath());
                    }
                }

                if (destinationFile != null) {
                    try {
                        AssetFileDescriptor fileDescriptor = 
                                getResources().getAssets().openFd(sourceAssetPath);
                        copyAsset(fileDescriptor, destinationFile);
                        // The scan broadcast asks the media scanner to index the new file so
                        // MediaStore can find it.
                        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, destinationUri));
                    } catch (IOException e) {
                        e.printStackTrace();
                        // A partial copy is removed, so it is neither indexed nor offered.
                        destinationFile.delete();
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
            }
        }
        return destinationUri;
    }

    // Appends a counter to the file name until it no longer collides with an existing file.
    private static String uniqueFileUri(String basePath, String resultPath, String extension) {
        String fileName = resultPath + extension;
        File destFile = new File(basePath, fileName);
        int index = 0;
        // The first try carries no number; with wallpaper.jpg and wallpaper1.jpg present, index
        // ends at 2 and the name is wallpaper2.jpg.
        while (destFile.exists()) {
            index++;
            fileName = resultPath + index + extension;
            destFile = new File(basePath, fileName);
        }
        return "file://" + basePath + File.separator + fileName;
    }

    /**
     * Maps an adapter position to its asset path, or empty when that array entry is blank; a
     * position outside the array throws ArrayIndexOutOfBoundsException. It reads photo_files while
     * the adapter lists photo_index_files, so the two arrays must keep the same order and length
     * for positions to match.
     */
    private String assetPath(int itemId) {
        String basePath = "Gallery144795/gallery_780095_542273_144795/";
        String[] photoPaths = getResources().getStringArray(R.array.Gallery144795_photo_files);
        String assetPath = "";
        if (!"".equals(photoPaths[itemId])) {
            assetPath = basePath + photoPaths[itemId];
        }
        return assetPath;
    }

    private static void copyAsset(AssetFileDescriptor src, File dest) throws IOException {
        // Copies in chunks of up to 8192 bytes and writes only the count each read returned.
        byte[] buffer = new byte[8192];
        InputStream inputStream = null;
        OutputStream outputStream = null;
        // Any read or write error is printed and rethrown, so exportWallpaperFile can delete the
        // partial file.
        try {
            inputStream = new BufferedInputStream(src.createInputStream());
            outputStream = new BufferedOutputStream(new FileOutputStream(dest));
            int count;
            while ((count = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, count);
            }
        } catch (IOException ex) {
            ex.printStackTrace();
            throw ex;
        } finally {
            // Both streams are closed on success and failure; a close error is printed and
            // rethrown too.
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
                if (outputStream != null) {
                    outputStream.close();
                }
            } catch (IOException ex) {
                ex.printStackTrace();
                throw ex;
            }
        }
    }

    private final class WallpaperReceiver extends BroadcastReceiver {

        @Override
        public final void onReceive(Context context, Intent intent) {
            // Only a change this activity started, marked by wallpaperPending, produces the toast,
            // and the flag is cleared so one change gives one toast.
            if (Gallery144795.this.wallpaperPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                Gallery144795.this.wallpaperPending = false;
            }
        }
    }

    /**
     * Binds one square thumbnail per entry of the photo_index_files array, loading images through
     * the shared ImageCache.
     */
    public static final class PhotoAdapter extends RecyclerView.Adapter {

        String[] photoFiles;
        Resources resources;
        int photoFilesArrayRes = R.array.Gallery144795_photo_index_files;
        private final LayoutInflater inflater;
        private ImageCache imageCache = null;
        private int itemSize;
        private PhotoClickListener listener;

        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.index_grid_entry, parent, false);
            return new ThumbnailHolder(itemView, itemSize, listener);
        }

        public PhotoAdapter(Context context, int itemSize, PhotoClickListener listener) {
            inflater = LayoutInflater.from(context);
            imageCache = ImageCache.getInstance(context);
            resources = context.getResources();
            photoFiles = resources.getStringArray(photoFilesArrayRes);
            this.itemSize = itemSize;
            this.listener = listener;
        }

        @Override
        public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ThumbnailHolder thumbnailHolder = (ThumbnailHolder) holder;
            // Holders whose layout has no thumbnail view are left unbound.
            if (thumbnailHolder != null && thumbnailHolder.thumbnail != null) {
                String prefix = "Gallery144795/gallery_780095_542273_144795/";
                String path = prefix + photoFiles[position];
                ThumbnailLoadTask loadTask = new ThumbnailLoadTask(thumbnailHolder.thumbnail, path);
                // The tag records the path this view now expects; it is cleared when the cache
                // supplies the drawable at once.
                thumbnailHolder.thumbnail.setTag(path);
                BitmapDrawable image = imageCache.getDrawable(path, loadTask);
                // A drawable returned at once is shown directly; otherwise the view keeps the path
                // tag and the load task passed to the cache.
                if (image != null) {
                    thumbnailHolder.thumbnail.setImageDrawable(image);
                    thumbnailHolder.thumbnail.setTag(null);
                }
            }
        }

        @Override
        public final int getItemCount() {
            // The item count comes from the thumbnail array, the same positions used for clicks
            // and menu items.
            return photoFiles.length;
        }

        public static final class ThumbnailHolder extends RecyclerView.ViewHolder implements 
                View.OnClickListener, 
                View.OnCreateContextMenuListener {
            ImageView thumbnail = null;
            private PhotoClickListener listener;

            @Override
            public final void onClick(View view) {
                if (listener != null) {
                    // getAdapterPosition may be NO_POSITION (-1) for a holder being removed; the
                    // value is passed on unchanged.
                    int position = getAdapterPosition();
                    listener.onPhotoClick(position);
                }
            }

            @Override
            public final void onCreateContextMenu(ContextMenu contextMenu, View view, 
                    ContextMenu.ContextMenuInfo contextMenuInfo) {
                int position = getAdapterPosition();
                contextMenu.setHeaderTitle(R.string.photo_context_menu_title);
                // Each entry uses its group id as the action and the adapter position as its item
                // id, which onContextItemSelected reads back.
                if (wallpaperEnabled) {
                    contextMenu.add(1, position, 0, R.string.photo_context_menu_wallpaper);
                }
                if (shareEnabled) {
                    contextMenu.add(3, position, 0, R.string.photo_context_menu_share);
                }
            }

            public ThumbnailHolder(View view, int itemSize, PhotoClickListener listener) {
                super(view);
                this.listener = listener;
                view.setOnClickListener(this);
                // The long-press menu is hooked up only when wallpaper or share is enabled, so
                // with both off a long press shows no menu.
                if (wallpaperEnabled || shareEnabled) {
                    view.setOnCreateContextMenuListener(this);
                }
                thumbnail = view.findViewById(R.id.thumbnail);
                if (thumbnail != null) {
                    // Width and height both take itemSize, so each thumbnail is a square cell.
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(itemSize, itemSize);
                    thumbnail.setLayoutParams(params);
                }
            }
        }
    }
}
