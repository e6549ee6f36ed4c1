package com.vivo.aisdk.ir.result;

import com.vivo.aisdk.http.convert.JsonConverter;

import org.json.JSONObject;

/** Name card reply: "data" maps each field (person_name, cell_phone, ...) to its values. */
public final class ContactsCardParser extends JsonConverter<JSONObject> {
    @Override
    protected JSONObject parseData(JSONObject json) {
        JSONObject data = json.optJSONObject("data");
        return data == null ? new JSONObject() : data;
    }
}
