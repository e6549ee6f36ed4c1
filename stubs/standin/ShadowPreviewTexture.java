/*
 * Stand-in for the device's display of a TextureView (a Robolectric shadow; Robolectric has no
 * GPU for it): a TextureView's surface is there once it has a size (its listener is told), and
 * it shows (its bitmap, and what it draws) what the camera (ShadowSceneCamera) or GL (showGlFrame,
 * through the window surface that EGL made on it) last put on that surface, scaled to the view.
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
import org.robolectric.util.ReflectionHelpers;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLSurface;

@Implements(TextureView.class)
public class ShadowPreviewTexture extends ShadowTextureView {
    @RealObject
    private TextureView view;
    private SurfaceTexture surface;

    /**
     * What GL draws on this thread (the render engine's frames): shown on the window of the
     * thread's current EGL draw surface (com.google.android.gles_jni.EGLImpl), if that is a
     * SurfaceTexture.
     */
    public static void showGlFrame(Bitmap frame) {
        EGLSurface draw = ((EGL10) EGLContext.getEGL()).eglGetCurrentSurface(EGL10.EGL_DRAW);
        Object window = draw == EGL10.EGL_NO_SURFACE ? null : ReflectionHelpers.getField(draw, "window");
        if (window instanceof SurfaceTexture) {
            ShadowSceneCamera.DISPLAYED.put((SurfaceTexture) window, frame);
        }
    }

    @Implementation
    protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        if (width <= 0 || height <= 0) {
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
        if (bitmap != null) {
            draw(new Canvas(bitmap), bitmap.getWidth(), bitmap.getHeight());
        }
        return bitmap;
    }

    @Implementation
    protected void draw(Canvas canvas) {
        draw(canvas, view.getWidth(), view.getHeight());
    }

    private void draw(Canvas canvas, int width, int height) {
        Bitmap shown = surface == null ? null : ShadowSceneCamera.DISPLAYED.get(surface);
        if (shown != null) {
            canvas.drawBitmap(shown, null, new Rect(0, 0, width, height), null);
        }
    }
}
