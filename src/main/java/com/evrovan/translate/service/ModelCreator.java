/*
 * Builds the list of model descriptions that the presenter sends to the service once it connects.
 * Each TranslateModel pairs a direction number with four file paths (srcdict, dstdict, meta,
 * model) in one cache directory. The directory is taken from external or internal storage.
 * loadEModel resolves it once into a static field, then adds the two entries from loadNativeModel
 * (directions 0 and 1) followed by directions 2 to 5. The direction numbers are the ones
 * TranslateTypeContract labels. The files themselves are not checked.
 */
package com.evrovan.translate.service;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ModelCreator {

    private static final String TRANSLATE_MODEL_DIR = "translate";

    /**
     * Resolved on the first loadEModel call and reused after that, even when a later call passes
     * another context; it ends with a separator, so file names are appended directly.
     */
    private static String PATH;

    /**
     * Resolves the same directory as getPath and deletes it if it exists; File.delete only removes
     * a directory that is empty.
     */
    private static void clear(Context mContext) {
        final String PATH = getPath(mContext);
        File file = new File(PATH);
        if (file.exists()) {
            file.delete();
        }
    }

    /**
     * Uses the external cache directory when one is available and storage is mounted read-write or
     * read-only, and the internal cache directory otherwise; for example, a null
     * getExternalCacheDir always falls back to internal storage.
     */
    private static String getPath(Context mContext) {
        String sdcardState = Environment.getExternalStorageState();
        File sdcardFile = mContext.getExternalCacheDir();
        String path;
        // "mounted" and "mounted_ro" are the values of Environment.MEDIA_MOUNTED and
        // MEDIA_MOUNTED_READ_ONLY.
        if (sdcardFile == null || (!"mounted".equals(sdcardState) && !"mounted_ro".equals(sdcardState))) {
            path = mContext.getCacheDir().getAbsolutePath() + File.separator;
        } else {
            path = sdcardFile.getAbsolutePath() + File.separator;
        }
        return path;
    }

    public static List<TranslateModel> loadEModel(Context mContext) {

        // PATH has to be set before loadNativeModel runs, because that method reads the static
        // field directly.
        if (TextUtils.isEmpty(PATH)) {
            PATH = getPath(mContext);
        }
        List<TranslateModel> translateModels = new ArrayList<>();
        translateModels.addAll(loadNativeModel());


        // Every entry lists its four files in the same order: srcdict, dstdict, meta, model.
        TranslateModel translateModel_j2c = new TranslateModel();
        translateModel_j2c.setDirection(2);
        List<String> translatePaths_j2c = new ArrayList<String>();
        translatePaths_j2c.add(PATH + "ja2zh_stride16.srcdict");
        translatePaths_j2c.add(PATH + "ja2zh_stride16.dstdict");
        translatePaths_j2c.add(PATH + "ja2zh_stride16.meta");
        translatePaths_j2c.add(PATH + "ja2zh_stride16.model");
        translateModel_j2c.setPaths(translatePaths_j2c);
        translateModels.add(translateModel_j2c);


        TranslateModel translateModel_c2j = new TranslateModel();
        translateModel_c2j.setDirection(3);
        List<String> translatePaths_c2j = new ArrayList<String>();
        translatePaths_c2j.add(PATH + "zh2ja_stride16.srcdict");
        translatePaths_c2j.add(PATH + "zh2ja_stride16.dstdict");
        translatePaths_c2j.add(PATH + "zh2ja_stride16.meta");
        translatePaths_c2j.add(PATH + "zh2ja_stride16.model");
        translateModel_c2j.setPaths(translatePaths_c2j);
        translateModels.add(translateModel_c2j);

        TranslateModel translateModel_k2c = new TranslateModel();
        translateModel_k2c.setDirection(4);
        List<String> translatePaths_k2c = new ArrayList<String>();
        translatePaths_k2c.add(PATH + "ko2zh_stride16.srcdict");
        translatePaths_k2c.add(PATH + "ko2zh_stride16.dstdict");
        translatePaths_k2c.add(PATH + "ko2zh_stride16.meta");
        translatePaths_k2c.add(PATH + "ko2zh_stride16.model");
        translateModel_k2c.setPaths(translatePaths_k2c);
        translateModels.add(translateModel_k2c);


        TranslateModel translateModel_c2k = new TranslateModel();
        translateModel_c2k.setDirection(5);
        List<String> translatePaths_c2k = new ArrayList<String>();
        translatePaths_c2k.add(PATH + "zh2ko_stride16.srcdict");
        translatePaths_c2k.add(PATH + "zh2ko_stride16.dstdict");
        translatePaths_c2k.add(PATH + "zh2ko_stride16.meta");
        translatePaths_c2k.add(PATH + "zh2ko_stride16.model");
        translateModel_c2k.setPaths(translatePaths_c2k);
        translateModels.add(translateModel_c2k);

        // Six entries, in direction order 0 to 5, each with four paths under the same directory.
        return translateModels;
    }

    /**
     * Builds directions 0 and 1 from PATH. If PATH is still null, Java string concatenation puts
     * "null" at the start of each path, so loadEModel must set PATH first.
     */
    private static List<TranslateModel> loadNativeModel() {

        List<TranslateModel> translateModels = new ArrayList<>();
        TranslateModel translateModel_e2c = new TranslateModel();
        translateModel_e2c.setDirection(0);
        List<String> translatePaths_e2c = new ArrayList<String>();
        translatePaths_e2c.add(PATH + "en2zh_stride16.srcdict");
        translatePaths_e2c.add(PATH + "en2zh_stride16.dstdict");
        translatePaths_e2c.add(PATH + "en2zh_stride16.meta");
        translatePaths_e2c.add(PATH + "en2zh_stride16.model");
        translateModel_e2c.setPaths(translatePaths_e2c);
        translateModels.add(translateModel_e2c);

        TranslateModel translateModel_c2e = new TranslateModel();
        translateModel_c2e.setDirection(1);
        List<String> translatePaths_c2e = new ArrayList<String>();
        translatePaths_c2e.add(PATH + "zh2en_stride16.srcdict");
        translatePaths_c2e.add(PATH + "zh2en_stride16.dstdict");
        translatePaths_c2e.add(PATH + "zh2en_stride16.meta");
        translatePaths_c2e.add(PATH + "zh2en_stride16.model");
        translateModel_c2e.setPaths(translatePaths_c2e);
        translateModels.add(translateModel_c2e);

        return translateModels;
    }
}
