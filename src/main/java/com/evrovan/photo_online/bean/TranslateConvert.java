/*
 * Maps a translation service's JSON reply onto a TranslateBean. convert reads an okhttp
 * ResponseBody as a string and hands it to covertWithString, which copies each key with optString
 * or optLong.
 */
package com.evrovan.photo_online.bean;

import okhttp3.ResponseBody;

import org.json.JSONObject;

public class TranslateConvert {

    /**
     * Returns null if reading the body throws. ResponseBody.string() consumes the body, so the
     * same response cannot be read again afterwards.
     */
    public TranslateBean convert(ResponseBody response) {
        try {
            String string = response.string();
            return covertWithString(string);
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * Never returns null. On invalid JSON the fresh bean comes back with dit as "" and the other
     * fields unset.
     */
    public TranslateBean covertWithString(String string) {
        TranslateBean translateBean = new TranslateBean();
        try {
            JSONObject jsonObject = new JSONObject(string);
            translateBean.setFrom(jsonObject.optString("from"));
            translateBean.setText(jsonObject.optString("text"));
            translateBean.setTo(jsonObject.optString("to"));
            translateBean.setErrorCode(jsonObject.optString("errorCode"));
            translateBean.setDit(jsonObject.optString("dit"));
            translateBean.setOrig_text(jsonObject.optString("orig_text"));
            // Because optString is used, a JSON object or array under qc_text or diff_text is
            // stored as its string form, not as a structure.
            translateBean.setQc_text(jsonObject.optString("qc_text"));
            translateBean.setDiff_text(jsonObject.optString("diff_text"));
            translateBean.setQc_type(jsonObject.optString("qc_type"));
            translateBean.setId(jsonObject.optString("id"));
            translateBean.setZly(jsonObject.optString("zly"));
            translateBean.setMd5(jsonObject.optString("md5"));
            translateBean.setIndex(jsonObject.optLong("index"));
            translateBean.setSource(jsonObject.optString("source"));
            return translateBean;
        } catch (Exception e) {
        }
        return translateBean;
    }
}
