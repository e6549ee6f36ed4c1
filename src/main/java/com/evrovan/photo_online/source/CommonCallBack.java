package com.evrovan.photo_online.source;

import android.support.annotation.Nullable;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public abstract class CommonCallBack implements Callback {

    @Override
    public final void onFailure(Call call, IOException ioe) {
        onFail(null, call, ioe);
    }

    @Override
    public final void onResponse(Call call, Response response) throws IOException {
        //网络访问成功
        if (response.isSuccessful()) {
            onSuccess(call, response.body().string());
        } else {
            // Non-success responses reach onFail with a null IOException; the body is closed after it.
            try {
                onFail(response, call, null);
            } finally {
                response.close();
            }
        }
    }

    /**
     * 访问成功时
     *
     * @param call
     * @param response
     */
    public abstract void onSuccess(Call call, String response);


    /**
     * 访问失败时
     *
     * @param call
     * @param response
     * @param ioe
     */
    public abstract void onFail(@Nullable Response response, Call call, @Nullable IOException ioe);
}
