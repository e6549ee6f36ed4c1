/*
 * Turns an HTTP response whose body is a JSON envelope into a typed result. It reads the body as
 * text and rejects the reply on a retcode of 10000 or a non-zero code. It logs any logId and
 * requestId, then hands the whole object to the subclass's parseData. Failures leave as
 * ServerErrorException, or as IllegalUseException for code 20000.
 */
package com.vivo.aisdk.http.convert;

import android.text.TextUtils;

import com.vivo.aisdk.exception.IllegalUseException;
import com.vivo.aisdk.exception.ServerErrorException;
import com.vivo.aisdk.support.Logger;

import java.io.IOException;

import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class JsonConverter<T> implements ResponseConverter<T> {

    @Override
    public final T convert(Response response) throws IOException {

        if (response == null || response.body() == null) {
            Logger.info("server response is null!");
            throw new ServerErrorException("server response null!!!");
        }

        ResponseBody body = response.body();

        if (body == null) {
            Logger.info("Http server error! plz check server!");
            throw new ServerErrorException("something wrong happened in server.");
        }

        // string() consumes the body, which OkHttp lets you read only once, so the raw text is
        // kept here for logging and for the error messages below.
        String responseResult = body.string();
        Logger.debug("onResponse : " + responseResult);

        try {
            JSONObject rspJsonObject = new JSONObject(responseResult);
            // optInt returns 0 when the key is missing or not numeric, so a reply without retcode
            // passes this check.
            int retcode = rspJsonObject.optInt("retcode");
            Logger.debug("retcode = " + retcode);
            if (retcode == 10000) {
                Logger.info("Http server error! plz check server!");
                throw new ServerErrorException("something wrong happened in server.");
            }

            // Likewise a missing "code" reads as 0 and counts as success, so {"data":{}} goes
            // straight to parseData.
            int code = rspJsonObject.optInt("code");

            String logId = rspJsonObject.optString("logId");
            if (!TextUtils.isEmpty(logId)) {
                Logger.info("logId = " + logId + ", server response code = " + code);
            } else {
                Logger.info("server response code = " + code);
            }

            String requestId = rspJsonObject.optString("requestId");
            if (!TextUtils.isEmpty(requestId)) {
                Logger.info("requestId = " + requestId + ", server response code = " + code);
            }

            // IllegalUseException here becomes onError(300) in ResponseDispatcher, while the
            // ServerErrorException for any other non-zero code becomes onError(500).
            if (code == 20000) {
                // sdk调用参数有问题
                throw new IllegalUseException("Plz check the input params " + responseResult);
            } else if (code != 0) {
                Logger.info("Http onResponse code != 0, check server! " + responseResult);
                throw new ServerErrorException("something wrong happened in server.");
            }
            return parseData(rspJsonObject);

        } catch (JSONException e) {
            // Catches malformed text, such as an HTML error page, and any JSONException thrown
            // from parseData, and rewraps both as ServerErrorException.
            Logger.info("json parse error! plz check response data and parse rule");
            e.printStackTrace();
            throw new ServerErrorException("something wrong in json data, plz check the server");
        }
    }

    /**
     * json数据解析
     *
     * @param json 解析的数据
     * @return 解析结果
     */
    protected abstract T parseData(JSONObject json) throws JSONException;
}
