/*
 * Stand-in for the device's camera (a Robolectric shadow over its ShadowCamera): what the lens
 * sees is a scene, a picture put before it with show(). Each show gives the open camera one
 * preview frame (NV21 at its preview size, the picture turned a quarter as a phone's sensor lies)
 * for its preview callback and for the display of its preview texture (ShadowPreviewTexture); a
 * taken picture is a JPEG of the last frame (black before any), turned by the parameters'
 * rotation. Its lens zooms (levels 0 to 30).
 */
package standin;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;

import java.io.ByteArrayOutputStream;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCamera;

@Implements(Camera.class)
public class ShadowSceneCamera extends ShadowCamera {
    /**
     * What each texture shows: the camera's last frame, upright, or the last GL frame drawn on it
     * (ShadowPreviewTexture, which reads it).
     */
    static final Map<SurfaceTexture, Bitmap> DISPLAYED = Collections.synchronizedMap(new WeakHashMap<>());
    private static ShadowSceneCamera openCamera;

    @RealObject
    private Camera camera;
    private SurfaceTexture texture;
    private Bitmap frame;

    /** A new device: no camera open, nothing shown (StartEnv.prepare() calls it). */
    public static void reset() {
        ShadowCamera.clearCameraInfo();
        openCamera = null;
        DISPLAYED.clear();
    }

    @Implementation
    protected static Camera open() {
        return open(0);
    }

    @Implementation
    protected static Camera open(int cameraId) {
        Camera opened = ShadowCamera.open(cameraId);
        openCamera = Shadow.extract(opened);
        Camera.Parameters parameters = opened.getParameters();
        if (!parameters.isZoomSupported()) {
            parameters.set("zoom-supported", "true");
            parameters.set("max-zoom", "30");
            opened.setParameters(parameters);
        }
        return opened;
    }

    /** The open camera's parameters (null when none is open). */
    public static Camera.Parameters parameters() {
        ShadowSceneCamera open = openCamera;
        return open == null ? null : open.camera.getParameters();
    }

    @Implementation
    protected void setPreviewTexture(SurfaceTexture surfaceTexture) {
        texture = surfaceTexture;
    }

    @Implementation
    @Override
    protected void release() {
        super.release();
        if (openCamera == this) {
            openCamera = null;
        }
    }

    @Implementation
    @Override
    protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw,
                               Camera.PictureCallback jpeg) {
        if (shutter != null) {
            shutter.onShutter();
        }
        Camera.Size size = camera.getParameters().getPreviewSize();
        Bitmap picture = frame != null ? frame : Bitmap.createBitmap(size.width, size.height, Bitmap.Config.ARGB_8888);
        Matrix rotation = new Matrix();
        String degrees = camera.getParameters().get("rotation");
        rotation.postRotate(degrees == null ? 0 : Integer.parseInt(degrees));
        picture = Bitmap.createBitmap(picture, 0, 0, picture.getWidth(), picture.getHeight(), rotation, true);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
        if (jpeg != null) {
            jpeg.onPictureTaken(out.toByteArray(), camera);
        }
    }

    /**
     * Puts the picture before the open, previewing camera: one frame reaches its preview callback
     * and its display. False when no camera previews.
     */
    public static boolean show(Bitmap scene) {
        ShadowSceneCamera shown = openCamera;
        if (shown == null || !shown.isPreviewing()) {
            return false;
        }
        Camera.Size size = shown.camera.getParameters().getPreviewSize();
        // the sensor lies a quarter turn from the upright scene: the scene, turned back, fills it
        Bitmap turned = Bitmap.createBitmap(size.width, size.height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(turned);
        canvas.drawColor(Color.BLACK);
        Matrix matrix = new Matrix();
        matrix.postRotate(-90);
        matrix.postTranslate(0, scene.getWidth());
        float scale = Math.max((float) size.width / scene.getHeight(), (float) size.height / scene.getWidth());
        matrix.postScale(scale, scale);
        matrix.postTranslate((size.width - scene.getHeight() * scale) / 2, (size.height - scene.getWidth() * scale) / 2);
        canvas.drawBitmap(scene, matrix, null);
        shown.frame = turned;
        if (shown.texture != null) {
            Matrix upright = new Matrix();
            upright.postRotate(90);
            DISPLAYED.put(shown.texture, Bitmap.createBitmap(turned, 0, 0, size.width, size.height, upright, true));
        }
        shown.invokePreviewCallback(nv21(turned));
        return true;
    }

    /** The picture's pixels as NV21 (the camera's preview format). */
    static byte[] nv21(Bitmap picture) {
        int w = picture.getWidth() & ~1;
        int h = picture.getHeight() & ~1;
        int[] argb = new int[picture.getWidth() * picture.getHeight()];
        picture.getPixels(argb, 0, picture.getWidth(), 0, 0, picture.getWidth(), picture.getHeight());
        byte[] yuv = new byte[w * h * 3 / 2];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int c = argb[y * picture.getWidth() + x];
                int r = (c >> 16) & 255, g = (c >> 8) & 255, b = c & 255;
                yuv[y * w + x] = (byte) Math.min(255, (66 * r + 129 * g + 25 * b + 128 >> 8) + 16);
                if ((x & 1) == 0 && (y & 1) == 0) {
                    int uv = w * h + (y / 2) * w + x;
                    yuv[uv] = (byte) ((112 * r - 94 * g - 18 * b + 128 >> 8) + 128);
                    yuv[uv + 1] = (byte) ((-38 * r - 74 * g + 112 * b + 128 >> 8) + 128);
                }
            }
        }
        return yuv;
    }
}
