/*
 * Places OCR model files in the app's external "model" files directory. Each file is copied out of
 * the assets on request, and its absolute path is returned for the detector and recognizers to
 * load. The whole directory can also be wiped.
 */
package com.evrovan.ocr;

import android.content.Context;

import com.evrovan.utils.FileUtils;

import java.io.File;

public class GraphicFileManager {

    public static final String MODEL_DIRECTORY_NAME = "model";

    //中英文识别
    public static final String RECOGNIZE_CHINESE_ENGLISH_FILE = "char.U";

    //日文识别
    public static final String RECOGNIZE_JAPAN_RECOGNIZE_FILE = "char_Japan.U";

    //韩文识别
    public static final String RECOGNIZE_KOREAN_RECOGNIZE_FILE = "char_Korea.U";

    //前端检测
    public static final String DETECT_PARAM_FILE = "mobilenet.param";
    public static final String DETECT_BIN_FILE = "mobilenet.bin";

    /**
     * Context.getExternalFilesDir returns null when shared storage is unavailable; the methods
     * below call exists() on the result without checking for null.
     */
    public static File getModelPath(Context context) {
        File directory = context.getExternalFilesDir(MODEL_DIRECTORY_NAME);
        return directory;
    }

    /**
     * Returns the two detection paths in a fixed order, param first and bin second, matching the
     * order of OcrDetect.initOcrDetect's file overload.
     */
    public static String[] initDetectFile(Context context) {
        String paramPath = initModelFile(DETECT_PARAM_FILE, context);
        String binPath = initModelFile(DETECT_BIN_FILE, context);
        return new String[]{paramPath, binPath};
    }

    /**
     * The file keeps its asset name inside the model directory. The returned path is built from
     * the target File, with no check here that the copy produced it.
     */
    public static String initModelFile(String fileName, Context context) {
        String path = null;

        File directory = getModelPath(context);
        if (!directory.exists()) {
            directory.mkdir();
        }

        File outFile = new File(directory, fileName);

        FileUtils.copyFromAssetsToPath(context, fileName, outFile);
        path = outFile.getAbsolutePath();

        return path;
    }


    /**
     * Removes the whole model directory; a later initModelFile recreates it with mkdir and copies
     * the file again.
     */
    public static void deleteModelFile(Context context) {
        File directory = getModelPath(context);
        if (directory.exists()) {
            FileUtils.deleteDirectory(directory);
        }
    }
}
