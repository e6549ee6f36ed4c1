/*
 * Base for language-specific recognizers. init(Context) copies the subclass's model file from the
 * assets into the model directory, then creates a native recognizer from that path with the
 * subclass's language flag. The recognize and release calls pass the stored handle to native code,
 * and subclasses only choose the file name and the language flag.
 */
package com.evrovan.ocr;

import android.content.Context;

public abstract class OcrRecog implements IOcrRecog {

    /**
     * Package-private native handle; it is 0 until an init overload runs, and releaseOcrRecog does
     * not reset it.
     */
    long nativeOcrRecog;

    protected static final int LANG_CNEN = 0;
    protected static final int LANG_JP = 1;
    protected static final int LANG_KR = 2;

    /**
     * initModelFile is evaluated as an argument, so the model file is copied to disk before the
     * native recognizer is created from its path.
     */
    @Override
    public void init(Context context){
        init(GraphicFileManager.initModelFile(getRecognizeFileName(),context),getLanguageType());
    }

    @Override
    public void releaseOcrRecog(){
        releaseNativeOcrRecog(nativeOcrRecog);
    }

    /**
     * Width and height are shorts, so each side must fit within 32767; the threshold reaches
     * native code unchanged.
     */
    @Override
    public String sogouOCR(byte [] bytes,short width,short height,int threshold){
        return nativeOcr(nativeOcrRecog,bytes,width,height,threshold);
    }

    /**
     * Each call overwrites the stored handle; any handle created earlier is not released by this
     * method.
     */
    protected void init(String file, int mode){
        nativeOcrRecog = createNativeOcrRecogLang(file,mode);
    }

    /**
     * Alternative setup from eight separate model files; it replaces the stored handle in the same
     * way.
     */
    protected void init(String largeDetectProtoFile,
                        String largeDetectWeightFile,
                        String midDetectProtoFile,
                        String midDetectWeightFile,
                        String ocrWeightGrapFile,
                        String ocrDataFile,
                        String ocrPrototxtFile,
                        String numberIdentifyFile){
        nativeOcrRecog = createNativeOcrRecogFile(largeDetectProtoFile,largeDetectWeightFile,midDetectProtoFile,midDetectWeightFile,ocrWeightGrapFile,
                                ocrDataFile,ocrPrototxtFile,numberIdentifyFile);
    }

    protected abstract String getRecognizeFileName();

    protected abstract int getLanguageType();

    private native long createNativeOcrRecog(String path);

    private native long createNativeOcrRecogFile(String largeDetectProtoFile,
                                                 String largeDetectWeightFile,
                                                 String midDetectProtoFile,
                                                 String midDetectWeightFile,
                                                 String ocrWeightGrapFile,
                                                 String ocrDataFile,
                                                 String ocrPrototxtFile,
                                                 String numberIdentifyFile);

    private native long createNativeOcrRecogLang(String path,int language_flag);

    private native void releaseNativeOcrRecog(long handle);

    private native String nativeOcr(long handle,byte[] bytes,short width,short height,int threshold);

    private native static String nativeGetVersion();

    public static String getVersion() {
        return nativeGetVersion();
    }

    static {
        // Runs when the class initializes, loading OpenCV's Java binding before the recognizer
        // library.
        System.loadLibrary("opencv_java3");
        System.loadLibrary("OcrRecog");
    }

}
