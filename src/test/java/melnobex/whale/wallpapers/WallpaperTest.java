/*
 * Checks the gallery's Set as wallpaper action across permission states and Android versions. Each
 * case long-presses the second, green photo and chooses the action. Depending on the case, the app
 * copies the photo to Pictures/Whale Wallpapers and offers a Set as chooser on its MediaStore URI,
 * asks for storage permission first, starts the system wallpaper picker, or hands the photo's
 * stream to WallpaperManager. RecordingWallpaperManager keeps that stream and the decoded picture
 * in static fields.
 */
package melnobex.whale.wallpapers;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.WallpaperManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = WallpaperTest.RecordingWallpaperManager.class)
public class WallpaperTest {

    private static final String STORAGE = Manifest.permission.WRITE_EXTERNAL_STORAGE;

    /**
     * Path of the second photo's source file, used to compare the copied bytes and to feed the
     * FullStorage stream.
     */
    private static final String GREEN = "src/main/assets/Gallery70975/gallery_518764_182190_70975/whale_green.png";

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Read when the test instance is created, before any test fakes SDK_INT, so restore can put
     * the real value back.
     */
    private final int sdk = Build.VERSION.SDK_INT;

    @After
    public void restore() {
        // Static fields outlive a test; without this, a failure case's unreadable flag or a faked
        // SDK level would carry into the next test.
        RecordingWallpaperManager.wallpaper = null;
        RecordingWallpaperManager.unreadable = false;
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
    }

    private static File saved(String name) {
        // The app's save folder under the public Pictures directory; for example,
        // saved("wallpaper1.png") is where the second copy goes.
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Whale Wallpapers/" + name);
    }

    private static void setWallpaperOfTheSecondPhoto(Gallery70975 gallery, int sdk) {
        ListView menu = ShareTest.longPress(gallery, 1);
        // SDK_INT is faked after the menu is built and before the choice, so only the wallpaper
        // step sees the chosen version.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        ShareTest.choose(menu, "Set as wallpaper");
    }

    private Gallery70975 setWallpaperOfTheSecondPhoto(boolean granted) {
        if (granted) {
            // Granted before launch, so the app's permission check passes and no request is made.
            shadowOf(app).grantPermissions(STORAGE);
        }
        Gallery70975 gallery = GalleryTest.launch();
        setWallpaperOfTheSecondPhoto(gallery, sdk);
        return gallery;
    }

    private static Intent assertSetAsChooser(Gallery70975 gallery, Uri image) {
        Intent chooser = shadowOf(gallery).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Set as", chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent setAs = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_ATTACH_DATA, setAs.getAction());
        assertEquals(image, setAs.getData());
        assertEquals("image/*", setAs.getType());
        // The flags must be exactly the two URI grants, with no other bit set.
        assertEquals(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION, setAs.getFlags());
        return setAs;
    }

    private void assertWallpaperSetThenToastOnChange(Gallery70975 gallery) {
        assertEquals(Color.rgb(40, 170, 80), RecordingWallpaperManager.wallpaper.getPixel(5, 5));
        try {
            // Reading a closed stream throws. Any exception counts as closed, while a successful
            // read means the stream was left open.
            RecordingWallpaperManager.data.read();
            throw new AssertionError("the photo's stream is left open");
        } catch (Exception closed) {
        }
        // No toast should appear until the system reports the change: Wallpaper set only follows
        // ACTION_WALLPAPER_CHANGED, which reaches the app when the looper is idled.
        assertNull(ShadowToast.getLatestToast());
        gallery.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Wallpaper set", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void settingAWallpaperSavesThePhotoAndOffersTheSetAsChooser() throws Exception {
        Gallery70975 gallery = setWallpaperOfTheSecondPhoto(true);
        File file = saved("wallpaper.png");
        assertArrayEquals(Files.readAllBytes(Paths.get(GREEN)),
                Files.readAllBytes(file.toPath()));
        // The first broadcast asks the media scanner to index the copy at its absolute path.
        Intent scan = shadowOf(app).getBroadcastIntents().get(0);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        assertEquals(file.getAbsolutePath(), scan.getData().getPath());
        ShadowContentResolver resolver = shadowOf(gallery.getContentResolver());
        // With no existing row, the app inserts one whose DATA column is the copy's path, and the
        // chooser's URI then names row 1.
        assertEquals(file.getAbsolutePath(), resolver.getInsertStatements().get(0).getContentValues().getAsString(MediaStore.Images.Media.DATA));
        Intent setAs = assertSetAsChooser(gallery, Uri.parse(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/1"));
        assertEquals("image/*", setAs.getStringExtra("mimeType"));

        // A second time: the next free name, and the MediaStore's row for it is reused.
        RoboCursor row = new RoboCursor();
        // A query on EXTERNAL_CONTENT_URI now returns a row with _ID 7, so the app must use that
        // row rather than insert a second one.
        row.setColumnNames(Arrays.asList(MediaStore.Images.Media._ID));
        row.setResults(new Object[][]{{7}});
        resolver.setCursor(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row);
        setWallpaperOfTheSecondPhoto(gallery, sdk);
        // wallpaper.png already exists, so the next free name is wallpaper1.png.
        assertTrue(saved("wallpaper1.png").exists());
        assertEquals(1, resolver.getInsertStatements().size());
        assertSetAsChooser(gallery, Uri.parse(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/7"));
        // The app must close the cursor it queried.
        assertTrue(row.isClosed());
    }

    @Test
    public void withoutStoragePermissionItIsRequestedAndAGrantGoesOn() {
        Gallery70975 gallery = setWallpaperOfTheSecondPhoto(false);
        ShadowActivity.PermissionsRequest request = shadowOf(gallery).getLastRequestedPermission();
        // Request code 2 ties the results delivered below to the wallpaper action.
        assertEquals(2, request.requestCode);
        assertArrayEquals(new String[]{STORAGE}, request.requestedPermissions);
        // Clears anything started so far, so the checks below see only what the permission results
        // start.
        shadowOf(gallery).clearNextStartedActivities();

        gallery.onRequestPermissionsResult(2, new String[]{STORAGE}, new int[]{PackageManager.PERMISSION_DENIED});
        // A denial starts nothing.
        assertNull(shadowOf(gallery).getNextStartedActivity());
        // The grant is also set on the application, so it holds for any permission check the app
        // makes while going on with the saved action.
        shadowOf(app).grantPermissions(STORAGE);
        gallery.onRequestPermissionsResult(2, new String[]{STORAGE}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertSetAsChooser(gallery, Uri.parse(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/1"));
    }

    @Test
    public void theRationaleDialogRequestsOnlyOnItsPositiveButton() {
        // With the rationale flag set, the app shows its explanation dialog instead of requesting
        // at once.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(STORAGE, true);
        // The negative button is tested first, then the positive one, each on a newly launched
        // gallery.
        for (int button : new int[]{DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_POSITIVE}) {
            Gallery70975 gallery = setWallpaperOfTheSecondPhoto(false);
            AlertDialog rationale = (AlertDialog) ShadowDialog.getLatestDialog();
            assertEquals(gallery.getString(R.string.file_save_permission_request),
                    ((TextView) rationale.findViewById(android.R.id.message)).getText().toString());
            rationale.getButton(button).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            ShadowActivity.PermissionsRequest request = shadowOf(gallery).getLastRequestedPermission();
            // Cancelling requests nothing, while the positive button requests with code 2.
            if (button == DialogInterface.BUTTON_NEGATIVE) {
                assertNull(request);
            } else {
                assertEquals(2, request.requestCode);
            }
        }
    }

    @Test
    public void withoutAChooserTheFallbackOrElseTheStreamSetsTheWallpaper() {
        // checkActivities makes starting an intent that nothing resolves throw, so the chooser
        // can't start and the app must take another path.
        shadowOf(app).checkActivities(true);
        // Only ACTION_SET_WALLPAPER resolves, so at the default SDK level, which is above KitKat,
        // the fallback picker starts.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SET_WALLPAPER), new ResolveInfo());
        Gallery70975 gallery = setWallpaperOfTheSecondPhoto(true);
        assertEquals(Intent.ACTION_SET_WALLPAPER, shadowOf(gallery).getNextStartedActivity().getAction());

        // Jelly Bean MR2 is below KitKat, so there is no fallback: nothing is started and the
        // stream goes to WallpaperManager.
        setWallpaperOfTheSecondPhoto(gallery, Build.VERSION_CODES.JELLY_BEAN_MR2);
        assertNull(shadowOf(gallery).getNextStartedActivity());
        assertWallpaperSetThenToastOnChange(gallery);
    }

    @Test
    public void belowGingerbreadTheStreamIsSetDirectly() {
        shadowOf(app).grantPermissions(STORAGE);
        Gallery70975 gallery = GalleryTest.launch();
        // Froyo is below Gingerbread, so prefersChooser is false: nothing is saved or started, and
        // the stream is set directly.
        setWallpaperOfTheSecondPhoto(gallery, Build.VERSION_CODES.FROYO);
        assertFalse(saved("wallpaper.png").exists());
        assertNull(shadowOf(gallery).getNextStartedActivity());
        assertWallpaperSetThenToastOnChange(gallery);
    }

    @Test
    public void aPhotoThatCannotBeReadIsToldAndNoSuccessFollows() {
        // setStream now throws, so the app shows its failure toast.
        RecordingWallpaperManager.unreadable = true;
        shadowOf(app).grantPermissions(STORAGE);
        Gallery70975 gallery = GalleryTest.launch();
        setWallpaperOfTheSecondPhoto(gallery, Build.VERSION_CODES.FROYO);
        assertEquals("Failed to set the wallpaper", ShadowToast.getTextOfLatestToast());
        gallery.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
        shadowOf(Looper.getMainLooper()).idle();
        // The later broadcast adds no Wallpaper set toast, so the failure toast is the only one
        // shown.
        assertEquals(1, ShadowToast.shownToastCount());
    }

    @Test
    @Config(shadows = FullStorage.class)
    public void aPhotoThatCannotBeCopiedIsNeitherKeptNorOffered() {
        // The copy fails on its first bulk read, so no file is left, no MediaStore row is inserted
        // and no chooser starts.
        Gallery70975 gallery = setWallpaperOfTheSecondPhoto(true);
        assertFalse(saved("wallpaper.png").exists());
        assertTrue(shadowOf(gallery.getContentResolver()).getInsertStatements().isEmpty());
        assertNull(shadowOf(gallery).getNextStartedActivity());
    }

    /** Copying a photo fails once its file is made, as on a full storage. */
    @Implements(AssetFileDescriptor.class)
    public static class FullStorage {

        @Implementation
        protected FileInputStream createInputStream() throws IOException {
            // Opening succeeds because the stream is backed by the real green file, but every bulk
            // read throws, so only the copying step fails.
            return new FileInputStream(GREEN) {
                @Override
                public int read(byte[] buffer, int offset, int length) throws IOException {
                    throw new IOException("No space left on device");
                }
            };
        }
    }

    /**
     * Stands in for Robolectric 4.18.1's own WallpaperManager shadow, which fails to load on SDK 35
     * (it names a class of SDK 36): keeps the picture set as wallpaper, or can't read it.
     */
    @Implements(WallpaperManager.class)
    public static class RecordingWallpaperManager {

        /**
         * These fields are static so the tests can read what the shadow recorded; restore clears
         * wallpaper and unreadable.
         */
        static Bitmap wallpaper;

        static InputStream data;

        static boolean unreadable;

        @Implementation
        protected int setStream(InputStream data, Rect visibleCropHint, boolean allowBackup, int which) throws IOException {
            if (unreadable) {
                throw new IOException("unreadable");
            }
            RecordingWallpaperManager.data = data;
            wallpaper = BitmapFactory.decodeStream(data);
            return 1;
        }
    }
}
