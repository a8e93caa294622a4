/*
 * Checks sharing from the gallery's long-press menu. The menu must be titled Photo and hold two
 * items. Share must send an ACTION_SEND wrapped in a chooser, carrying a FileAssetProvider content
 * URI, and reading that URI must give the asset's exact bytes. A URI that names no asset must fail
 * with the provider's message. WallpaperTest reuses longPress and choose.
 */
package melnobex.whale.wallpapers;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.MenuItem;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileNotFoundException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Paths;

@RunWith(RobolectricTestRunner.class)
public class ShareTest {

    /** Long-presses the thumbnail at position, as a user would, and gives the menu's items. */
    static ListView longPress(Gallery70975 gallery, int position) {
        GalleryTest.grid(gallery).findViewHolderForAdapterPosition(position).itemView.performLongClick();
        // Idling lets the dialog that the long click posted be shown before it is fetched.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Photo", shadowOf(menu).getTitle().toString());
        ListView items = menu.getListView();
        // Exactly two items are expected. Each item's id is the tapped position, and the groups
        // are 1 for the first item and 3 for the second.
        assertEquals(2, items.getCount());
        for (int i = 0; i < items.getCount(); i++) {
            MenuItem item = (MenuItem) items.getItemAtPosition(i);
            assertEquals(position, item.getItemId());
            assertEquals(i == 0 ? 1 : 3, item.getGroupId());
        }
        return items;
    }

    /** Taps the menu item titled choice. */
    static void choose(ListView items, String choice) {
        for (int i = 0; i < items.getCount(); i++) {
            if (choice.equals(((MenuItem) items.getItemAtPosition(i)).getTitle().toString())) {
                // performItemClick runs the item's handler, and idling then runs whatever that
                // handler posted to the main looper.
                shadowOf(items).performItemClick(i);
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no menu item " + choice);
    }

    @Test
    public void sharingAPhotoSendsAUriThatServesItsBytes() throws Exception {
        Gallery70975 gallery = GalleryTest.launch();
        choose(longPress(gallery, 2), "Share");

        Intent chooser = shadowOf(gallery).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Share using", chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/jpeg", send.getType());
        String asset = "Gallery70975/gallery_518764_182190_70975/whale_red.png";
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The URI's path is the asset path, which FileAssetProvider opens after dropping the
        // leading slash.
        assertEquals("content://melnobex.whale.wallpapers.provider.FileAssetProvider/" + asset, stream.toString());

        // The bytes are read through the ContentResolver, so the provider's openAssetFile is
        // exercised. They are compared with the source file, found relative to the directory the
        // tests run in.
        try (InputStream served = gallery.getContentResolver().openInputStream(stream)) {
            assertArrayEquals(Files.readAllBytes(Paths.get("src/main/assets", asset)), served.readAllBytes());
        }
    }

    @Test
    public void aUriThatNamesNoAssetServesNothing() throws Exception {
        ContentResolver resolver = GalleryTest.launch().getContentResolver();
        try {
            // No asset has this path, so openFd throws and the provider rethrows it as a
            // FileNotFoundException naming the path.
            resolver.openInputStream(Uri.parse("content://melnobex.whale.wallpapers.provider.FileAssetProvider/Gallery70975/none.png"));
            throw new AssertionError("opened an asset that does not exist");
        } catch (FileNotFoundException e) {
            assertEquals("No asset Gallery70975/none.png", e.getMessage());
        }
    }
}
