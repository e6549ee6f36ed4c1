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

/**
 * Builds one request per call and hands it to NmtProcessor; the returned request id is what
 * cancelRequest accepts.
 */
public class NmtFrame implements IFrame {
    private static final String TAG = "NmtFrame";
    /**
     * Holds the input texts until the sync callback replaces them, so a timed-out or failed call
     * returns the untranslated input.
     */
    String[] mTranslateResult;
    private NmtProcessor mNmtProcessor;
    final Object mLock = new Object(); // 同步翻译相关
    private final Object mSyncCallLock = new Object();
    private AISdkApiCallback mSyncTranslateCallback = new TranslateCallback2(this);

    NmtFrame() {
        mNmtProcessor = new NmtProcessor();
    }

    public String translate(String[] strArr, int i, AISdkApiCallback aISdkApiCallback, long j, Map<String, String> map) {
        return translate(strArr, i, aISdkApiCallback, j, null, map);
    }

    public String[] translate(String[] strArr, int i, long j, Map<String, String> map) {
        // The sync call blocks for up to the timeout plus one second, so it is refused on the main
        // thread.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Logger.error("call in mainThread");
            throw new IllegalUseException("SHOULD NOT CALL SYNC TRANSLATE IN MAIN THREAD!!!");
        }
        synchronized (mSyncCallLock) {
            synchronized (mLock) {
                mTranslateResult = strArr;
                try {
                    // The request is issued while holding mLock, so the callback cannot notify before
                    // the wait below releases the lock.
                    translate(strArr, i, mSyncTranslateCallback, j, map);
                    // The extra second lets a callback that fires at the request timeout still arrive:
                    // j=5000 waits at most 6000 ms.
                    mLock.wait(j + 1000L);
                } catch (InterruptedException e) {
                    // After an interrupt, whatever mTranslateResult holds at that moment is returned.
                    e.printStackTrace();
                }
                return mTranslateResult;
            }
        }
    }

    public String translate(String[] strArr, int i, AISdkApiCallback aISdkApiCallback, long j, Handler handler, Map<String, String> map) {
        Request c = new TextTranslateBuilder().setTexts(strArr).setDirection(i).setCallback(aISdkApiCallback).setTimeout(j).useRemoteMode().setHandler(handler).setRequestCode(401).setParams(map).build();
        mNmtProcessor.process(c);
        return c.getRequestId();
    }

    public String translateImg(Bitmap bitmap, int i, AISdkApiCallback aISdkApiCallback, long j, Handler handler, Map<String, String> map) {
        Request c = new ImageTranslateBuilder().setBitmap(bitmap).setCallback(aISdkApiCallback).setTimeout(j).setHandler(handler).setRequestCode(405).setDirection(i).setParams(map).build();
        mNmtProcessor.process(c);
        return c.getRequestId();
    }

    public String translateImg(String str, int i, AISdkApiCallback aISdkApiCallback, long j, Handler handler, Map<String, String> map) {
        Request c = new ImageTranslateBuilder().setImagePath(str).setDirection(i).setCallback(aISdkApiCallback).setTimeout(j).setHandler(handler).setRequestCode(405).setParams(map).build();
        mNmtProcessor.process(c);
        return c.getRequestId();
    }

    public String suggest(String str, AISdkApiCallback aISdkApiCallback, long j, Handler handler, Map<String, String> map) {
        Request c = new TextModeBuilder().setText(str).setParams(map).setCallback(aISdkApiCallback).setTimeout(j).setHandler(handler).setRequestCode(406).build();
        mNmtProcessor.process(c);
        return c.getRequestId();
    }

    public String langDetect(String str, AISdkApiCallback aISdkApiCallback, long j, Handler handler, Map<String, String> map) {
        Request c = new TextModeBuilder().setText(str).setParams(map).setCallback(aISdkApiCallback).setTimeout(j).setHandler(handler).setRequestCode(407).build();
        mNmtProcessor.process(c);
        return c.getRequestId();
    }

    @Override
    public void clearTasks() {
        mNmtProcessor.cancelAll();
    }

    public void cancelRequest(String str) {
        mNmtProcessor.cancelById(str);
    }
}
