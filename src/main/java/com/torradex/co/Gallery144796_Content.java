/*
 * Reuses Gallery144795_Content's photo screen, passing Gallery144796's photo list, asset folder
 * and title through its protected constructor.
 */
package com.torradex.co;

/** Shows a full-size photo of Gallery144796. */
public class Gallery144796_Content extends Gallery144795_Content {

    public Gallery144796_Content() {
        super(R.array.Gallery144796_photo_files, "Gallery144796/gallery_780095_542273_144796/",
                R.string.Gallery144796_activity_title);
    }
}
