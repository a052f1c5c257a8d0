/*
 * Robolectric test that tapping a place's gallery image opens the gallery with that image's
 * address and that the gallery shows the loaded image in place of the progress bar.
 */
package com.callafen.wegrow;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ImageView;

import org.junit.Test;

public class GalleryActivityTest extends AppTest {

    @Test
    public void aPlaceGalleryImageOpensInTheGalleryOnceLoaded() {
        PlaceActivity_ place = PlaceActivityTest.openPlace(0, 2);
        PlaceActivityTest.page(place).findViewById(R.id.content).performClick();
        GalleryActivity_ gallery = next(place, GalleryActivity_.class);
        // The address is built from the stub server's base, so it changes with the server's port.
        assertEquals(server.base() + "/media/townhall.png", gallery.getIntent().getStringExtra("photoUrl"));
        ImageView image = (ImageView) gallery.findViewById(R.id.imageView);
        // The image loads asynchronously, so the test waits until a drawable is set.
        waitFor(() -> image.getDrawable() != null);
        // The progress bar is expected to be hidden once the image is shown.
        assertEquals(View.GONE, gallery.findViewById(R.id.progressBar).getVisibility());
        assertEquals(View.VISIBLE, image.getVisibility());
        // The zoom attacher takes over the image's matrix.
        assertEquals(ImageView.ScaleType.MATRIX, image.getScaleType());
    }
}
