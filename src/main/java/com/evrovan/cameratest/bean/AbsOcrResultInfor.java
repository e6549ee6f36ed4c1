/*
 * Base for a recognized text line holding its source text, its translation and the translation
 * type, with subclasses supplying the line's pixel size. getContent never returns null, and
 * isTranslateValid reports whether a non-empty translation differs from the text.
 */
package com.evrovan.cameratest.bean;

import android.text.TextUtils;

/**
 * 结果类基类.
 */

public abstract class AbsOcrResultInfor{
    public String content;
    // 译文.
    protected String translateText = "";

    // 文字翻译的类型.
    protected int translateType = -1;

    public String getContent() {
        return content == null ? "" : content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getTranslateText() {
        return translateText;
    }

    public void setTranslateText(String translateText) {
        this.translateText = translateText;
    }

    public void setTranslateType(int translateType) {
        this.translateType = translateType;
    }

    public int getTranslateType() {
        return translateType;
    }

    public boolean isTranslateValid() {
        boolean isValid = !TextUtils.isEmpty(this.content) && !TextUtils.isEmpty(this.translateText) && !this.content.equals(this.translateText);
        //去掉行尾可能会存在的换行符.
        if (isValid && this.content.endsWith("\n")) {
            // Strips one trailing newline from content itself, so the call changes the object; for
            // content "Hi\n" and translation "Hi" the first test passes, but after stripping the
            // two match and false is returned.
            this.content = this.content.substring(0, this.content.length() - 1);
            return !this.content.equals(this.translateText);
        }
        return isValid;
    }

    /**
     * 一行内容的高.
     *
     * @return
     */
    public abstract int getBitmapHeight();

    /**
     * 一行内容的宽.
     *
     * @return
     */
    public abstract int getBitmapWidth();
}
