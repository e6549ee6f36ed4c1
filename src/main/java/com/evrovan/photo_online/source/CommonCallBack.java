package com.evrovan.photo_online.source;

import android.support.annotation.Nullable;

import java.io.IOException;

import okhttp3.ab;
import okhttp3.e;
import okhttp3.f;

public abstract class CommonCallBack implements f {

    @Override
    public final void onFailure(e call, IOException ioe) {
        onFail(null, call, ioe);
    }

    @Override
    public final void onResponse(e call, ab response) {
        //网络访问成功
        if (response.d()) {
            onSuccess(call, response.h().string());
        } else {
            // Non-success responses reach onFail with a null IOException.
            onFail(response, call, null);
        }
    }

    /**
     * 访问成功时
     *
     * @param call
     * @param response
     */
    public abstract void onSuccess(e call, String response);


    /**
     * 访问失败时
     *
     * @param call
     * @param response
     * @param ioe
     */
    public abstract void onFail(@Nullable ab response, e call, @Nullable IOException ioe);
}
