package com.vivo.aisdk.ir.result;

import com.vivo.aisdk.http.convert.JsonConverter;
import com.vivo.aisdk.ocr.ProductResult;

import org.json.JSONException;
import org.json.JSONObject;

/** Picture analysis reply: "data" is the array of result cards, each with its "typeId". */
public class PicAnalysisResultParser extends JsonConverter<ProductResult> {
    @Override
    protected final ProductResult parseData(JSONObject json) throws JSONException {
        return new ProductResult(json.optJSONArray("data"));
    }
}
