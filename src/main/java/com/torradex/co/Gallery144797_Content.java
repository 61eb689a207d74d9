/*
 * Reuses Gallery144795_Content's photo screen, passing Gallery144797's photo list, asset folder
 * and title through its protected constructor.
 */
package com.torradex.co;

/** Shows a full-size photo of Gallery144797. */
public class Gallery144797_Content extends Gallery144795_Content {

    public Gallery144797_Content() {
        super(R.array.Gallery144797_photo_files, "Gallery144797/gallery_780095_542273_144797/",
                R.string.Gallery144797_activity_title);
    }
}
