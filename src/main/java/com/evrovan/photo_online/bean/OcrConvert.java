/*
 * Parses the JSON text of an OCR reply into an OcrBean: first the top-level fields, then each
 * entry of the "result" array as a ResultBean, with its optional "frame" array copied as a list of
 * strings. Absent keys fall back to the opt defaults of org.json, which are an empty string or 0.
 * Invalid JSON is caught and logged, and the bean is returned as far as it was filled.
 */
package com.evrovan.photo_online.bean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OcrConvert {

    /**
     * Never returns null for parse errors. If the text is not JSON, the JSONObject constructor
     * throws before any setter runs, so an empty OcrBean comes back.
     */
    public OcrBean convert(String text) {

        OcrBean ocrBean = new OcrBean();
        try {
            JSONObject jsonObject = new JSONObject(text);
            ocrBean.setLang(jsonObject.optString("lang"));
            ocrBean.setOcr_time(jsonObject.optString("ocr_time"));
            // optInt gives 0 when "direction" is missing or not numeric. The same holds for
            // "success" and "text_height".
            ocrBean.setDirection(jsonObject.optInt("direction"));
            ocrBean.setSuccess(jsonObject.optInt("success"));
            JSONArray resultArray = jsonObject.optJSONArray("result");
            // When there is no "result" array, setResult is never called and the bean keeps its
            // default result value.
            if (resultArray != null) {
                List<OcrBean.ResultBean> resultList = new ArrayList<>();
                for (int i = 0; i < resultArray.length(); i++) {
                    OcrBean.ResultBean resultBean = new OcrBean.ResultBean();
                    JSONObject result = resultArray.optJSONObject(i);
                    resultBean.setContent(result.optString("content"));
                    JSONArray frameArray = result.optJSONArray("frame");
                    resultBean.setTextcolor(result.optString("textcolor"));
                    resultBean.setProb(result.optString("prob"));
                    resultBean.setBackground(result.optString("background"));
                    resultBean.setTextHeight(result.optInt("text_height"));
                    if (frameArray != null) {
                        // The list is sized for four entries but grows if the array is longer.
                        // optString turns numeric frame entries into their text form, so [10,20]
                        // becomes "10","20".
                        List<String> frame = new ArrayList<>(4);
                        for (int j = 0; j < frameArray.length(); j++) {
                            frame.add(frameArray.optString(j));
                        }
                        resultBean.setFrame(frame);
                    }
                    resultList.add(resultBean);
                }
                ocrBean.setResult(resultList);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return ocrBean;
    }
}
