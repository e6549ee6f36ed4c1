/*
 * Rescales the expression-area rectangles in a server JSON reply from compressed-image pixels back
 * to original-image pixels, then returns the whole reply as a JSON string. parseData copies logId
 * only when it is non-empty and passes the data object through, rewriting each four-number
 * "coordinate" array in place with the CompressInfo given to the constructor. When data is
 * missing, an empty data object takes its place.
 */
package com.vivo.aisdk.ir.result;

import android.text.TextUtils;

import com.vivo.aisdk.http.convert.JsonConverter;
import com.vivo.aisdk.ocr.CompressInfo;
import com.vivo.aisdk.support.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ExpAreaParser extends JsonConverter {
    /**
     * Supplies the origin and compressed sizes used for scaling; compressWidth and compressHeight
     * must be nonzero, or the integer division throws ArithmeticException.
     */
    private CompressInfo viewport;

    public ExpAreaParser(CompressInfo compressInfo) {
        this.viewport = compressInfo;
    }

    @Override
    protected final Object parseData(JSONObject json) throws JSONException {
        JSONObject result = new JSONObject();
        String logId = json.optString("logId");
        if (!TextUtils.isEmpty(logId)) {
            result.put("logId", logId);
        }
        JSONObject data = json.optJSONObject("data");
        if (data == null) {
            Logger.info("server return null");
            result.put("data", new JSONObject());
        } else {
            JSONArray expAreas = data.optJSONArray("expAreas");
            if (expAreas != null) {
                int i = 0;
                while (true) {
                    if (i >= expAreas.length()) {
                        break;
                    }
                    JSONObject expArea = expAreas.getJSONObject(i);
                    JSONArray coordinate = expArea.optJSONArray("coordinate");
                    if (coordinate != null) {
                        // A coordinate array whose length is not 4 ends the loop, so that entry
                        // and every later entry keep their unscaled values.
                        if (coordinate.length() != 4) {
                            break;
                        }
                        // scale coordinates from the compressed image back to the original image
                        coordinate.put(0, (coordinate.getInt(0) * this.viewport.originWidth) / this.viewport.compressWidth);
                        coordinate.put(1, (coordinate.getInt(1) * this.viewport.originHeight) / this.viewport.compressHeight);
                        coordinate.put(2, (coordinate.getInt(2) * this.viewport.originWidth) / this.viewport.compressWidth);
                        coordinate.put(3, (coordinate.getInt(3) * this.viewport.originHeight) / this.viewport.compressHeight);
                    }
                    expArea.put("coordinate", coordinate);
                    expAreas.put(i, expArea);
                    i++;
                }
            }
            result.put("data", data);
        }
        return result.toString();
    }
}
