package melnobex.whale.wallpapers;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;

/** How a wallpaper is set on this device, decided from its Android version. */
public final class WallpaperCompat {

    private WallpaperCompat() {
    }

    /** The "set as" chooser is used from Gingerbread on; older devices set the stream directly. */
    public static boolean prefersChooser() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD;
    }

    /** From KitKat on, the system's wallpaper picker is offered when the chooser can't start. */
    public static boolean hasFallback() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }

    /** Hands over to the system's wallpaper picker. */
    public static void applyFallback(Activity activity) {
        activity.startActivity(new Intent(Intent.ACTION_SET_WALLPAPER));
    }
}
