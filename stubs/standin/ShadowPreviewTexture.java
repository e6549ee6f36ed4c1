/*
 * Stand-in for the device's display of a TextureView (a Robolectric shadow; Robolectric has no
 * GPU for it): a plain TextureView's surface is there once it has a size (its listener is told),
 * and its bitmap is what the camera last put on that surface (ShadowSceneCamera), scaled to the
 * view.
 */
package standin;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.view.TextureView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowTextureView;

@Implements(TextureView.class)
public class ShadowPreviewTexture extends ShadowTextureView {
    @RealObject
    private TextureView view;
    private SurfaceTexture surface;

    @Implementation
    protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        // GL views (subclasses drawing through EGL, which Robolectric lacks) get no surface
        if (width <= 0 || height <= 0 || view.getClass() != TextureView.class) {
            return;
        }
        TextureView.SurfaceTextureListener listener = view.getSurfaceTextureListener();
        if (surface == null) {
            surface = new SurfaceTexture(false);
            if (listener != null) {
                listener.onSurfaceTextureAvailable(surface, width, height);
            }
        } else if (listener != null) {
            listener.onSurfaceTextureSizeChanged(surface, width, height);
        }
    }

    @Implementation
    protected boolean isAvailable() {
        return surface != null;
    }

    @Implementation
    protected SurfaceTexture getSurfaceTexture() {
        return surface;
    }

    @Implementation
    protected Bitmap getBitmap(Bitmap bitmap) {
        Bitmap shown = surface == null ? null : ShadowSceneCamera.DISPLAYED.get(surface);
        if (bitmap != null && shown != null) {
            new Canvas(bitmap).drawBitmap(shown, null, new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()), null);
        }
        return bitmap;
    }
}
