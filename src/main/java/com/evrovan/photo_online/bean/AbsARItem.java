/*
 * Shared base state for line items and groups: original and translated texts, an optional matrix,
 * a translate type where -1 means unset, and a text height starting at 40.
 */
package com.evrovan.photo_online.bean;

import android.graphics.Matrix;
import android.text.TextUtils;

public abstract class AbsARItem implements ARFrameContainer{
    protected final int DEFAULT_TEXT_SIZE = 40;
    protected String originalText;
    protected String translateText = "";
    protected Matrix matrix;
    protected int translateType = -1;
    protected int textHeight = DEFAULT_TEXT_SIZE;
    public void setMatrix(Matrix matrix) {
        this.matrix = matrix;
    }

    public String getOriginalText() {
        // A missing original text reads as empty.
        return null == originalText ? "" : originalText;
    }

    public void setOriginalText(String originalText) {
        this.originalText = originalText;
    }

    public String getTranslateText() {
        return translateText;
    }

    public void setTranslateText(String translateText) {
        this.translateText = translateText;
    }

    public abstract int getTextColor() ;
    public void setTranslateType(int translateType) {
        this.translateType = translateType;
    }
    public int getTranslateType() {
        return translateType;
    }

    /**
     * Valid when both texts are non-empty and differ. If they differ only by a trailing newline on
     * the original, that newline is removed from the field and the result becomes false, so "Hi\n"
     * against "Hi" leaves originalText as "Hi".
     */
    public boolean isTranslateValid() {
        if(!TextUtils.isEmpty(originalText)&& !TextUtils.isEmpty(translateText)){
            boolean translateValid = !originalText.equals(translateText);
            if (translateValid && originalText.endsWith("\n")){
                originalText = originalText.substring(0,originalText.length()-1);
                translateValid = !originalText.equals(translateText);
            }
            return translateValid;
        }
        return false ;
    }
}
