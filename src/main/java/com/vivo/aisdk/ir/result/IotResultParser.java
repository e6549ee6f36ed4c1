package com.vivo.aisdk.ir.result;

import com.vivo.aisdk.http.convert.JsonConverter;

import org.json.JSONException;
import org.json.JSONObject;

/** IoT device recognition reply: the "data" object, with the id of the request it answers. */
public final class IotResultParser extends JsonConverter<JSONObject> {
    private final String requestId;

    public IotResultParser(String requestId) {
        this.requestId = requestId;
    }

    @Override
    protected JSONObject parseData(JSONObject json) throws JSONException {
        JSONObject data = json.optJSONObject("data");
        return (data == null ? new JSONObject() : data).put("requestId", requestId);
    }
}
