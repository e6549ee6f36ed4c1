/*
 * Sends online translation requests over HTTP: text translation, image translation by file upload,
 * suggestions and language detection. Each entry point checks the network first and reports 302
 * when it is down, reads the request's params by position, adds the common parameters, and
 * enqueues an asynchronous request whose ResponseDispatcher hands the parsed reply to the same
 * Request2. The text calls use FormRequestBuilder with a parameter map, while the image call
 * builds its query string by hand and uploads the file with FileRequestBuilder.
 */
package com.vivo.aisdk.nmt.impl;

import com.vivo.aisdk.base.request.Request2;
import com.vivo.aisdk.support.AuthUtils;
import com.vivo.aisdk.support.ConvertUtils;
import com.vivo.aisdk.support.Logger;
import com.vivo.aisdk.support.ParamUtils;
import com.vivo.aisdk.http.builder.FileRequestBuilder;
import com.vivo.aisdk.http.builder.FormRequestBuilder;
import com.vivo.aisdk.http.convert.ResponseDispatcher;
import com.vivo.aisdk.nmt.lifecycle.RequestHandler;
import com.vivo.aisdk.nmt.parse.ImageResultParser;
import com.vivo.aisdk.nmt.parse.TextResultParser;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class OnlineNmt implements RequestHandler {
    private static volatile OnlineNmt instance;

    private OnlineNmt() {
    }

    public static OnlineNmt getInstance() {
        if (instance == null) {
            synchronized (OnlineNmt.class) {
                if (instance == null) {
                    instance = new OnlineNmt();
                }
            }
        }
        return instance;
    }

    @Override
    public final void execute(final Request2 request) {
        Logger.verbose("onlineNmt translate");
        if (!ConvertUtils.isNetworkAvailable()) {
            Logger.debug("network unavailable!, plz check your network!");
            request.onError(302);
            return;
        }
        // Slots are text, source language and target language; any that cannot be filled stay null
        // and are still put into the map as null.
        String[] raw = new String[3];
        Object[] params = request.getParams();
        if (params != null && params.length > 1) {
            if (params[0] != null && params[0] instanceof String) {
                raw[0] = ((String) params[0]);
            }
            if ((params[1] != null && params[1] instanceof Integer)) {
                // The type string is split on "2" into source and target, so a value "a2b" yields
                // "a" and "b"; "unknown", a string with no "2" or one with more than one "2"
                // leaves both languages null.
                String str = ConvertUtils.getTranslateType((Integer) params[1]);
                String[] st;
                if ("unknown".equals(str) || (st = str.split("2")).length != 2) {
                    st = null;
                }

                if (st != null && st.length == 2) {
                    raw[1] = st[0];
                    raw[2] = st[1];
                }
            }

        }


        Map<String, String> extra = new HashMap<>();
        ParamUtils.addCommonParams(extra);

        // ParamUtils.encode is applied to the text only; from and to go in as they are.
        extra.put("text", ParamUtils.encode(raw[0]));
        extra.put("from", raw[1]);
        extra.put("to", raw[2]);


        // Runs asynchronously; the request's timeout applies to both connect and read, and
        // TextResultParser output reaches the request through ResponseDispatcher.
        new FormRequestBuilder()
                .setUrl(ConvertUtils.getServerUrl() + "/translation/query")
                .setQueryParams(extra).setTag("translate")
                .setConnectTimeout(request.getTimeout()).setReadTimeout(request.getTimeout())
                .enqueue(new ResponseDispatcher(new TextResultParser(), request));

    }

    /**
     * Unlike execute, params may have any length here: the file path, the image translation type
     * and an optional Map of extra query parameters are each read only when present and of the
     * right type.
     */
    @Override
    public final void encode(final Request2 request) throws UnsupportedEncodingException {
        Logger.verbose("online nmt translateImg start");
        if (!ConvertUtils.isNetworkAvailable()) {
            Logger.debug("network unavailable!, plz check your network!");
            request.onError(302);
            return;
        }
        Object[] params = request.getParams();
        String[] raw = new String[3];
        Map<String, String> extraParams = null;
        if (params != null) {
            if (params.length > 0 && params[0] != null && params[0] instanceof String) {
                raw[0] = (String) params[0];
            }

            if (params.length > 1 && (params[1] != null && params[1] instanceof Integer)) {

                String str = ConvertUtils.getImgTranslateType((Integer) params[1]);
                String[] st;

                if ("unknown".equals(str) || (st = str.split("2")).length != 2) {
                    st = null;
                }

                if (st != null && st.length == 2) {
                    raw[1] = st[0];
                    raw[2] = st[1];
                }
            }
            if (params.length > 2 && params[2] != null && (params[2] instanceof Map)) {
                // Unchecked cast: the map's keys and values are taken to be Strings when appended
                // to the query.
                extraParams = (Map<String, String>) params[2];
            }
        }

        // A missing path and a path to no existing file both report 300 before any network work.
        if (raw[0] == null) {
            request.onError(300);
            return;
        }

        File file = new File(raw[0]);
        if (!file.exists()) {
            request.onError(300);
            return;
        }


        // Values are appended without URL encoding except the token, and a null from or to is
        // appended as the text "null" by StringBuilder.
        StringBuilder param = new StringBuilder();
        param.append("?");
        ParamUtils.appendCommonParams(param);

        // The token is derived from the file by AuthUtils and URL-encoded as UTF-8 below, which is
        // where UnsupportedEncodingException can arise.
        String token = AuthUtils.getFileToken(file);

        param.append("&")
                .append("from")
                .append("=")
                .append(raw[1])
                .append("&")
                .append("to")
                .append("=")
                .append(raw[2])
                .append("&")
                .append("requestId")
                .append("=")
                .append(request.getRequestId());

        // Extra parameters land between requestId and token, so token is appended last.
        ParamUtils.appendParams(extraParams, param);

        param.append("&")
                .append("token")
                .append("=")
                .append(URLEncoder.encode(token, "utf-8"));


        String targetURL = ConvertUtils.getServerUrl()
                + "/fy/img" + param.toString();

        new FileRequestBuilder()
                .setFile(file).setUrl(targetURL).setTag("translateImg")
                .setConnectTimeout(request.getTimeout()).setReadTimeout(request.getTimeout())
                .enqueue(new ResponseDispatcher(new ImageResultParser(), request));

    }

    /**
     * Sends the text with optional extra form parameters to the suggestion endpoint; a
     * caller-supplied Map is modified in place, gaining text and the common parameters.
     */
    @Override
    public final void start(final Request2 request) {
        Logger.verbose("onlineNmt suggest");
        if (!ConvertUtils.isNetworkAvailable()) {
            Logger.debug("network unavailable!, plz check your network!");
            request.onError(302);
            return;
        }
        Object[] params = request.getParams();
        Map<String, String> camMap = null;
        String cam = null;
        if (params != null) {
            if (params.length > 0 && params[0] != null && params[0] instanceof String) {
                cam = (String) params[0];
            }
            if (params.length > 1 && params[1] != null && params[1] instanceof Map) {
                camMap = (Map<String, String>) params[1];
            }
        }

        if (camMap == null) {
            camMap = new HashMap<>();
        }

        camMap.put("text", ParamUtils.encode(cam));
        ParamUtils.addCommonParams(camMap);


        new FormRequestBuilder()
                .setUrl(ConvertUtils.getServerUrl() + "/fy/suggest")
                .setQueryParams(camMap).setTag("suggest")
                .setConnectTimeout(request.getTimeout()).setReadTimeout(request.getTimeout())
                .enqueue(new ResponseDispatcher(new TextResultParser(), request));


    }

    /**
     * Same parameter handling as start, but sends to the language-detection endpoint with tag
     * langDetect; the caller's Map is likewise modified.
     */
    @Override
    public final void finish(final Request2 request) {
        Logger.verbose("onlineNmt suggest");
        if (!ConvertUtils.isNetworkAvailable()) {
            Logger.debug("network unavailable!, plz check your network!");
            request.onError(302);
            return;
        }
        Object[] params = request.getParams();
        Map<String, String> camMap = null;
        String cam = null;
        if (params != null) {
            if (params.length > 0 && params[0] != null && params[0] instanceof String) {
                cam = (String) params[0];
            }
            if (params.length > 1 && params[1] != null && params[1] instanceof Map) {
                camMap = (Map<String, String>) params[1];
            }
        }

        if (camMap == null) {
            camMap = new HashMap<>();
        }

        camMap.put("text", ParamUtils.encode(cam));
        ParamUtils.addCommonParams(camMap);


        new FormRequestBuilder()
                .setUrl(ConvertUtils.getServerUrl() + "/fy/detector")
                .setQueryParams(camMap).setTag("langDetect")
                .setConnectTimeout(request.getTimeout()).setReadTimeout(request.getTimeout())
                .enqueue(new ResponseDispatcher(new TextResultParser(), request));

    }

}
