package com.vivo.aisdk.nmt.parse;

import com.vivo.aisdk.http.convert.MultiPartConverter;
import com.vivo.aisdk.nmt.bean.ImgTranResult;
import com.vivo.aisdk.support.Logger;

import java.util.Map;
import java.util.Set;

public final class ImageResultParser extends MultiPartConverter {
    @Override
    protected final Object parseData(Map map) {
        // A null map yields null rather than an empty ImgTranResult.
        if (map == null) {
            return null;
        }
        ImgTranResult imgTranResult = new ImgTranResult();
        for (String obj : (Set<String>) map.keySet()) {
            // Null keys are skipped because switching on a null String throws
            // NullPointerException.
            if (obj != null) {
                switch (obj) {
                    case "code":
                        // Text parts are cast directly, so a non-String value throws
                        // ClassCastException.
                        imgTranResult.code = (String) map.get(obj);
                        break;
                    case "requestId":
                        imgTranResult.requestId = (String) map.get(obj);
                        Logger.info("requestId == " + imgTranResult.requestId);
                        break;
                    case "img": {
                        Object obj2 = map.get(obj);
                        // Image parts are kept only as byte arrays; any other type leaves the
                        // field unset.
                        if (obj2 instanceof byte[]) {
                            imgTranResult.img = (byte[]) obj2;
                        }
                        break;
                    }
                    case "imgOverlay": {
                        Object obj3 = map.get(obj);
                        if (obj3 instanceof byte[]) {
                            imgTranResult.imgOverlay = (byte[]) obj3;
                        }
                        break;
                    }
                    case "text":
                        imgTranResult.textJson = (String) map.get(obj);
                        break;
                    default:
                        // Unknown keys are logged and dropped.
                        Logger.info("Response key is " + obj + " value = " + map.get(obj));
                        break;
                }
            }
        }
        return imgTranResult;
    }
}
