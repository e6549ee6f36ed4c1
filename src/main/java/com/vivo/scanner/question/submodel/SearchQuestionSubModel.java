/*
 * Routes an image for the search-question mode into the crop screen under request code 106. A
 * camera frame is stored in the DataManager instance for its source type, and the crop screen is
 * launched with only the request code, source type and rect. A picked image is passed as the key
 * and value read by MediaPathResolver. Each path resets that instance first. The tips text is
 * R.string.question_tips.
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

public class SearchQuestionSubModel implements QuestionSubModel{
    private Context context;

    public SearchQuestionSubModel(Context context){
        this.context = context;
    }
    @Override
    public void handleBitmap(Bitmap bitmap, int sourceType, Rect rect) {
        // A null frame is only logged, and nothing is launched.
        if(bitmap == null){
            Logger.debug("SearchQuestionSubModel", "bitmap is null: ");
            return;
        }
        // The reset runs first so that setOriginBitmap fills fresh state for this source type.
        DataManager.getInstance(sourceType).reset();
        DataManager.getInstance(sourceType).setOriginBitmap(bitmap);
        CropActivity.startFromCamera(context, getRequestCode(), sourceType, rect);
    }

    @Override
    public boolean handleIntent(Intent data, int sourceType) {
        StringPair fileInfo = MediaPathResolver.getMediaFileInfo(data);
        // Returns false with DataManager untouched when the intent yields no file info or an empty
        // value.
        if (fileInfo == null || TextUtils.isEmpty(fileInfo.getValue())) {
            return false;
        }
        DataManager.getInstance(sourceType).reset();
        CropActivity.startWithImage(context, getRequestCode(), fileInfo.getKey(), fileInfo.getValue(), sourceType);
        return true;
    }

    @Override
    public int getRequestCode() {
        return 106;
    }

    @Override
    public int getTipsResId() {
        return R.string.question_tips;
    }
}
