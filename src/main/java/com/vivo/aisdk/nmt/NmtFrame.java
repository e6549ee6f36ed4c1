/*
 * Front end for text translation, image translation, suggestion and language detection. Each
 * asynchronous method builds a Request with its own request code, hands it to one shared
 * NmtProcessor and returns the request id, which cancelRequest accepts later. The synchronous
 * translate wraps the asynchronous one: it stores the input in mTranslateResult, then blocks on
 * mLock until TranslateCallback2 fills the result and notifies, or until the wait runs out.
 */
package com.vivo.aisdk.nmt;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import com.vivo.aisdk.AISdkApiCallback;
import com.vivo.aisdk.base.request.Request;
import com.vivo.aisdk.exception.IllegalUseException;
import com.vivo.aisdk.nmt.translate.ImageTranslateBuilder;
import com.vivo.aisdk.nmt.translate.TextModeBuilder;
import com.vivo.aisdk.nmt.translate.TextTranslateBuilder;
import com.vivo.aisdk.router.IFrame;
import com.vivo.aisdk.support.Logger;

import java.util.Map;

public class NmtFrame implements IFrame {
    private static final String TAG = "NmtFrame";
    /**
     * Shared with TranslateCallback2; it holds the input texts until a successful reply replaces
     * them, so a timeout or failed reply returns the input unchanged.
     */
    String[] mTranslateResult;
    private NmtProcessor mNmtProcessor;
    final Object mLock = new Object(); // 同步翻译相关
    /**
     * Lets only one synchronous translate at a time use mTranslateResult and mLock.
     */
    private final Object mSyncCallLock = new Object();
    /**
     * One callback instance serves every synchronous call, which is why those calls are
     * serialized.
     */
    private AISdkApiCallback mSyncTranslateCallback = new TranslateCallback2(this);

    NmtFrame() {
        mNmtProcessor = new NmtProcessor();
    }

    /**
     * Passes a null Handler through to the full overload.
     */
    public String translate(String[] texts, int direction, AISdkApiCallback callback, long timeout, Map<String, String> params) {
        return translate(texts, direction, callback, timeout, null, params);
    }

    public String[] translate(String[] texts, int direction, long timeout, Map<String, String> params) {
        // The synchronous call blocks for up to the timeout plus a second, so it is refused on the
        // main looper with IllegalUseException.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Logger.error("call in mainThread");
            throw new IllegalUseException("SHOULD NOT CALL SYNC TRANSLATE IN MAIN THREAD!!!");
        }
        synchronized (mSyncCallLock) {
            // The request is issued while mLock is held, so a callback on another thread cannot
            // enter its synchronized notifyAll until wait releases the lock, and a fast reply is
            // not lost before the wait starts.
            synchronized (mLock) {
                mTranslateResult = texts;
                try {
                    translate(texts, direction, mSyncTranslateCallback, timeout, params);
                    // The extra second lets a callback that fires at the request timeout still arrive:
                    // timeout=5000 waits at most 6000 ms.
                    mLock.wait(timeout + 1000L);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // After an interruption this returns whatever result is present at that moment.
                return mTranslateResult;
            }
        }
    }

    public String translate(String[] texts, int direction, AISdkApiCallback callback, long timeout, Handler handler, Map<String, String> params) {
        // Text translation is the only request here built with useRemoteMode.
        Request request = new TextTranslateBuilder().setTexts(texts).setDirection(direction).setCallback(callback).setTimeout(timeout).useRemoteMode().setHandler(handler).setRequestCode(401).setParams(params).build();
        mNmtProcessor.process(request);
        return request.getRequestId();
    }

    public String translateImg(Bitmap bitmap, int direction, AISdkApiCallback callback, long timeout, Handler handler, Map<String, String> params) {
        Request request = new ImageTranslateBuilder().setBitmap(bitmap).setCallback(callback).setTimeout(timeout).setHandler(handler).setRequestCode(405).setDirection(direction).setParams(params).build();
        mNmtProcessor.process(request);
        return request.getRequestId();
    }

    public String translateImg(String imagePath, int direction, AISdkApiCallback callback, long timeout, Handler handler, Map<String, String> params) {
        Request request = new ImageTranslateBuilder().setImagePath(imagePath).setDirection(direction).setCallback(callback).setTimeout(timeout).setHandler(handler).setRequestCode(405).setParams(params).build();
        mNmtProcessor.process(request);
        return request.getRequestId();
    }

    public String suggest(String text, AISdkApiCallback callback, long timeout, Handler handler, Map<String, String> params) {
        Request request = new TextModeBuilder().setText(text).setParams(params).setCallback(callback).setTimeout(timeout).setHandler(handler).setRequestCode(406).build();
        mNmtProcessor.process(request);
        return request.getRequestId();
    }

    public String langDetect(String text, AISdkApiCallback callback, long timeout, Handler handler, Map<String, String> params) {
        Request request = new TextModeBuilder().setText(text).setParams(params).setCallback(callback).setTimeout(timeout).setHandler(handler).setRequestCode(407).build();
        mNmtProcessor.process(request);
        return request.getRequestId();
    }

    @Override
    public void clearTasks() {
        mNmtProcessor.cancelAll();
    }

    public void cancelRequest(String requestId) {
        mNmtProcessor.cancelById(requestId);
    }
}
