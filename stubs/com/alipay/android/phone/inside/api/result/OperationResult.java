/*
 * Stand-in for the Alipay inside SDK: the result of an operation, a code (ScanCodeV2's value) and
 * a JSON body.
 */
package com.alipay.android.phone.inside.api.result;

import org.json.JSONException;
import org.json.JSONObject;

public class OperationResult {
    private final String codeValue;
    private final String result;

    public OperationResult(String codeValue, String result) {
        this.codeValue = codeValue;
        this.result = result;
    }

    public String getCodeValue() {
        return codeValue;
    }

    public String getResult() {
        return result;
    }

    public String toJsonString() {
        try {
            return new JSONObject().put("code", codeValue).put("result", result).toString();
        } catch (JSONException e) {
            return String.valueOf(result);
        }
    }
}
