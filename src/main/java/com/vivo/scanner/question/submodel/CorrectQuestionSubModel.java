/*
 * Routes an image for the correct-question mode into the crop screen under request code 110, which
 * differs from SearchQuestionSubModel's 106. A camera frame is handed over through the DataManager
 * instance for the source type, because the crop screen is launched with only the request code,
 * source type and rect. A picked image is handed over as the key and value that MediaPathResolver
 * extracts from the result intent. Both paths reset that DataManager instance before launching.
 */
package com.vivo.scanner.question.submodel;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.text.TextUtils;

import com.vivo.scanner.R;
import com.vivo.scanner.common.StringPair;
import com.vivo.scanner.crop.CropActivity;
import com.vivo.scanner.util.DataManager;
import com.vivo.scanner.util.Logger;
import com.vivo.scanner.util.MediaPathResolver;

public class CorrectQuestionSubModel implements QuestionSubModel {
    private Context context;

    public CorrectQuestionSubModel(Context context) {
        this.context = context;
    }

    @Override
    public void handleBitmap(Bitmap bitmap, int sourceType, Rect rect) {
        // A null frame is logged and dropped, so no crop screen starts and the stored state is
        // left as it was.
        if(bitmap == null){
            Logger.debug("CorrectQuestionSubModel", "bitmap is null: ");
            return;
        }
        // The reset comes before setOriginBitmap so the new frame is stored into freshly reset
        // state.
        DataManager.getInstance(sourceType).reset();
        DataManager.getInstance(sourceType).setOriginBitmap(bitmap);
        CropActivity.startFromCamera(context, getRequestCode(), sourceType, rect);
    }

    @Override
    public boolean handleIntent(Intent data, int sourceType) {
        StringPair fileInfo = MediaPathResolver.getMediaFileInfo(data);
        // Returns false before touching DataManager when no file info can be extracted or its
        // value is empty, so the caller can treat the intent as unusable.
        if (fileInfo == null || TextUtils.isEmpty(fileInfo.getValue())) {
            return false;
        }
        DataManager.getInstance(sourceType).reset();
        CropActivity.startWithImage(context, getRequestCode(), fileInfo.getKey(), fileInfo.getValue(), sourceType);
        return true;
    }

    @Override
    public int getRequestCode() {
        return 110;
    }

    @Override
    public int getTipsResId() {
        return R.string.correct_tips;
    }
}
