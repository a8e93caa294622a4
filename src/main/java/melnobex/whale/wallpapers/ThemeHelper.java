package melnobex.whale.wallpapers;

import android.content.Context;
import android.content.res.TypedArray;

/** Reads colours of the app's theme. */
public final class ThemeHelper {

    private ThemeHelper() {
    }

    /** The theme's primary colour. */
    public static int getThemeColor(Context context) {
        TypedArray attributes = context.obtainStyledAttributes(new int[]{R.attr.colorPrimary});
        int color = attributes.getColor(0, 0);
        attributes.recycle();
        return color;
    }
}
