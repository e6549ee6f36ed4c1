/*
 * Translates the text in an image through the NMT service. processWithArgs stores the source and
 * target codes from its arguments and, when online, queues runTranslate on a single-thread
 * executor. runTranslate cancels any pending task, builds the service options and starts
 * translateImg, whose TranslateCallback2 posts the outcome to the main thread. Outcomes use
 * request code 10008 in menu mode and 10003 otherwise. cancel and runTranslate synchronize on the
 * instance, so taskId changes on one thread at a time.
 */
package com.vivo.scanner.crop.contact;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.vivo.aisdk.AISdkApiCallback;
import com.vivo.aisdk.AISdkManager;
import com.vivo.aisdk.nmt.NmtFrame;
import com.vivo.aisdk.nmt.bean.ImgTranResult;
import com.vivo.camerascan.translate.info.ImgWordInfo;
import com.vivo.scanner.crop.engine.AbstractRecognizer;
import com.vivo.scanner.util.LanguageUtils;
import com.vivo.scanner.util.Logger;
import com.vivo.scanner.util.NetworkUtils2;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;

public class TranslateRecognizer extends AbstractRecognizer {

    private String fromLan = "en";
    private String toLan = "zh-CHS";

    private boolean menuMode = false;

    private NmtFrame nmtFrame;
    private String taskId;

    private Handler mainHandler;

    private ExecutorService executor;

    public TranslateRecognizer(boolean menuMode) {
        this.menuMode = menuMode;
    }

    @Override
    public void init(Context context) {
        super.init(context);
        mainHandler = new Handler(Looper.getMainLooper());
        // One worker runs translations in submission order, so two quick requests never start
        // translateImg at the same time.
        executor = Executors.newFixedThreadPool(1);
        nmtFrame = (NmtFrame) AISdkManager.useNmt();
    }

    @Override
    public void stop() {
        if (nmtFrame != null) {
            // After shutdown the executor rejects new submissions, which submitTranslate reports
            // as 100.
            nmtFrame.clearTasks();
        }

        if (executor != null && !executor.isShutdown()) {
            executor.shutdown();
        }
    }

    @Override
    public void process(Bitmap bitmap) {
        notifyResult(200, 10002);
    }

    @Override
    public void processWithArgs(Bitmap bitmap, Object... args) {
        if (bitmap != null) {
            storeLanguages(args);
            submitTranslate(bitmap);
        } else {
            notifyResult(100, 10003);
        }
    }

    @Override
    public synchronized void cancel() {
        if (!TextUtils.isEmpty(taskId)) {
            nmtFrame.cancelRequest(taskId);
            taskId = null;
        }
    }

    private void storeLanguages(Object... args) {
        // Requires at least two String arguments, source code then target code. Fewer arguments
        // throw, and other types fail the cast.
        fromLan = (String) args[0];
        toLan = (String) args[1];
    }


    @SuppressLint("StaticFieldLeak")
    private void submitTranslate(Bitmap bitmap) {
        if (NetworkUtils2.isOnline()) {
            try {
                executor.submit(new Runnable() {
                    @Override
                    public void run() {
                        runTranslate(bitmap);
                    }
                });
            } catch (RejectedExecutionException e) {
                Logger.debug("TranslateProvider", "translate error");
                notifyResult(100, menuMode ? 10008 : 10003);
            }

        } else {
            notifyResult(-404, menuMode ? 10008 : 10003);
        }
    }

    private synchronized void runTranslate(Bitmap bitmap) {
        if (!TextUtils.isEmpty(taskId)) {
            nmtFrame.cancelRequest(taskId);
            taskId = null;
        }

        // Menu mode always uses pair index 0. Otherwise the index comes from the stored pair,
        // which is en to zh-CHS by default.
        int langCode = menuMode ? 0 : LanguageUtils.getLanguagePairIndex(fromLan, toLan);
        final Map<String, String> argsMap = new HashMap<>();
        argsMap.put("service", menuMode ? "menuTranslateOcr" : "translateOcr");
        argsMap.put("fr", "vivoScan");
        // The compression size is the bitmap width, passed as a string. For example, a
        // 1080-pixel-wide image sends "1080".
        int compressSize = bitmap.getWidth();
        argsMap.put("_AISDK_INNER_compressSize", compressSize + "");
        argsMap.put("_AISDK_INNER_compressQuality", "90");

        taskId = nmtFrame.translateImg(bitmap, langCode, new TranslateCallback2(), 15000L, null, argsMap);

    }

    public class TranslateCallback2 implements AISdkApiCallback {

        @Override
        public void onAiResult(int resultCode, int requestId, Object... object) {
            if (resultCode == 200) {
                switch (requestId) {
                    case 405:
                        // Only reply id 405 with an ImgTranResult as its first argument is
                        // handled. Any other reply with code 200 reports nothing.
                        if (object != null && object.length > 0 && object[0] instanceof ImgTranResult) {
                            ImgTranResult imgTranResult = (ImgTranResult) object[0];
                            Gson gson = new Gson();
                            // The JSON is parsed on the SDK callback thread, then the translated
                            // image and the ImgWordInfo are delivered in that order on the main
                            // thread.
                            ImgWordInfo imgWordInfo = gson.fromJson(imgTranResult.textJson, ImgWordInfo.class);
                            mainHandler.post(() -> notifyResult(200, menuMode ? 10008 : 10003, imgTranResult.getTranslatedImg(), imgWordInfo));
                        }
                        break;

                    default:
                        break;
                }
            } else {
                // Failures send 400 (402 for a timeout, which has its own message) with the SDK
                // result code as the only argument.
                mainHandler.post(() -> notifyResult(resultCode == 402 ? 402 : 400, menuMode ? 10008 : 10003, resultCode));
            }
        }
    }
}
