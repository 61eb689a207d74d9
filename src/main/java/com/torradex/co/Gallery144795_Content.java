/*
 * Full-size photo screen shared by the galleries. The constructor fixes the photo list, asset
 * folder and title. onCreate builds the asset path from the intent's index and asks ImageCache for
 * it; on a miss, the ThumbnailLoadTask it is handed fills the view later. Subclasses supply their
 * own values through the protected constructor.
 */
package com.torradex.co;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.widget.ImageView;

/**
 * Shows the gallery's full-size photo at the "index_position" that the gallery's grid hands on.
 * The other galleries' photo screens only name their own photos, asset folder and title.
 */
public class Gallery144795_Content extends AndromoActivity {

    /**
     * Static, so one helper serves every screen of this class and of its subclasses.
     */
    private static AndromoActivity.NavigationHelper navigationHelper = new AndromoActivity.NavigationHelper();

    private final int photoFilesArrayRes;
    private final String assetFolder;
    private final int titleRes;

    public Gallery144795_Content() {
        this(R.array.Gallery144795_photo_files, "Gallery144795/gallery_780095_542273_144795/",
                R.string.Gallery144795_activity_title);
    }

    protected Gallery144795_Content(int photoFilesArrayRes, String assetFolder, int titleRes) {
        this.photoFilesArrayRes = photoFilesArrayRes;
        this.assetFolder = assetFolder;
        this.titleRes = titleRes;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setToolbarTitle(titleRes);
        ImageView photo = findViewById(R.id.photo);
        // With no extra, position is 0; an index past the array's end throws.
        int position = getIntent().getIntExtra("index_position", 0);
        String path = assetFolder + getResources().getStringArray(photoFilesArrayRes)[position];
        // The tag marks the asset this view waits for, and ThumbnailLoadTask shows its image only
        // while the tag still matches. So the tag is set before the lookup, which may start that
        // load.
        photo.setTag(path);
        BitmapDrawable image = ImageCache.getInstance(this).getDrawable(path, new ThumbnailLoadTask(photo, path));
        if (image != null) {
            photo.setImageDrawable(image);
            // On a cache hit the image is already shown, so the tag is cleared and no later load
            // for this path matches the view.
            photo.setTag(null);
        }
    }

    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isParentReachable() {
        // Up shows unless this screen's class name is listed in activity_000_classes.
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
        return true;
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.photo_content);
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(titleRes);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Photo";
    }
}
