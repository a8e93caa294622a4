/*
 * Shows one gallery photo at full size. It reads the photo's file name from a string array at the
 * intent's index_position, opens that file from the app's assets and decodes it into the photo
 * view. The base class's onCreate sets the photo_content layout and a toolbar. That toolbar shows
 * Up when a class named in activity_000_classes loads and is not this class, and Up then restarts
 * that parent with FLAG_ACTIVITY_CLEAR_TOP and finishes this screen.
 */
package melnobex.whale.wallpapers;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;

/** Shows one photo of the gallery, the one at the intent's index_position. */
public class Gallery70975_Content extends AndromoActivity {

    /**
     * One checker is shared by every instance; it has no fields, so sharing it carries no state
     * between screens.
     */
    private static AndromoActivity.ParentChecker parentChecker = new AndromoActivity.ParentChecker();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Must come first, because the base class sets the layout and toolbar here; findViewById
        // below finds the photo view only after that.
        super.onCreate(savedInstanceState);

        // Set the page title
        this.setToolbarTitle(R.string.Gallery70975_activity_title);

        // Without the extra the index is 0, so the first photo shows; an index past the array's
        // end throws ArrayIndexOutOfBoundsException.
        int index = getIntent().getIntExtra("index_position", 0);
        String imagePath = getResources().getStringArray(R.array.Gallery70975_photo_files)[index];
        // The same asset folder as Gallery70975's photos.
        String assetPath = "Gallery70975" + "/" + "gallery_518764_182190_70975" + "/" + imagePath;
        ImageView photo = this.findViewById(R.id.photo);
        try {
            // When opening fails, the stack trace is printed and the view stays empty. When the
            // file can't be decoded, decodeStream gives null and the view shows nothing.
            InputStream input = getAssets().open(assetPath);
            photo.setImageBitmap(BitmapFactory.decodeStream(input));
            input.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Gallery70975_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Photo";
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    public String[] getParentClassNamesArray() {
        return this.getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isDetailActivity() {
        return true;
    }

    @Override
    protected boolean isParentReachable() {
        // isReachable ignores the theme argument, so Up shows exactly when findParent finds a
        // loadable parent class other than this one.
        return parentChecker.isReachable(this, "material");
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.photo_content);
    }
}
