/*
 * Shows a grid (or list) of photo thumbnails bundled in the app's assets, opens a detail screen
 * when one is tapped, and offers wallpaper and share actions from a long-press menu. The adapter
 * reads thumbnail names from one string array, while the wallpaper and share paths read full-size
 * names from another, both under the same asset folder. Setting a wallpaper first checks storage
 * write permission, holding the chosen position in pendingPosition until the grant callback. The
 * photo is then either streamed straight to WallpaperManager, or copied to the public Pictures
 * folder, registered in the MediaStore and handed to the system "set as" chooser. A receiver
 * registered in onCreate and unregistered in onDestroy shows a success toast only while
 * wallpaperSetPending is raised, and only the direct stream paths raise it.
 */
package melnobex.whale.wallpapers;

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

public class Gallery70975 extends AndromoActivity implements PhotoClickListener {

    /**
     * Read by setWallpaper, onContextItemSelected and the view holder to decide whether the
     * wallpaper action exists and whether a long-press menu is attached at all.
     */
    private static boolean wallpaperEnabled = !FeatureFlags.isWallpaperDisabled();

    /**
     * Combined with wallpaperEnabled in PhotoViewHolder, so a long-press menu is registered when
     * either action is on.
     */
    private static boolean shareEnabled = true;

    /**
     * Shared by every instance and used only by isParentReachable.
     */
    private static AndromoActivity.ParentChecker parentChecker = new AndromoActivity.ParentChecker();

    protected RecyclerView recyclerView;

    GalleryAdapter adapter;

    protected RecyclerView.LayoutManager layoutManager;

    /**
     * Adapter position of the photo picked for a wallpaper, kept across the asynchronous
     * permission request so onRequestPermissionsResult can finish the same photo.
     */
    private int pendingPosition;

    private int lastIndex = -1;

    /**
     * Raised just before a direct WallpaperManager.setStream call and cleared on failure or once
     * the receiver has shown its toast; the chooser path never raises it, so no toast appears
     * there.
     */
    private boolean wallpaperSetPending = false;

    /**
     * Set to 2 before a rationale dialog so the dialog's OK handler requests with the code that
     * onRequestPermissionsResult matches in its case 2.
     */
    int permissionRequestCode;

    private final BroadcastReceiver wallpaperChangedReceiver = new WallpaperChangeReceiver();

    /**
     * -1 means the color has not been looked up yet; onCreate fills it from ThemeHelper.
     */
    int themeColor = -1;

    /**
     * Square thumbnail edge in pixels, computed in onCreate from the display width and column
     * count.
     */
    private int thumbSize = 0;

    private int columnCount = 0;

    // 0 = list, 1 = grid
    private int layoutType = 1;

    private Uri exportPhotoToGallery(int index, boolean forWallpaper) {
        Uri galleryUri = null;
        String assetPath = getPhotoAssetPath(index);
        if (assetPath != "") {
            Uri assetUri = Uri.parse(assetPath);
            if (assetUri != null) {
                String assetFileName = assetUri.getLastPathSegment();
                // The extension keeps its dot, e.g. "beach.jpg" gives ".jpg".
                String assetExtension = assetFileName.substring(assetFileName.lastIndexOf("."));
                String galleryFileNamePrefix;
                String galleryFileNameExtension;
                // Wallpaper exports share the base name "wallpaper", so repeated exports become
                // wallpaper.jpg, wallpaper1.jpg and so on; other exports use the asset's own file
                // name as the base.
                if (forWallpaper) {
                    galleryFileNamePrefix = "wallpaper";
                    galleryFileNameExtension = ((assetFileName != null) && !("".equals(assetFileName)))
                            ? assetExtension : ".jpg";
                } else {
                    galleryFileNamePrefix = ((assetFileName != null) && !("".equals(assetFileName)))
                            ? assetFileName : "image";
                    galleryFileNameExtension = ((assetFileName != null) && !("".equals(assetFileName)))
                            ? assetExtension : ".jpg";
                }

                File destDir;
                // getExternalStoragePublicDirectory exists from Froyo on; older devices build the
                // same Pictures subfolder by hand under the external storage root.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                    destDir = new File(
                            Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                            File.separator + "Whale Wallpapers");
                } else {
                    destDir = new File(
                            Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator
                                    + "Whale Wallpapers");
                }

                // Create our subfolder if necessary
                if (!destDir.exists()) {
                    // If the folder cannot be created, the later FileOutputStream open throws an
                    // IOException, which the catch below handles.
                    destDir.mkdirs();
                }

                String destFilePath = destDir.getAbsolutePath();
                if (destFilePath != null) {
                    destFilePath = uniqueFilePath(destFilePath, galleryFileNamePrefix, galleryFileNameExtension);
                }

                if (destFilePath != null) {

                    galleryUri = Uri.parse(destFilePath);

                    File destFile = null;
                    if (galleryUri != null) {
                        destFile = new File(galleryUri.getPath());
                    }

                    if (destFile != null) {
                        try {
                            // Any IOException from opening or copying the asset is printed, and
                            // the partly written file is deleted so that it is not offered.
                            AssetFileDescriptor af = this.getResources().getAssets().openFd(assetPath);
                            copyAssetToFile(af, destFile);

                            // Without this broadcast the new file would not show up in gallery
                            // apps until the next scan.
                            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, galleryUri);
                            sendBroadcast(intent);

                        } catch (IOException e) {
                            e.printStackTrace();
                            // Deleting the partial file keeps a truncated image out of the gallery
                            // folder.
                            destFile.delete();
                        }
                    }
                }
            }
        }
        return galleryUri;
    }

    private static String uniqueFilePath(String path, String baseName, String extension) {
        String fullName = baseName + extension;
        File file = new File(path, fullName);
        int appendedNumber = 0;
        while (file.exists()) {
            appendedNumber++;
            fullName = baseName + appendedNumber + extension;
            file = new File(path, fullName);
        }
        return "file://" + path + File.separator + fullName;
    }

    /**
     * Streams the asset into dest in 8 KB chunks. Read or write errors are printed and rethrown so
     * the caller can delete the partial file. The finally block closes input before output;
     * closing the buffered output flushes its last bytes, so a failure there is rethrown too.
     */
    private static void copyAssetToFile(AssetFileDescriptor af, File dest) throws IOException {
        byte[] buffer = new byte[8192];
        InputStream is = null;
        OutputStream os = null;
        try {
            is = new BufferedInputStream(af.createInputStream());
            os = new BufferedOutputStream(new FileOutputStream(dest));
            int count = -1;
            while ((count = is.read(buffer)) != -1) {
                os.write(buffer, 0, count);
            }
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        } finally {
            try {
                if (is != null) {
                    is.close();
                }
                if (os != null) {
                    os.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
                throw e;
            }

        }
    }

    /**
     * Used in finally blocks so that a failure to close is only logged and never replaces the
     * outcome of setting the wallpaper.
     */
    private static void closeQuietly(InputStream is) {
        try {
            if (is != null) {
                is.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Maps a position to a full-size file name from Gallery70975_photo_files and prefixes the
     * asset folder, returning "" when that entry is empty. Adapter positions index this array as
     * well, so it must list the photos in the same order as the thumbnail array.
     */
    private String getPhotoAssetPath(int index) {
        // Get the photo paths
        String assetPath = "";
        Resources res = this.getResources();
        String[] photoPathArray = res.getStringArray(R.array.Gallery70975_photo_files);
        if (photoPathArray[index] != "") {
            assetPath = "Gallery70975" + "/" + "gallery_518764_182190_70975" + "/" + photoPathArray[index];
        }
        return assetPath;

    }

    /**
     * Does nothing unless wallpaperEnabled. Before Gingerbread, and when WallpaperCompat does not
     * prefer the chooser, it streams the asset straight into WallpaperManager. Otherwise it
     * exports the photo, finds or creates its MediaStore entry, and launches the "set as" chooser.
     * If no app handles the chooser, it uses the WallpaperCompat fallback when one exists, or the
     * direct stream.
     */
    private void setWallpaper(int index) {

        if (wallpaperEnabled) {

            // On devices older than Gingerbread, set the wallpaper directly
            // unless the device chooser is preferred.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD && !WallpaperCompat.prefersChooser()) {
                String assetPath = getPhotoAssetPath(index);
                if (assetPath != "") {
                    InputStream wallpaperImageInput = null;
                    try {
                        // Raised before setStream so the WALLPAPER_CHANGED broadcast that follows
                        // finds it set and shows the success toast.
                        wallpaperSetPending = true;
                        wallpaperImageInput = this.getResources().getAssets().open(assetPath);
                        WallpaperManager wallpaperManager = WallpaperManager.getInstance(this);
                        wallpaperManager.setStream(wallpaperImageInput);
                        getActivityTitleForAnalytics();
                    } catch (IOException e) {
                        wallpaperSetPending = false;
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    } finally {
                        closeQuietly(wallpaperImageInput);
                    }
                }

                // Ends the older-device path here, even for an empty asset path, so it never falls
                // through to the chooser.
                return;
            }

            // Otherwise, launch the device wallpaper chooser.
            if (wallpaperEnabled) {
                String assetPath = getPhotoAssetPath(index);
                if (assetPath != "") {
                    // wallpaperEnabled is true at this point, so the export uses the "wallpaper"
                    // base name.
                    Uri imageUri = exportPhotoToGallery(index, wallpaperEnabled);

                    Uri contentUri = null;
                    File file = new File(imageUri.getPath());
                    String path = file.getAbsolutePath();

                    // Check first if this photo exists in the MediaStore.
                    Cursor c = this.getContentResolver().query(
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                            new String[]{
                                    MediaStore.Images.ImageColumns._ID
                            },
                            MediaStore.Images.ImageColumns.DATA + "=? ",
                            new String[]{
                                    path
                            }, null
                    );
                    // On a match, the row id is appended to the images collection Uri; for
                    // example, id 42 gives .../images/media/42.
                    if ((c != null) && (c.moveToFirst())) {
                        // The image already exists in the MediaStore, so
                        // use the URI for the image we just extracted there.
                        int id = c.getInt(c.getColumnIndex(MediaStore.MediaColumns._ID));
                        contentUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
                    } else {
                        // The image is not yet in the MediaStore.  If we
                        // successfully exported the image to the external
                        // storage directory then add it to the MediaStore
                        if (file.exists()) {
                            ContentValues values = new ContentValues();
                            values.put(MediaStore.Images.Media.DATA, path);

                            // Only the DATA column is supplied; insert returns null on failure,
                            // which skips the chooser below.
                            contentUri = this.getContentResolver().insert(
                                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values
                            );
                        }
                    }

                    // Closed after both branches, because the cursor is still open when the insert
                    // branch runs.
                    if (c != null) {
                        c.close();
                    }

                    // With no content Uri, nothing is launched and the user gets no message.
                    if (contentUri != null) {
                        // ATTACH_DATA is the system "set as" action. The grant flags let the
                        // chosen app open the MediaStore Uri, and the "mimeType" extra repeats the
                        // type for handlers that read it there.
                        Intent setAsIntent = new Intent(Intent.ACTION_ATTACH_DATA);
                        setAsIntent.setDataAndType(contentUri, "image/*");
                        setAsIntent.putExtra("mimeType", "image/*");
                        setAsIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

                        Intent chooserIntent = Intent.createChooser(setAsIntent, getString(R.string.set_as_chooser_title));
                        chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                        getActivityTitleForAnalytics();
                        try {
                            this.startActivity(chooserIntent);
                        } catch (ActivityNotFoundException e) {
                            // Use the fallback handler if one applies to this device
                            if (WallpaperCompat.hasFallback()) {
                                WallpaperCompat.applyFallback(this);
                            } else {

                                // If we were not able to launch the device
                                // wallpaper chooser because this device does not
                                // appear to have one, use
                                // WallpaperManager.setStream() to set the image
                                // as the wallpaper manually.
                                try {
                                    // Same direct WallpaperManager path as the older-device branch
                                    // above, so a success here also ends in the receiver's toast.
                                    if (assetPath != "") {
                                        InputStream wallpaperImageInput = null;
                                        try {
                                            wallpaperSetPending = true;
                                            wallpaperImageInput = this.getResources().getAssets().open(assetPath);
                                            WallpaperManager wallpaperManager = WallpaperManager.getInstance(this);
                                            wallpaperManager.setStream(wallpaperImageInput);
                                            getActivityTitleForAnalytics();
                                        } catch (IOException e2) {
                                            wallpaperSetPending = false;
                                            Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                        } finally {
                                            closeQuietly(wallpaperImageInput);
                                        }
                                    }
                                } catch (NullPointerException e2) {
                                    // Avoid crashing
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        // Sets activity name for analytics reports
        return getString(R.string.Gallery70975_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        // Fixed type label reported alongside the title for analytics.
        return "Photo Index";
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    public String[] getParentClassNamesArray() {
        // Parent activity class names come from a resource array shared across screens.
        return this.getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    @Override
    protected boolean isParentReachable() {
        // Whether the parent can be reached is decided by the shared checker with the "material"
        // key.
        return parentChecker.isReachable(this, "material");
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        int index = item.getItemId();
        if (index != RecyclerView.NO_POSITION) {
            switch (item.getGroupId()) {
                case 1:
                    // Wallpaper
                    if (wallpaperEnabled) {
                        permissionRequestCode = 2;

                        // Stored before any permission prompt so the asynchronous grant callback
                        // can use it.
                        pendingPosition = index;

                        // Check for permission to write to external storage
                        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                            // The rationale dialog appears after an earlier denial. OK repeats the
                            // request and Cancel does nothing, so the wallpaper is then never set.
                            if (ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                                String message = getString(R.string.file_save_permission_request);
                                DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Continue the flow to set the wallpaper
                                        switch (which) {
                                            case DialogInterface.BUTTON_POSITIVE:
                                                ActivityCompat.requestPermissions(Gallery70975.this, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, permissionRequestCode);
                                                break;
                                            default:
                                                break;
                                        }
                                    }
                                };
                                AlertDialog.Builder builder = new AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.ok, listener).setNegativeButton(android.R.string.cancel, listener);
                                builder.create().show();
                            } else {
                                // The literal 2 equals permissionRequestCode and the case handled
                                // in onRequestPermissionsResult.
                                ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
                            }
                        } else {
                            // Permission is already held, so the flow runs at once.
                            setWallpaper(pendingPosition);
                        }
                    }
                    return true;
                case 2:
                    return true;
                case 3:
                    // Share
                    if (shareEnabled) {
                        Intent shareIntent = null;
                        if (shareEnabled) {
                            // The image is shared as a content Uri built from this app's
                            // FileAssetProvider authority plus the asset path and wrapped in a
                            // chooser; the type is always image/jpeg, whatever the file's
                            // extension.
                            shareIntent = new Intent(Intent.ACTION_SEND);
                            shareIntent.setType("image/jpeg");

                            String assetPath = getPhotoAssetPath(index);
                            if (assetPath != "") {
                                shareIntent.putExtra(
                                        Intent.EXTRA_STREAM,
                                        Uri.parse("content://melnobex.whale.wallpapers.provider.FileAssetProvider/" + assetPath)
                                );
                                shareIntent = Intent.createChooser(
                                        shareIntent,
                                        getString(R.string.share_using)
                                );
                            } else {
                                // An empty asset path leaves nothing to send; the menu event is
                                // still reported as handled.
                                shareIntent = null;
                            }
                        }

                        if (shareIntent != null) {
                            this.startActivity(shareIntent);
                            return true;
                        }
                    }
                    return true;
            }
        }
        return super.onContextItemSelected(item);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The receiver registered here is paired with unregisterReceiver in onDestroy.
        super.onCreate(savedInstanceState);

        // Listen for wallpaper changes so we can let the user know when they've
        // successfully set an image as the wallpaper.
        IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        registerReceiver(wallpaperChangedReceiver, filter);

        if (themeColor == -1) {
            themeColor = ThemeHelper.getThemeColor(this);
        }

        // Set the page title
        this.setToolbarTitle(R.string.Gallery70975_activity_title);

        // When the layout has no recycler view, grid setup is skipped and only the ad banner
        // loads.
        recyclerView = this.findViewById(R.id.recycler);

        if (recyclerView != null) {

            // Determine the optimal number of thumbnails to show per row
            Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

            // A thumb starts at a third of the shorter screen side, and the column count is
            // rounded up so the thumbs exactly fill the width. For example, a 1000x1800 display
            // gives min(333, 600) = 333, then 1000/333 = 3 columns, bumped to 4 because 3 < 3.003,
            // and a final thumbSize of 1000/4 = 250. A 1080x1920 display stays at 3 columns of
            // 360.
            thumbSize = Math.min(display.getWidth() / 3, display.getHeight() / 3);
            columnCount = display.getWidth() / thumbSize;
            if (columnCount < ((double) display.getWidth() / thumbSize)) {
                columnCount++;
            }
            thumbSize = display.getWidth() / columnCount;

            // Item views are fixed-size squares, so adapter changes need not resize the recycler
            // itself.
            recyclerView.setHasFixedSize(true);

            // Set the layout manager appropriately
            switch (layoutType) {

                case 0:
                    layoutManager = new LinearLayoutManager(this);
                    break;

                case 1:
                    layoutManager = new GridLayoutManager(this, columnCount);
                    break;

                // Any layoutType other than 0 or 1 falls back to a single-column list.
                default:
                    layoutManager = new LinearLayoutManager(this);
            }
            recyclerView.setLayoutManager(layoutManager);

            // The activity serves as the click listener, so taps arrive in onPhotoClick.
            adapter = new GalleryAdapter(this, thumbSize, this);

            // Add a photo border when running in grid mode
            if (layoutType == 1) {
                // The spacing is given in dp; list mode gets no decoration.
                final float borderWeightDp = 4;
                RecyclerView.ItemDecoration itemDecoration = new GridSpacingDecoration(this, borderWeightDp);
                recyclerView.addItemDecoration(itemDecoration);
            }

            recyclerView.setAdapter(adapter);
        }
        // Load and display ad banner if applicable
        AdBanner.load(this, this.findViewById(R.id.contentAdLayout));

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        // Loads the banner into the same container as in onCreate, for the case where the ad load
        // was delayed.
        AdBanner.load(this, this.findViewById(R.id.contentAdLayout));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Matches the registration in onCreate; without it the receiver would leak with the
        // destroyed activity.
        unregisterReceiver(wallpaperChangedReceiver);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 2: {
                // If request is cancelled, the result arrays are empty.
                if ((grantResults.length > 0)
                        && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {

                    setWallpaper(pendingPosition);

                }
                break;
            }
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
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
    public final void onPhotoClick(int position) {
        try {
            // Look up the content activity by name
            Class<?> target = Class.forName("melnobex.whale.wallpapers.Gallery70975_Content");
            Intent intent = new Intent(this, target);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("index_position", position);
            Navigator.start(this, intent);
        } catch (ClassNotFoundException e) {
        }
    }

    @Override
    protected void setContentView() {
        // Called by the base activity to supply this screen's layout.
        setContentView(R.layout.photo_index_main);
    }

    /**
     * WALLPAPER_CHANGED fires for any wallpaper change on the device, so the flag limits the toast
     * to changes this screen started directly; clearing it afterwards gives one toast per set.
     */
    private final class WallpaperChangeReceiver extends BroadcastReceiver {

        @Override
        public final void onReceive(Context context, Intent intent) {
            if (wallpaperSetPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                wallpaperSetPending = false;
            }
        }
    }

    /*
     * Adapter for the photo thumbnails
     */
    public static final class GalleryAdapter extends RecyclerView.Adapter {

        private final LayoutInflater inflater;

        /**
         * Thumbnail file names from Gallery70975_photo_index_files, loaded once in the
         * constructor; their count sets the item count.
         */
        String[] photoFiles;

        private PhotoClickListener clickListener;

        int photoArrayRes = R.array.Gallery70975_photo_index_files;

        Resources resources;

        private int thumbSize;

        /**
         * The shared ImageCache instance, so thumbnails are shared with other users of the cache.
         */
        private ImageCache imageCache = null;

        public GalleryAdapter(Context context, int thumbSize, PhotoClickListener clickListener) {
            inflater = LayoutInflater.from(context);
            imageCache = ImageCache.getInstance(context);
            resources = context.getResources();
            photoFiles = resources.getStringArray(photoArrayRes);
            this.thumbSize = thumbSize;
            this.clickListener = clickListener;
        }

        /*
         * Returns the number of photos available
         */
        @Override
        public final int getItemCount() {
            return photoFiles.length;
        }

        /*
         * Callback that populates a photo in a row.
         */
        @Override
        public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // The cast holds because onCreateViewHolder only ever creates PhotoViewHolder
            // instances.
            PhotoViewHolder viewHolder = (PhotoViewHolder) holder;

            if ((viewHolder != null) && (viewHolder.thumbnail != null)) {
                String thumbAssetPath = "Gallery70975" + "/" + "gallery_518764_182190_70975" + "/" + photoFiles[position];

                ThumbnailLoadTask task = new ThumbnailLoadTask(viewHolder.thumbnail, thumbAssetPath);
                // Tag the view with the asset path being loaded
                viewHolder.thumbnail.setTag(thumbAssetPath);
                // A non-null drawable is shown at once and the tag cleared. On null, the view
                // stays tagged with the path and the task handed to the cache is left to supply
                // the image.
                BitmapDrawable value = imageCache.loadDrawable(thumbAssetPath, task);
                if (value != null) {
                    viewHolder.thumbnail.setImageDrawable(value);
                    // Clear the tag
                    viewHolder.thumbnail.setTag(null);
                }
            }
        }

        /*
         * Callback that Creates a new view which constitutes a content row.
         */
        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // The view is inflated against the parent for its layout params but not attached,
            // since RecyclerView attaches it itself.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.index_grid_entry, parent, false);
            return new PhotoViewHolder(view, thumbSize, clickListener);
        }

        public static final class PhotoViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnCreateContextMenuListener {

            private PhotoClickListener clickListener;
            ImageView thumbnail = null;

            public PhotoViewHolder(View itemView, int thumbSize, PhotoClickListener clickListener) {
                super(itemView);

                this.clickListener = clickListener;

                itemView.setOnClickListener(this);
                // Without either action the long-press menu listener is never set, so a long press
                // opens no menu.
                if (Gallery70975.wallpaperEnabled || Gallery70975.shareEnabled) {
                    itemView.setOnCreateContextMenuListener(this);
                }
                thumbnail = itemView.findViewById(R.id.thumbnail);
                if (thumbnail != null) {
                    // Forces a square of the computed thumbSize so the grid columns fill the width
                    // exactly.
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(thumbSize, thumbSize);
                    thumbnail.setLayoutParams(layoutParams);
                }
            }

            @Override
            public final void onClick(View view) {
                if (clickListener != null) {
                    // The position is read at click time, so it reflects any reordering since the
                    // holder was bound.
                    int position = getAdapterPosition();
                    clickListener.onPhotoClick(position);
                }
            }

            @Override
            public final void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
                // user pressed and hold a photo for a while
                int position = getAdapterPosition();

                menu.setHeaderTitle(R.string.photo_context_menu_title);
                if (Gallery70975.wallpaperEnabled) {
                    // The item id is the adapter position and the group id is the action, and
                    // onContextItemSelected reads both back: 1 sets the wallpaper and 3 shares.
                    menu.add(1, position, 0, R.string.photo_context_menu_wallpaper);
                }
                if (Gallery70975.shareEnabled) {
                    menu.add(3, position, 0, R.string.photo_context_menu_share);
                }
            }

        }
    }

}
