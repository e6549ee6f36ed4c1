/*
 * Shared base of the request builders. Fluent setters collect the url, tag, params, headers,
 * timeouts and DNS host; enqueue then builds the request through the subclass's createRequest and
 * runs it asynchronously. Each call gets its own client derived from the shared HttpClient2
 * client, carrying this builder's timeouts, DNS and interceptor. Results go either to a
 * ResultCallback that receives the raw Response or to a ResponseDispatcher. The builder is mutable
 * and keeps its fields between calls, including the url rewritten by buildRequest2.
 */
package com.vivo.aisdk.http.builder;

import com.vivo.aisdk.exception.IllegalUseException;
import com.vivo.aisdk.base.ResultCallback;
import com.vivo.aisdk.http.HttpClient2;
import com.vivo.aisdk.http.client.HostDns;
import com.vivo.aisdk.http.client.HttpInterceptor;
import com.vivo.aisdk.http.convert.ResponseDispatcher;
import com.vivo.aisdk.support.Logger;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * T is the concrete subclass, so each setter returns it and a chain can still reach subclass
 * methods such as setFile.
 */
public abstract class RequestBuilder<T extends RequestBuilder> {

    /**
     * The charset makes OkHttp encode string bodies as UTF-8.
     */
    protected static final MediaType TEXT_MEDIA_TYPE = MediaType.parse("text/plain; charset=utf-8");
    protected static final MediaType JSON_MEDIA_TYPE = MediaType.parse("application/json; charset=utf-8");

    protected String url;

    protected Object tag;

    /**
     * Used as url query params by the GET builder and as form fields by the form builder; the
     * file, multipart and string builders ignore them.
     */
    protected Map<String, String> queryParams;
    protected Map<String, String> headers;

    protected MediaType mediaType;
    protected String content;

    /**
     * Timeouts are in milliseconds. Zero, the default, or a negative value keeps the shared
     * client's setting.
     */
    protected long connectTimeout;
    protected long writeTimeout;
    protected long readTimeout;

    private HostDns dns;
    private CookieJar cookieJar;

    protected abstract Request createRequest();

    @SuppressWarnings("unchecked")
    public final T setUrl(String url) {
        this.url = url;
        return (T) this;
    }

    @SuppressWarnings("unchecked")
    public final T setQueryParams(Map<String, String> queryParams) {
        this.queryParams = queryParams;
        return (T) this;
    }

    @SuppressWarnings("unchecked")
    public final T setHeaders(Map<String, String> headers) {
        this.headers = headers;
        return (T) this;
    }

    @SuppressWarnings("unchecked")
    public final T setConnectTimeout(long connectTimeout) {
        this.connectTimeout = connectTimeout;
        return (T) this;
    }

    @SuppressWarnings("unchecked")
    public final T setWriteTimeout(long writeTimeout) {
        this.writeTimeout = writeTimeout;
        return (T) this;
    }

    @SuppressWarnings("unchecked")
    public final T setReadTimeout(long readTimeout) {
        this.readTimeout = readTimeout;
        return (T) this;
    }

    @SuppressWarnings("unchecked")
    public final T setTag(Object tag) {
        this.tag = tag;
        return (T) this;
    }

    @SuppressWarnings("unchecked")
    public final T setDns(String aiBoxCloudHost) {
        dns = new HostDns(aiBoxCloudHost, (byte) 0);
        return (T) this;
    }

    /**
     * Only url is checked here; subclasses check their own content in createRequest. When the
     * setting scanner.server (a base URL) is set, it takes the place of the url's scheme, host and
     * port; path and query are kept.
     */
    private Request buildRequest2() {
        if (url == null) {
            throw new IllegalUseException("should invoke url(@NotNull) before buildRequest()");
        }
        String server = System.getProperty("scanner.server");
        HttpUrl base = server == null ? null : HttpUrl.parse(server);
        HttpUrl target = HttpUrl.parse(url);
        if (base != null && target != null) {
            // The rewritten url is stored back in the field, so later builds from this builder
            // start from it.
            url = target.newBuilder().scheme(base.scheme()).host(base.host()).port(base.port()).build().toString();
        }
        return createRequest();
    }

    /**
     * OkHttp runs these callbacks on its own worker threads. An IOException becomes error 500. The
     * Response is closed once the callback returns, so the receiver reads it within onResult. A
     * null callback is allowed.
     */
    public final void enqueue(final ResultCallback<Response> callback) {
        buildCall(buildRequest2()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e1) {
                Logger.warn("Http error"+e1);
                if (callback != null) {
                    callback.onError(500);
                }
            }

            @Override
            public void onResponse(Call call, Response response) {
                // The try/finally closes the response even when onResult throws, and also when no
                // callback was given.
                try {
                    if (callback != null) {
                        callback.onResult(response);
                    }
                } finally {
                    response.close();
                }
            }
        });
    }

    /**
     * The dispatcher must be non-null. This method does not close the response after dispatch.
     */
    public final <P> void enqueue(final ResponseDispatcher<P> dispatcher) {
        buildCall(buildRequest2()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e1) {
                Logger.info("Http error"+e1);
                e1.printStackTrace();
                // Any IOException is reported as error 500 to the dispatcher's callback, the same
                // code the other enqueue uses.
                dispatcher.getCallback().onError(500);
            }

            @Override
            public void onResponse(Call call, Response response) {
                dispatcher.dispatch(response);
            }
        });
    }

    private Call buildCall(Request request) {
        // Called for its side effect: creating the instance assigns the static client that
        // getClient returns.
        HttpClient2.getInstance();
        // newBuilder copies the shared client's settings, so the changes below affect only this
        // call's client. The connection pool and dispatcher stay shared.
        OkHttpClient.Builder clientBuilder = HttpClient2.getClient().newBuilder();

        if (connectTimeout > 0) {
            clientBuilder
                    .connectTimeout(connectTimeout, TimeUnit.MILLISECONDS);
        }

        if (writeTimeout > 0) {
            clientBuilder
                    .writeTimeout(writeTimeout, TimeUnit.MILLISECONDS);
        }

        if (readTimeout > 0) {
            clientBuilder
                    .readTimeout(readTimeout, TimeUnit.MILLISECONDS);
        }

        if (dns != null) {
            clientBuilder.dns(dns);
        }

        if (cookieJar != null) {
            clientBuilder.cookieJar(cookieJar);
        }

        // The shared client holds no interceptor, so adding it to each derived client makes it run
        // once per request.
        clientBuilder.addInterceptor(HttpInterceptor.getInstance());
        // Set again here so that a failed connection is reported through onFailure rather than
        // retried.
        clientBuilder.retryOnConnectionFailure(false);

        return clientBuilder.build().newCall(request);
    }

}
