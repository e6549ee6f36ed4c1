/*
 * Declares the camera operations a scanning screen drives: binding a TextureView preview and
 * cover, opening and closing, capture, torch and zoom, plus a listener through which an
 * implementation reports open, close and captured image events.
 */
package com.vivo.scanner.camera;

import android.graphics.Bitmap;
import android.view.TextureView;

import com.vivo.scanner.widget.TextureCover;

public interface CameraController {

    void initPreview(TextureView previewView);

    void setTextureCover(TextureCover textureCover);

    void openCamera();

    void closeCamera();

    void release();

    void takePicture();

    void captureFrame();

    boolean setTorch(boolean on);

    boolean isCameraReady();

    void setZoomType(int type);

    void zoomBy(float ratio);

    void reset();

    interface CameraListener {
        void onCameraOpened();
        void onCameraClosed();
        void onPictureTaken(byte[] data);
        void onBitmapCaptured(Bitmap image);
    }
}
