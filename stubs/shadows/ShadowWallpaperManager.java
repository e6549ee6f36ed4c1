/*
 * Stand-in for the device's wallpaper service: a Robolectric shadow of WallpaperManager,
 * registered in src/test/resources/robolectric.properties in place of Robolectric's own (whose
 * class does not load on Android SDK 35: it names a later SDK's WallpaperDescription). The device
 * has a plain static wallpaper: one grey-blue colour, no live wallpaper.
 */
package shadows;

import android.app.WallpaperInfo;
import android.app.WallpaperManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(WallpaperManager.class)
public class ShadowWallpaperManager {
    private static final int WALLPAPER_COLOUR = 0xFF5C6B7A;

    @Implementation
    protected WallpaperInfo getWallpaperInfo() {
        return null;
    }

    @Implementation
    protected Drawable getFastDrawable() {
        Bitmap wallpaper = Bitmap.createBitmap(540, 1170, Bitmap.Config.ARGB_8888);
        wallpaper.eraseColor(WALLPAPER_COLOUR);
        return new BitmapDrawable(Resources.getSystem(), wallpaper);
    }
}
