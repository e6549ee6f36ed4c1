/*
 * Java side of a native text detector. Construction creates a native object whose handle is passed
 * to every instance native call except the debug switch. initOcrDetect configures that object for
 * a frame size, either by parameter id or from param and bin model files. The detect calls return
 * text lines as TextLineNative arrays or OcrDetectRes records built by native code. resetTrack
 * hands the native tracker a frame with given coordinates, updateTrack returns a result for a new
 * frame, and releaseOcrDetect frees the native side.
 */
package com.evrovan.ocr;

import java.util.Arrays;

public class OcrDetect {
    /**
     * Set during construction. The static block below has already loaded the libraries, because
     * class initialization runs before any instance field initializer, so nativeCreate is bound.
     * releaseOcrDetect does not clear this field.
     */
    private long nativeOcrDetect = nativeCreate();
    static public final int channel_reserve = 3;

    public void initOcrDetect(int frameWidth, int frameHeight, int param_id) {
        nativeInit(nativeOcrDetect, frameWidth, frameHeight, param_id);
    }

    public void initOcrDetect(int frameWidth, int frameHeight, int param_id, String param, String bin) {
        nativeInitFile(nativeOcrDetect, frameWidth, frameHeight, param_id, param, bin);
    }

    public void releaseOcrDetect() {
        nativeRelease(nativeOcrDetect);
    }

    /**
     * Delegates with mode 1. Dimensions are shorts, so each side must fit within 32767.
     */
    public TextLineNative[] sogouOCRDetectWithCrop(byte[] data, byte[] data_croped, short frameWidth, short frameHeight, short cropWidth, short cropHeight) {
        return sogouOCRDetectWithCrop(data, data_croped, frameWidth, frameHeight, cropWidth, cropHeight, 1);
    }

    public TextLineNative[] sogouOCRDetectWithCrop(byte[] data, byte[] data_croped, short frameWidth, short frameHeight, short cropWidth, short cropHeight, int mode) {
        // The native result arrives as Object. A value of another type throws ClassCastException
        // here, and null passes through the cast unchanged.
        return (TextLineNative[]) nativeDetectWithCrop(nativeOcrDetect, data, data_croped, frameWidth, frameHeight, cropWidth, cropHeight, mode);
    }

    /**
     * Takes the same inputs as the crop variant with mode fixed at 1, but its result also carries
     * the isTracked and isSkip flags.
     */
    public OcrDetectRes sogouOCRDetectWithTrack(byte[] data, byte[] data_croped, short frameWidth, short frameHeight, short cropWidth, short cropHeight) {
        return (OcrDetectRes) nativeDetectWithTrack(nativeOcrDetect, data, data_croped, frameWidth, frameHeight, cropWidth, cropHeight, 1);
    }

    public void sogouResetTrack(byte[] data_yuv, short frameWidth, short frameHeight, int[][] coordinates) {
        nativeResetTrack(nativeOcrDetect, data_yuv, frameWidth, frameHeight, coordinates);
    }

    public OcrDetectRes sogouUpdateTrack(byte[] data_yuv, short frameWidth, short frameHeight) {
        return (OcrDetectRes) nativeUpdateTrack(nativeOcrDetect, data_yuv, frameWidth, frameHeight);
    }

    /**
     * Passes the flag to native code without the instance handle.
     */
    public void isDebug(int debug) {
        nativeIsDebug(debug);
    }


    private native void nativeInit(long ocr_ptr, int frameWidth, int frameHeight, int param_id);

    private native void nativeInitFile(long ocr_ptr, int frameWidth, int frameHeight, int param_id, String param, String bin);

    private native void nativeRelease(long ocr_ptr);

    private native Object nativeDetectWithCrop(long ocr_ptr, byte[] data_src, byte[] data_croped, short frameWidth, short frameHeight, short cropWidth, short cropHeight, int mode);

    private native Object nativeDetectWithTrack(long ocr_ptr, byte[] data_src, byte[] data_croped, short frameWidth, short frameHeight, short cropWidth, short cropHeight, int mode);

    private native void nativeResetTrack(long ocr_ptr, byte[] data_yuv, short frameWidth, short frameHeight, int[][] coordinates);

    private native Object nativeUpdateTrack(long ocr_ptr, byte[] data_yuv, short frameWidth, short frameHeight);

    private native void nativeIsDebug(int debug);

    private native long nativeCreate();

    private native static String nativeGetVersion();

    /**
     * Static, so calling it triggers the class's static block and loads both libraries before the
     * native call.
     */
    public static String getVersion() {
        return nativeGetVersion();
    }

    /**
     * Element type of the native detect results. width, height and id start at -1 and the arrays
     * start null until they are filled.
     */
    public static class TextLineNative {
        public byte[] textLine;
        public int width = -1;
        public int height = -1;
        public int[] coordinates;
        public int[] scaledCoordinates;
        public int id = -1;
        public boolean keep;

        /**
         * Prints only the length of textLine, not its bytes, and prints "null" for unset arrays
         * instead of throwing.
         */
        @Override
        public String toString() {
            return "TextLineNative{" +
                    "textLine.length=" + (textLine == null ? "null" : textLine.length) +
                    ", width=" + width +
                    ", height=" + height +
                    ", coordinates=" + Arrays.toString(coordinates) +
                    ", scalecoordinates=" + Arrays.toString(scaledCoordinates) +
                    ", id=" + id +
                    ", keep=" + keep +
                    '}';
        }

        public TextLineNative() {
            textLine = null;
            coordinates = null;
            scaledCoordinates = null;
            keep = false;
        }
    }

    /**
     * Result of the track calls: a line array plus isTracked and isSkip flags, with the array null
     * and both flags false by default.
     */
    public static class OcrDetectRes {
        public TextLineNative[] textLineNative = null;
        public boolean isTracked = false;
        public boolean isSkip = false;

        public OcrDetectRes() {

        }
    }

    static {
        // Runs once, at class initialization. If either library is missing, UnsatisfiedLinkError
        // makes that initialization fail, and the class cannot be used.
        System.loadLibrary("OcrTFDetect");
        System.loadLibrary("opencv_java3");
    }
}
