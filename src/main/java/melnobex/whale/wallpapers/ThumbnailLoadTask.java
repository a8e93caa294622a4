/*
 * Loads one thumbnail on a background thread. ImageCache.loadDrawable starts the task and passes
 * itself as the argument, and doInBackground decodes the asset and stores the drawable in that
 * cache under the asset path. onPostExecute then runs on the main thread and puts the drawable
 * into the view. The view's tag is the guard: the picture is shown only while the tag still equals
 * this task's asset path, so a recycled cell that is now bound to another photo keeps its own
 * picture.
 */
package melnobex.whale.wallpapers;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;

/**
 * Decodes an asset's picture off the main thread into the cache, and shows it in the view while the
 * view's tag still names that asset.
 */
public class ThumbnailLoadTask extends AsyncTask<ImageCache, Void, BitmapDrawable> {

    /**
     * Held weakly so that a pending task does not keep a closed screen's view alive; get() may
     * therefore return null by the time the task ends.
     */
    private final WeakReference<ImageView> imageViewReference;

    private final Resources resources;

    private final String assetPath;

    public ThumbnailLoadTask(ImageView imageView, String assetPath) {
        imageViewReference = new WeakReference<ImageView>(imageView);
        // Taken here on the calling thread, so the background step never touches the view.
        resources = imageView.getResources();
        this.assetPath = assetPath;
    }

    @Override
    protected BitmapDrawable doInBackground(ImageCache... caches) {
        InputStream input = null;
        try {
            input = resources.getAssets().open(assetPath);
            Bitmap bitmap = BitmapFactory.decodeStream(input);
            // A file that can't be decoded gives null: nothing is cached, and onPostExecute shows
            // nothing.
            if (bitmap == null) {
                return null;
            }
            BitmapDrawable drawable = new BitmapDrawable(resources, bitmap);
            // Cached even if the view is gone by now, so the next bind of this path finds the
            // picture without loading it again.
            caches[0].put(assetPath, drawable);
            return drawable;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (input != null) {
                try {
                    input.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    protected void onPostExecute(BitmapDrawable drawable) {
        ImageView imageView = imageViewReference.get();
        if (drawable != null && imageView != null && assetPath.equals(imageView.getTag())) {
            imageView.setImageDrawable(drawable);
            // Clearing the tag marks the cell as filled, so another finished task for the same
            // path no longer matches it.
            imageView.setTag(null);
        }
    }
}
