/*
 * Builds encrypted express-tracking query URLs from a mail number and device details, and fetches
 * them asynchronously with OkHttp. requestExpress accepts the null that buildQueryUrl returns on a
 * failed build and turns it into a callback instead of a request. Responses are decrypted through
 * AppUtils, parsed by Gson into an ExpressBean and reported to the ScanCallback2 on OkHttp's
 * background callback thread.
 */
package com.vivo.scanner.scanqr.express;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.vivo.scanner.scanqr.QRCodeUtils;
import com.vivo.scanner.scanqr.ScanCallback2;
import com.vivo.scanner.util.AppUtils;
import com.vivo.scanner.util.Logger;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 网络请求的类
 */
public class NetworkHelper {

    /**
     * Replaced with a new client on every requestExpress call; only the latest one is kept.
     */
    private OkHttpClient httpClient;
    private Context context;

    public NetworkHelper(Context context) {
        // Keeps the application context, which outlives any Activity passed in; it is later used
        // for the device ID, the version code and response decryption.
        this.context = context.getApplicationContext();
        // Security SDK setup runs here, so it precedes every encryptUrl and decryptResponse call
        // made through this instance.
        AppUtils.initSecuritySdk();
    }

    /**
     * 根据url网络请求
     */
    public void requestExpress(final URL url, final int type, final String mailNo,
            final ScanCallback2 callback) {
        Logger.debug("NetworkHelper", "requestFromService");
        // Input is rejected before any network work: an empty mail number or a null URL reports
        // onStart and returns without sending a request.
        if (TextUtils.isEmpty(mailNo)) {
            Logger.debug("NetworkHelper", "perform network request, but keyword is empty");
            callback.onStart();
            return;
        }
        if (url == null) {
            Logger.debug("NetworkHelper", "buildUrl fail!");
            callback.onStart();
            return;
        }
        Logger.debug("NetworkHelper", " url.toString()  " + url.toString());
        // The encrypted URL is passed through QRCodeUtils.serverUrl before being sent as a plain
        // GET.
        final Request request = new Request.Builder().url(QRCodeUtils.serverUrl(url.toString())).get().build();

        // Both connect and read time out after 15 seconds, after which OkHttp reports onFailure.
        httpClient = new OkHttpClient.Builder().connectTimeout(15000L, TimeUnit.MILLISECONDS)
                .readTimeout(15000L, TimeUnit.MILLISECONDS)
                .build();
        // 异步请求
        httpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Logger.debug("NetworkHelper", "onFailure" + e);
                // Network failures, HTTP errors and unparseable bodies all report through
                // onRequestCreated with the call; only a parsed bean reaches onData.
                callback.onRequestCreated(call);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful() && response.body() != null) {
                    // string() reads the whole body and closes it, so this path needs no explicit
                    // close.
                    String result = response.body().string();
                    // Only type 1 is parsed; for any other type the body is read and no callback
                    // is made.
                    if (type == 1) {
                        ExpressBean bean = parseExpressBean(result);
                        if (bean == null) {
                            callback.onRequestCreated(call);
                        } else {
                            callback.onData(bean);
                        }
                    }
                } else {
                    if (response.body() != null) {
                        // Closing the unread body releases the connection before the failure
                        // callback.
                        response.body().close();
                    }
                    callback.onRequestCreated(call);
                }

            }
        });

    }

    /**
     * 解析返回结果
     */
    private ExpressBean parseExpressBean(String result) {
        // The raw body is decrypted first; malformed JSON from Gson is caught and returned as
        // null, which requestExpress reports as a failure.
        String realresult = AppUtils.decryptResponse(context, result);
        Logger.debug("NetworkHelper", "realresult:" + realresult);
        ExpressBean data = null;
        try {
            data = new Gson().fromJson(realresult, ExpressBean.class);
        } catch (JsonSyntaxException e) {
            Logger.debug("NetworkHelper", "parse data exception");
            data = null;
        }

        return data;
    }

    /**
     * 生成 url
     */
    public URL buildQueryUrl(String baseUrl, String mailNo) {
        // 返回deviceid
        String vaid = AppUtils.getDeviceId(context);
        // 返回requestid
        String requestId = UUID.randomUUID().toString();
        // 返回设备型号
        String model = AppUtils.getDeviceModel();
        // 返回app versioncode
        int appVersion = AppUtils.getAppVersionCode(context);
        // 返回deviceModel
        String deviceModel = AppUtils.getProductVersion();


        // When no device ID is available the vaid parameter is left out entirely instead of sent
        // empty; e.g. an empty vaid gives only mailNo, requestID, model, appVersion and
        // deviceModel. The request ID is a fresh random UUID, so two builds for the same mail
        // number differ.
        String url = TextUtils.isEmpty(vaid) ?
                String.format(Locale.getDefault(),
                        "%s?mailNo=%s&requestID=%s&model=%s&&appVersion=%d&deviceModel=%s", baseUrl, mailNo,
                        requestId, model, appVersion, deviceModel)
                : String.format(Locale.getDefault(),
                        "%s?mailNo=%s&vaid=%s&requestID=%s&model=%s&&appVersion=%d&deviceModel=%s", baseUrl, mailNo,
                        vaid, requestId, model, appVersion, deviceModel);

        //加密url
        String encryptUrl = AppUtils.encryptUrl(context, url);

        try {
            // The whole query string is encrypted and the result must still parse as a URL;
            // otherwise null is returned, which requestExpress treats as a failed build.
            return new URL(encryptUrl);
        } catch (MalformedURLException ex) {
            Logger.error("NetworkHelper", "create URL exception!");
            return null;
        }
    }
}
