package com.vivo.aisdk.ir.result;

import android.text.TextUtils;

import com.vivo.aisdk.http.convert.JsonConverter;
import com.vivo.aisdk.ocr.CompressInfo;
import com.vivo.aisdk.support.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ExpAreaParser extends JsonConverter {
    private CompressInfo viewport;

    /**
     * The viewport's compressed and original sizes map server coordinates back onto the caller's
     * image.
     */
    public ExpAreaParser(CompressInfo compressInfo) {
        this.viewport = compressInfo;
    }

    @Override
    protected final Object parseData(JSONObject jSONObject) throws JSONException {
        JSONObject jSONObject2 = new JSONObject();
        String optString = jSONObject.optString("logId");
        // logId is copied only when it is present and non-empty.
        if (!TextUtils.isEmpty(optString)) {
            jSONObject2.put("logId", optString);
        }
        JSONObject optJSONObject = jSONObject.optJSONObject("data");
        if (optJSONObject == null) {
            Logger.info("server return null");
            jSONObject2.put("data", new JSONObject());
        } else {
            JSONArray optJSONArray = optJSONObject.optJSONArray("expAreas");
            if (optJSONArray != null) {
                int i = 0;
                while (true) {
                    if (i >= optJSONArray.length()) {
                        break;
                    }
                    // An element that is not an object throws JSONException out of parseData.
                    JSONObject jSONObject3 = optJSONArray.getJSONObject(i);
                    JSONArray optJSONArray2 = jSONObject3.optJSONArray("coordinate");
                    if (optJSONArray2 != null) {
                        // Any coordinate array that does not hold exactly four values ends the
                        // loop, so the later areas keep server coordinates.
                        if (optJSONArray2.length() != 4) {
                            break;
                        }
                        // scale coordinates from the compressed image back to the original image
                        optJSONArray2.put(0, (optJSONArray2.getInt(0) * this.viewport.originWidth) / this.viewport.compressWidth);
                        // Each value is multiplied before dividing, so integer math truncates only
                        // once: 333 on a 500-wide compressed image of a 1000-wide original becomes
                        // 666.
                        optJSONArray2.put(1, (optJSONArray2.getInt(1) * this.viewport.originHeight) / this.viewport.compressHeight);
                        optJSONArray2.put(2, (optJSONArray2.getInt(2) * this.viewport.originWidth) / this.viewport.compressWidth);
                        optJSONArray2.put(3, (optJSONArray2.getInt(3) * this.viewport.originHeight) / this.viewport.compressHeight);
                    }
                    jSONObject3.put("coordinate", optJSONArray2);
                    optJSONArray.put(i, jSONObject3);
                    i++;
                }
            }
            // The coordinate arrays were edited in place, so data is returned with the mapped
            // coordinates.
            jSONObject2.put("data", optJSONObject);
        }
        return jSONObject2.toString();
    }
}
