/*
 * Follows a tap through two screens. Clicking the second thumbnail must start Gallery70975_Content
 * with index_position 1 and FLAG_ACTIVITY_CLEAR_TOP, and that screen must decode the green photo
 * and show Up. Up must then start the gallery again with FLAG_ACTIVITY_CLEAR_TOP and finish the
 * photo screen.
 */
package melnobex.whale.wallpapers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.app.ActionBar;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoScreenTest {

    @Test
    public void tappingAThumbnailOpensItsPhotoAndUpReturnsToTheGallery() {
        Gallery70975 gallery = GalleryTest.launch();
        GalleryTest.grid(gallery).findViewHolderForAdapterPosition(1).itemView.performClick();

        Intent opened = shadowOf(gallery).getNextStartedActivity();
        assertEquals(Gallery70975_Content.class.getName(), opened.getComponent().getClassName());
        assertEquals(1, opened.getIntExtra("index_position", -1));
        assertTrue((opened.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);

        // Started activities are only recorded, so the photo screen is built from the recorded
        // intent to check what it shows.
        Gallery70975_Content content = Robolectric.buildActivity(Gallery70975_Content.class, opened).setup().get();
        ImageView photo = content.findViewById(R.id.photo);
        assertEquals(Color.rgb(40, 170, 80), ((BitmapDrawable) photo.getDrawable()).getBitmap().getPixel(10, 10));
        // Up shows because a class named in activity_000_classes loads and is not the photo screen
        // itself; the checks below show that class is Gallery70975.
        assertNotEquals(0, content.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP);

        // clickMenuItem passes android.R.id.home to onOptionsItemSelected, which returns true once
        // a parent class is found.
        assertTrue(shadowOf(content).clickMenuItem(android.R.id.home));
        Intent up = shadowOf(content).getNextStartedActivity();
        assertEquals(Gallery70975.class.getName(), up.getComponent().getClassName());
        assertTrue((up.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertTrue(content.isFinishing());
    }
}
