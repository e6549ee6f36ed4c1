/*
 * Runs a converter over an OkHttp response and reports the outcome to a ResultCallback. The
 * converted value goes to onSuccess, and each failure type maps to an error number. Both the
 * converter and the callback are fixed at construction.
 */
package com.vivo.aisdk.http.convert;

import com.vivo.aisdk.base.ResultCallback;
import com.vivo.aisdk.exception.AISdkInnerException;
import com.vivo.aisdk.exception.IllegalUseException;
import com.vivo.aisdk.exception.ServerErrorException;
import com.vivo.aisdk.support.Logger;

import java.io.IOException;

import okhttp3.Response;

public final class ResponseDispatcher<T> {

    private final ResultCallback callback;

    private final ResponseConverter<T> converter;

    public ResponseDispatcher(ResponseConverter<T> converter, ResultCallback callback) {
        if (callback == null) {
            throw new IllegalUseException("converter and callback should not be null!");
        }
        this.converter = converter;
        this.callback = callback;
    }

    public final ResultCallback getCallback() {
        return callback;
    }

    public final void dispatch(final Response response) {
        // IOException and ServerErrorException map to 500, IllegalUseException to 300, and
        // AISdkInnerException or anything else to 400. An exception thrown inside onSuccess is
        // caught here too and reported through onError.
        try {
            T result = converter.convert(response); // 数据转换
            callback.onSuccess(result);    // 数据回调

        } catch (IOException | ServerErrorException ex) {
            Logger.info("Sever error " + ex);
            callback.onError(500);

        } catch (IllegalUseException illegle) {
            Logger.info(illegle.getMessage());
            callback.onError(300);

        } catch (AISdkInnerException ex) {
            Logger.info("AI sdk error " + ex);
            callback.onError(400);

        } catch (Exception e) {
            Logger.info("AI sdk un-excepted error " + e);
            callback.onError(400);
        }

    }
}
