package com.vivo.aisdk.ir.result;

import com.vivo.aisdk.http.convert.JsonConverter;
import com.vivo.aisdk.ocr.ProductResult;
import com.vivo.aisdk.ocr.RecommendBean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/** Picture analysis reply: "data" is the array of result cards, each with its "typeId". */
public class PicAnalysisResultParser extends JsonConverter<ProductResult> {
    @Override
    protected final ProductResult parseData(JSONObject json) throws JSONException {
        JSONArray data = json.optJSONArray("data");
        List<RecommendBean> beans = new ArrayList<>();
        for (int i = 0; data != null && i < data.length(); i++) {
            beans.add(new RecommendBean(data.getJSONObject(i)));
        }
        return new ProductResult(beans);
    }
}
