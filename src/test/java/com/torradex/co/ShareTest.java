/*
 * Tests sharing from the grid's context menu. Choosing Share must start a chooser wrapping
 * ACTION_SEND with a JPEG stream URI that FileAssetProvider serves. The bytes read back through
 * the content resolver must equal the asset's own bytes. A URI naming no asset must raise
 * FileNotFoundException.
 */
package com.torradex.co;

import static com.torradex.co.Screens.app;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import java.io.FileNotFoundException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ShareTest {

    /**
     * The provider's authority; an asset path follows the final slash.
     */
    private static final String PROVIDER = "content://com.torradex.co.provider.FileAssetProvider/";

    @Test
    public void sharingAPhotoHandsOnAStreamOfItsBytes() throws Exception {
        for (String gallery : Screens.GALLERIES) {
            AndromoActivity index = Screens.launch(gallery);
            // Item 1 of the long-press menu is Share, chosen here on the third cell.
            index.onContextItemSelected(Screens.longPress(index, 2).getItem(1));
            Intent chooser = shadowOf(index).getNextStartedActivity();
            assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
            assertEquals(app().getString(R.string.share_using), chooser.getCharSequenceExtra(Intent.EXTRA_TITLE));
            Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals(Intent.ACTION_SEND, send.getAction());
            assertEquals("image/jpeg", send.getType());
            String photo = Screens.assetPath(gallery, "photo_files", 2);
            Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
            assertEquals(PROVIDER + photo, stream.toString());
            // Reading through the resolver exercises FileAssetProvider.openAssetFile end to end.
            assertArrayEquals(Screens.read(app().getAssets().open(photo)),
                    Screens.read(app().getContentResolver().openInputStream(stream)));
        }
    }

    @Test(expected = FileNotFoundException.class)
    public void aStreamThatNamesNoAssetIsNotFound() throws Exception {
        // No such asset exists, so openFd's IOException surfaces as FileNotFoundException.
        app().getContentResolver().openInputStream(Uri.parse(PROVIDER + "Gallery144795/none.jpg"));
    }
}
