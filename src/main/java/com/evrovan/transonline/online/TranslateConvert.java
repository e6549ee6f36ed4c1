/*
 * Turns a translation response body into a TranslateBean by reading it as a string and copying
 * known JSON keys into the bean's fields.
 */
package com.evrovan.transonline.online;

import okhttp3.ResponseBody;

import org.json.JSONObject;

/**
 * 翻译转型
 */

public class TranslateConvert {
    /**
     * Returns null when reading the body throws, for example on an I/O failure, so callers must
     * check for null.
     */
    public TranslateBean convert(ResponseBody body) {
        TranslateBean translateBean = null;
        try {
            String result = body.string();
            translateBean = covertWithString(result);
        } catch (Exception e) {
        }
        return translateBean;
    }

    /**
     * Always returns a bean, never null. Absent keys become empty strings and a missing index
     * becomes 0, through optString and optLong. If the text is not valid JSON, the parse throws
     * before any setter runs, so every field keeps its default.
     */
    public TranslateBean covertWithString(String result) {
        TranslateBean translateBean = new TranslateBean();
        try {
            JSONObject jsonObject = new JSONObject(result);
            translateBean.setFrom(jsonObject.optString("from"));
            translateBean.setText(jsonObject.optString("text"));
            translateBean.setTo(jsonObject.optString("to"));
            translateBean.setErrorCode(jsonObject.optString("errorCode"));
            translateBean.setDit(jsonObject.optString("dit"));
            translateBean.setOrig_text(jsonObject.optString("orig_text"));
            translateBean.setQc_text(jsonObject.optString("qc_text"));
            translateBean.setDiff_text(jsonObject.optString("diff_text"));
            translateBean.setQc_type(jsonObject.optString("qc_type"));
            translateBean.setId(jsonObject.optString("id"));
            translateBean.setZly(jsonObject.optString("zly"));
            translateBean.setMd5(jsonObject.optString("md5"));
            translateBean.setIndex(jsonObject.optLong("index"));
            translateBean.setSource(jsonObject.optString("source"));

        } catch (Exception e) {
        }
        return translateBean;
    }
}
