package com.evrovan.onlinebase.net;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * The one OkHttp client of the online engines. Every request goes out through here; when the
 * setting scanner.server is set, its scheme, host and port replace those of the request's URL
 * (path and query kept).
 */
public class HttpClient {
    private static final String SERVER_SETTING = "scanner.server";
    private static volatile HttpClient sInstance;
    private final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS).readTimeout(30, TimeUnit.SECONDS).build();

    private HttpClient() {
    }

    public static HttpClient getInstance() {
        if (sInstance == null) {
            synchronized (HttpClient.class) {
                if (sInstance == null) {
                    sInstance = new HttpClient();
                }
            }
        }
        return sInstance;
    }

    public Response newCallSync(Request request) throws IOException {
        return client.newCall(redirect(request)).execute();
    }

    public void newCallAsync(Request request, Callback callback) {
        client.newCall(redirect(request)).enqueue(callback);
    }

    /** Cancels the queued and running calls whose tag equals the given one. */
    public void cancelRequest(String tag) {
        for (Call call : client.dispatcher().queuedCalls()) {
            if (tag != null && tag.equals(call.request().tag())) {
                call.cancel();
            }
        }
        for (Call call : client.dispatcher().runningCalls()) {
            if (tag != null && tag.equals(call.request().tag())) {
                call.cancel();
            }
        }
    }

    private static Request redirect(Request request) {
        HttpUrl server = HttpUrl.parse(System.getProperty(SERVER_SETTING, ""));
        if (server == null) {
            return request;
        }
        HttpUrl url = request.url().newBuilder()
                .scheme(server.scheme()).host(server.host()).port(server.port()).build();
        return request.newBuilder().url(url).build();
    }
}
