/*
 * Helpers for the android.hardware.Camera API. They pick preview, picture and video sizes from a
 * supported list and derive display and picture rotation from the sensor orientation. They also
 * decode downsampled bitmaps from encoded image bytes and switch the flash mode. The getProp*
 * pickers sort the caller's list in place with the nested comparators before scanning, so the list
 * order changes after a call. Instances come from getInstance, while the decoding helpers are
 * static.
 */
package com.evrovan.photo_online.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.hardware.Camera;

import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public class CameraUtil {
    private static CameraUtil myCamPara = null;
    private CameraUtil.CameraDropSizeComparator dropSizeComparator = new CameraUtil.CameraDropSizeComparator();
    private CameraUtil.CameraAscendSizeComparator ascendSizeComparator = new CameraUtil.CameraAscendSizeComparator();

    private CameraUtil() {
    }

    public static CameraUtil getInstance() {
        // Creates the instance on the first call; later calls return that same object.
        return myCamPara == null ? (myCamPara = new CameraUtil()) : myCamPara;
    }

    /**
     * Returns the sensor mounting angle that the platform reports for cameraId, one of 0, 90, 180
     * or 270.
     */
    public int getRecorderRotation(int cameraId) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        return info.orientation;
    }

    /**
     * Sorts list ascending by width, then returns the first size whose height is at least th. If
     * none qualifies, index stays 0 and the narrowest size is returned; an empty list makes
     * list.get throw.
     */
    public Camera.Size getPropVideoSize(List<Camera.Size> list, int th) {
        Collections.sort(list, this.ascendSizeComparator);
        int index = 0;
        Iterator<Camera.Size> iterator = list.iterator();

        while (iterator.hasNext()) {
            Camera.Size size = iterator.next();
            if (size.height >= th) {
                index = list.indexOf(size);
                break;
            }
        }

        if (index == list.size()) {
            index = 0;
        }

        return list.get(index);
    }

    /**
     * Computes the clockwise angle for setDisplayOrientation from the display rotation code (0 to
     * 3 quarter turns) and the sensor orientation. It applies the angle to camera and returns it.
     */
    public int setCameraDisplayOrientation(int rotation, int cameraId, Camera camera) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        int degrees = 0;
        // Codes outside 0 to 3 leave degrees at 0.
        switch (rotation) {
            case 0:
                degrees = 0;
                break;
            case 1:
                degrees = 90;
                break;
            case 2:
                degrees = 180;
                break;
            case 3:
                degrees = 270;
        }

        int result;
        // Front cameras add the two angles and then negate the sum. For example, orientation 270
        // with rotation 1 gives (360 - 360 % 360) % 360 = 0.
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            result = (360 - (info.orientation + degrees) % 360) % 360;
        } else {
            // Back cameras subtract the display angle. Orientation 90 with rotation 0 gives (90 -
            // 0 + 360) % 360 = 90, and adding 360 keeps the value non-negative before the modulo.
            result = (info.orientation - degrees + 360) % 360;
        }

        camera.setDisplayOrientation(result);
        return result;
    }

    /**
     * Rotates a captured bitmap by the sensor orientation of camera id and mirrors it when id is
     * 1, returning the transformed bitmap.
     */
    public Bitmap setTakePicktrueOrientation(int id, Bitmap bitmap) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(id, info);
        return this.rotaingImageView(id, info.orientation, bitmap);
    }

    public Bitmap rotaingImageView(int cameraId, int angle, Bitmap bitmap) {
        Matrix matrix = new Matrix();
        matrix.postRotate((float) angle);
        // Camera id 1 gets a horizontal flip applied after the rotation.
        if (cameraId == 1) {
            matrix.postScale(-1.0F, 1.0F);
        }

        // filter=true smooths the resampled pixels. The output takes the rotated bounds, so a
        // 4000x3000 bitmap rotated by 90 comes back 3000x4000.
        Bitmap resizedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        return resizedBitmap;
    }

    /**
     * Sorts list ascending by width and returns the first size at least width wide. For example,
     * widths 640, 1280 and 1920 with width 1000 give 1280; if none is wide enough, index stays 0
     * and the narrowest size is returned.
     */
    public Camera.Size getPropPreviewSize(List<Camera.Size> list, int width) {
        Collections.sort(list, this.ascendSizeComparator);
        int index = 0;
        Iterator<Camera.Size> iterator = list.iterator();

        while (iterator.hasNext()) {
            Camera.Size size = iterator.next();
            if (size.width >= width) {
                index = list.indexOf(size);
                break;
            }
        }

        if (index == list.size()) {
            index = 0;
        }

        return list.get(index);
    }

    /**
     * Uses the same width-threshold pick as getPropPreviewSize, applied to picture sizes, and it
     * also reorders the caller's list.
     */
    public Camera.Size getPropPictureSize(List<Camera.Size> list, int width) {
        Collections.sort(list, this.ascendSizeComparator);
        int index = 0;
        Iterator<Camera.Size> iterator = list.iterator();

        while (iterator.hasNext()) {
            Camera.Size size = iterator.next();
            if (size.width >= width) {
                index = list.indexOf(size);
                break;
            }
        }

        if (index == list.size()) {
            index = 0;
        }

        return list.get(index);
    }

    /**
     * Leaves sizes unsorted. Among sizes whose width/height ratio is within 0.1 of h/w, it picks
     * the one whose height is closest to min(w, h). With w=1080 and h=1920 the target ratio is
     * 1.78 and the target height 1080, so 1920x1080 beats 1280x720; null comes back only for an
     * empty list.
     */
    public Camera.Size getOptimalPreviewSize(List<Camera.Size> sizes, int w, int h) {
        double ASPECT_TOLERANCE = 0.1D;
        double targetRatio = (double) h / (double) w;
        Camera.Size optimalSize = null;
        double minDiff = Double.MAX_VALUE;
        int targetHeight = Math.min(w, h);
        Iterator<Camera.Size> iterator = sizes.iterator();

        Camera.Size size1;
        double ratio;
        while (iterator.hasNext()) {
            size1 = iterator.next();
            ratio = (double) size1.width / (double) size1.height;
            // The strict < keeps the first of several sizes that are equally close.
            if (Math.abs(ratio - targetRatio) <= ASPECT_TOLERANCE && Math.abs((double) size1.height - (double) targetHeight) < minDiff) {
                optimalSize = size1;
                minDiff = Math.abs((double) size1.height - (double) targetHeight);
            }
        }

        // no size within the aspect tolerance: fall back to the closest height
        if (optimalSize == null) {
            // The second pass ignores the ratio, so any non-empty list yields a size.
            minDiff = Double.MAX_VALUE;
            iterator = sizes.iterator();

            while (iterator.hasNext()) {
                size1 = iterator.next();
                if (Math.abs((double) size1.height - (double) targetHeight) < minDiff) {
                    optimalSize = size1;
                    minDiff = Math.abs((double) size1.height - (double) targetHeight);
                }
            }
        }

        return optimalSize;
    }

    /**
     * Sorts list ascending by height, then returns the first size whose longer side reaches th.
     * Width is tested for landscape or square sizes and height for portrait ones; with no match,
     * the size with the lowest height is returned.
     */
    public Camera.Size getPropSizeForHeight(List<Camera.Size> list, int th) {
        Collections.sort(list, new CameraUtil.CameraAscendSizeComparatorForHeight());
        int index = 0;
        Iterator<Camera.Size> iterator = list.iterator();

        // The outer loop runs once, and each break only ends the scan before the return.
        while (true) {
            while (iterator.hasNext()) {
                Camera.Size size = iterator.next();
                if (size.height <= size.width) {
                    if (size.width >= th) {
                        index = list.indexOf(size);
                        break;
                    }
                } else if (size.height >= th) {
                    index = list.indexOf(size);
                    break;
                }
            }

            return list.get(index);
        }
    }

    /**
     * Decodes the bytes in two passes. The first, with inJustDecodeBounds, only fills outWidth and
     * outHeight; calcInSampleSize then sets a power-of-two inSampleSize for the real decode. Any
     * Throwable, such as an OutOfMemoryError or a null data array, is printed and null is
     * returned.
     */
    public static Bitmap readBitmapFromRawData(byte[] data, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        Bitmap aForeground = null;

        try {
            options.inJustDecodeBounds = true;
            aForeground = BitmapFactory.decodeByteArray(data, 0, data.length, options);
            // Must be cleared before the second decode, otherwise it would again return only the
            // bounds.
            options.inJustDecodeBounds = false;
            calcInSampleSize(reqWidth, reqHeight, options);
            aForeground = BitmapFactory.decodeByteArray(data, 0, data.length, options);
        } catch (Throwable e) {
            e.printStackTrace();
        }

        return aForeground;
    }

    /**
     * Doubles inSampleSize while half an image side divided by it still exceeds the requested
     * side. For a 4000x3000 image with reqWidth 1000 and reqHeight 800, the halves are 2000 and
     * 1500. At 1, 1500 > 800, so it doubles; at 2, neither 1000 nor 750 exceeds its limit, so 2 is
     * returned. A zero request gives 1.
     */
    private static int calculateMaxInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int inSampleSize = 1;
        if (reqWidth != 0 && reqHeight != 0) {
            int height = options.outHeight;
            int width = options.outWidth;
            if (height > reqHeight || width > reqWidth) {
                int halfHeight = height / 2;

                for (int halfWidth = width / 2; halfHeight / inSampleSize > reqHeight || halfWidth / inSampleSize > reqWidth; inSampleSize *= 2) {
                    ;
                }
            }

            return inSampleSize;
        } else {
            return 1;
        }
    }

    private static void calcInSampleSize(int aPreviewWidth, int aPreviewHeight, BitmapFactory.Options aOptions) {
        int imageWidth = aOptions.outWidth;
        int imageHeight = aOptions.outHeight;
        // When both the image and the preview are portrait, the preview sizes are passed as given.
        // Otherwise the preview height becomes the width limit and the preview width the height
        // limit.
        boolean isVer = imageWidth < imageHeight && aPreviewWidth < aPreviewHeight;
        int maxScale = isVer ? calculateMaxInSampleSize(aOptions, aPreviewWidth, aPreviewHeight) : calculateMaxInSampleSize(aOptions, aPreviewHeight, aPreviewWidth);
        aOptions.inSampleSize = maxScale;
    }

    /**
     * True when width/height is within 0.03 of rate; for example, 1920x1080 gives 1.778 against
     * 16/9.
     */
    public boolean equalRate(Camera.Size s, float rate) {
        float r = (float) s.width / (float) s.height;
        return Math.abs(r - rate) <= 0.03;
    }

    public void printSupportPreviewSize(Camera.Parameters params) {
        List<Camera.Size> previewSizes = params.getSupportedPreviewSizes();

        for (int i = 0; i < previewSizes.size(); ++i) {
            Camera.Size size = previewSizes.get(i);
        }

    }

    public void printSupportPictureSize(Camera.Parameters params) {
        List<Camera.Size> pictureSizes = params.getSupportedPictureSizes();

        for (int i = 0; i < pictureSizes.size(); ++i) {
            Camera.Size size = pictureSizes.get(i);
        }

    }

    public void printSupportFocusMode(Camera.Parameters params) {
        List<String> focusModes = params.getSupportedFocusModes();
        Iterator<String> iterator = focusModes.iterator();

        while (iterator.hasNext()) {
            String mode = iterator.next();
        }

    }

    /**
     * Switches to torch when the camera supports it and the current mode is not "on". Parameters
     * is a copy, so the change only takes effect through setParameters.
     */
    public void turnLightOn(Camera mCamera) {
        if (mCamera != null) {
            Camera.Parameters parameters = mCamera.getParameters();
            if (parameters != null) {
                List flashModes = parameters.getSupportedFlashModes();
                if (flashModes != null) {
                    String flashMode = parameters.getFlashMode();
                    if (!"on".equals(flashMode)) {
                        if (flashModes.contains("torch")) {
                            parameters.setFlashMode("torch");
                            mCamera.setParameters(parameters);
                        }

                    }
                }
            }
        }
    }

    /**
     * Sets auto flash if it is supported and not already active. A null camera, null parameters or
     * a null mode list leaves the camera unchanged.
     */
    public void turnLightAuto(Camera mCamera) {
        if (mCamera != null) {
            Camera.Parameters parameters = mCamera.getParameters();
            if (parameters != null) {
                List flashModes = parameters.getSupportedFlashModes();
                if (flashModes != null) {
                    String flashMode = parameters.getFlashMode();
                    if (!"auto".equals(flashMode)) {
                        if (flashModes.contains("auto")) {
                            parameters.setFlashMode("auto");
                            mCamera.setParameters(parameters);
                        }

                    }
                }
            }
        }
    }

    /**
     * Turns the flash off when "off" is supported and not already set. Cameras that report a null
     * mode list are left alone.
     */
    public void turnLightOff(Camera mCamera) {
        if (mCamera != null) {
            Camera.Parameters parameters = mCamera.getParameters();
            if (parameters != null) {
                List flashModes = parameters.getSupportedFlashModes();
                String flashMode = parameters.getFlashMode();
                if (flashModes != null) {
                    if (!"off".equals(flashMode)) {
                        if (flashModes.contains("off")) {
                            parameters.setFlashMode("off");
                            mCamera.setParameters(parameters);
                        }

                    }
                }
            }
        }
    }

    /**
     * Orders sizes by ascending height; getPropSizeForHeight sorts with it.
     */
    public class CameraAscendSizeComparatorForHeight implements Comparator<Camera.Size> {
        public CameraAscendSizeComparatorForHeight() {
        }

        public int compare(Camera.Size left, Camera.Size right) {
            if (left.height == right.height) {
                return 0;
            } else if (left.height > right.height) {
                return 1;
            } else {
                return -1;
            }
        }
    }

    /**
     * Orders sizes by descending width.
     */
    public class CameraDropSizeComparator implements Comparator<Camera.Size> {
        public CameraDropSizeComparator() {
        }

        public int compare(Camera.Size left, Camera.Size right) {
            if (left.width == right.width) {
                return 0;
            } else if (left.width < right.width) {
                return 1;
            } else {
                return -1;
            }
        }
    }

    /**
     * Orders sizes by ascending width; the video, preview and picture pickers sort with it.
     */
    public class CameraAscendSizeComparator implements Comparator<Camera.Size> {
        public CameraAscendSizeComparator() {
        }

        public int compare(Camera.Size left, Camera.Size right) {
            if (left.width == right.width) {
                return 0;
            } else if (left.width > right.width) {
                return 1;
            } else {
                return -1;
            }
        }
    }
}
