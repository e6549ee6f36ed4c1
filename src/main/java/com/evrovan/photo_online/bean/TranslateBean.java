/*
 * A getter/setter holder for one translation reply, filled key by key by TranslateConvert. Most
 * fields are strings. qc_text and diff_text are typed Object but receive strings from that
 * converter, and index is a long that defaults to 0 when the key is absent.
 */
package com.evrovan.photo_online.bean;

public class TranslateBean {
    /**
     * This is the only field that starts non-null. Before setDit runs, getTranslatedText returns
     * "", while the other string getters return null.
     */
    private String dit = "";
    private String from;
    private String text;
    private String to;
    private String errorCode;
    private String orig_text;
    private Object qc_text;
    private Object diff_text;
    private String qc_type;
    private String id;
    private String zly;
    private String md5;
    private long index;
    private String source;

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getTo() {
        return to;
    }

    public void setTo(String to) {
        this.to = to;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }

    /**
     * Reads the dit field. No getDit exists, so this is the only way to read the value stored by
     * setDit.
     */
    public String getTranslatedText() {
        return dit;
    }

    public void setDit(String dit) {
        this.dit = dit;
    }

    public String getOrig_text() {
        return orig_text;
    }

    public void setOrig_text(String orig_text) {
        this.orig_text = orig_text;
    }

    /**
     * Declared as Object, so callers must cast or call toString. When filled by TranslateConvert
     * the value is always a String.
     */
    public Object getQc_text() {
        return qc_text;
    }

    public void setQc_text(Object qc_text) {
        this.qc_text = qc_text;
    }

    public Object getDiff_text() {
        return diff_text;
    }

    public void setDiff_text(Object diff_text) {
        this.diff_text = diff_text;
    }

    public String getQc_type() {
        return qc_type;
    }

    public void setQc_type(String qc_type) {
        this.qc_type = qc_type;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getZly() {
        return zly;
    }

    public void setZly(String zly) {
        this.zly = zly;
    }

    public String getMd5() {
        return md5;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    /**
     * When the value comes from TranslateConvert, optLong has already mapped a missing or
     * non-numeric "index" to 0.
     */
    public long getIndex() {
        return index;
    }

    public void setIndex(long index) {
        this.index = index;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }
}
