package com.evrovan.photo_online.bean;

/** One recognised text item of a photo with its translation. */
public class WordBean {
    private String originalText;
    private String translateText;

    public String getOriginalText() {
        return originalText;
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
}
