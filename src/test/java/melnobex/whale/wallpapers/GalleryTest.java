/*
 * Checks the gallery screen under native graphics. It covers the grid's item count, column count
 * and tile size at two screen sizes, and the toolbar's title with no Up arrow. It also checks that
 * a thumbnail decodes on the background executor and then comes from ImageCache when its cell is
 * bound again. The launch, grid and thumbnail helpers are shared with the other screen tests.
 */
package melnobex.whale.wallpapers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GalleryTest {

    /**
     * setup() runs create, start and resume, and visible() attaches the window, so the grid lays
     * out and binds its cells before any check.
     */
    static Gallery70975 launch() {
        return Robolectric.buildActivity(Gallery70975.class).setup().visible().get();
    }

    static RecyclerView grid(Gallery70975 gallery) {
        return gallery.findViewById(R.id.recycler);
    }

    static ImageView thumbnail(Gallery70975 gallery, int position) {
        // Works only for a position whose cell is laid out; for any other position the holder is
        // null and this throws NullPointerException.
        return grid(gallery).findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.thumbnail);
    }

    private static void assertGrid(Gallery70975 gallery, int columns, int tileSize) {
        RecyclerView grid = grid(gallery);
        assertEquals(3, grid.getAdapter().getItemCount());
        assertEquals(columns, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        assertEquals(tileSize, thumbnail(gallery, 0).getLayoutParams().width);
        assertEquals(tileSize, thumbnail(gallery, 0).getLayoutParams().height);
    }

    @Test
    public void opensTheGridOfThumbnailsUnderTheTitledToolbar() {
        // 320x470: tiles of at most 106px give 3.02 columns, rounded up to 4 of 80px.
        Gallery70975 gallery = launch();
        assertGrid(gallery, 4, 80);
        assertEquals("Whale Wallpapers", gallery.getSupportActionBar().getTitle().toString());
        // A zero bit means the gallery, as the top screen, shows no Up arrow.
        assertEquals(0, gallery.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP);
    }

    @Test
    public void aWidthThatHoldsWholeTilesKeepsItsColumnCount() {
        // At mdpi, 1080dp wide is 1080px, which three 360px tiles fill with nothing left over, so
        // the column count is not rounded up.
        RuntimeEnvironment.setQualifiers("w1080dp-h1920dp-mdpi");
        assertGrid(launch(), 3, 360);
    }

    @Test
    public void aThumbnailIsLoadedOffTheMainThreadThenTakenFromTheCache() {
        // ImageCache is a process-wide singleton; clearing it ensures no earlier test left this
        // thumbnail cached, so binding must start a load.
        ReflectionHelpers.setStaticField(ImageCache.class, "instance", null);
        PausedExecutorService background = new PausedExecutorService();
        // AsyncTasks now queue on the paused executor and decode nothing until runAll, which makes
        // the empty state before loading observable.
        ShadowPausedAsyncTask.overrideExecutor(background);
        Gallery70975 gallery = launch();
        ImageView cell = thumbnail(gallery, 1);
        // The bind sets the tag to the asset path, and the finished task matches against it.
        assertEquals("Gallery70975/gallery_518764_182190_70975/whale_green.png", cell.getTag());
        assertNull(cell.getDrawable());
        // runAll does the decoding, and idling the main looper afterwards delivers onPostExecute.
        background.runAll();
        shadowOf(Looper.getMainLooper()).idle();
        BitmapDrawable shown = (BitmapDrawable) cell.getDrawable();
        assertEquals(Color.rgb(40, 170, 80), shown.getBitmap().getPixel(10, 10));

        cell.setImageDrawable(null);
        // Binding again finds the drawable in the cache: the same object comes back, no task
        // starts, and the tag is left cleared.
        grid(gallery).getAdapter().bindViewHolder(grid(gallery).findViewHolderForAdapterPosition(1), 1);
        assertSame(shown, cell.getDrawable());
        assertNull(cell.getTag());
        assertNotNull(thumbnail(gallery, 0).getDrawable());
    }
}
