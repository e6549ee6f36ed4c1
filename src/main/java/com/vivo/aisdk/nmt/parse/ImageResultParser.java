/*
 * Turns a multipart response map into an ImgTranResult. The keys code, requestId and text are
 * copied as strings, img and imgOverlay are copied only when they hold byte arrays, and any other
 * key is only logged. A null map gives null, and null keys are skipped.
 */
package com.vivo.aisdk.nmt.parse;

import com.vivo.aisdk.http.convert.MultiPartConverter;
import com.vivo.aisdk.nmt.bean.ImgTranResult;
import com.vivo.aisdk.support.Logger;

import java.util.Map;
import java.util.Set;

public final class ImageResultParser extends MultiPartConverter {
    @Override
    protected final Object parseData(Map map) {
        if (map == null) {
            return null;
        }
        ImgTranResult imgTranResult = new ImgTranResult();
        for (String key : (Set<String>) map.keySet()) {
            if (key != null) {
                switch (key) {
                    case "code":
                        // The direct cast throws ClassCastException if the value is not a String,
                        // and the same holds for requestId and text.
                        imgTranResult.code = (String) map.get(key);
                        break;
                    case "requestId":
                        imgTranResult.requestId = (String) map.get(key);
                        Logger.info("requestId == " + imgTranResult.requestId);
                        break;
                    case "img": {
                        Object value = map.get(key);
                        // A value that is not a byte array is dropped silently, and img keeps its
                        // default value.
                        if (value instanceof byte[]) {
                            imgTranResult.img = (byte[]) value;
                        }
                        break;
                    }
                    case "imgOverlay": {
                        Object value = map.get(key);
                        if (value instanceof byte[]) {
                            imgTranResult.imgOverlay = (byte[]) value;
                        }
                        break;
                    }
                    case "text":
                        imgTranResult.textJson = (String) map.get(key);
                        break;
                    default:
                        Logger.info("Response key is " + key + " value = " + map.get(key));
                        break;
                }
            }
        }
        return imgTranResult;
    }
}
