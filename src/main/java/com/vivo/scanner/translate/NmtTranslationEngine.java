/*
 * Implements TranslationEngine on an NMT frame obtained from AISdkManager. translate first checks
 * the network, then cancels the request it tracked last and submits the new one. The SDK's result
 * code and payload are mapped onto ResultCallback: onResult with the parsed string array, or
 * onMessage with "time out", "no result" or "no network". bind and unbind go through IRFrame's
 * static service binding rather than the NMT frame.
 */
package com.vivo.scanner.translate;

import android.text.TextUtils;

import com.vivo.aisdk.AISdkApiCallback;
import com.vivo.aisdk.AISdkManager;
import com.vivo.aisdk.ir.IRFrame;
import com.vivo.aisdk.nmt.NmtFrame;
import com.vivo.scanner.common.ResultCallback;
import com.vivo.scanner.util.JsonUtils;
import com.vivo.scanner.util.Logger;
import com.vivo.scanner.util.NetworkUtils2;

/**
 * Translation engine based on AI NMT.
 */

public class NmtTranslationEngine implements TranslationEngine {

    private static final String TAG = "TranslateResultActionImpl";

    /**
     * Obtained once in the constructor and reused for every request.
     */
    private NmtFrame nmtFrame;
    /**
     * Id returned by the last translate call, kept so that request can be cancelled when the next
     * one starts.
     */
    private String currentRequestId;

    public NmtTranslationEngine() {
        nmtFrame = (NmtFrame) AISdkManager.useNmt();
    }



    @Override
    public void translate(String [] strings, int translateType, final ResultCallback callback) {

        for(int i = 0;i<strings.length;i++) {
            Logger.debug(TAG, "strings: " + strings[i]);
        }
        Logger.debug(TAG, "translateType: " + translateType);
        // Without a network, no request is cancelled or sent; the caller only gets "no network",
        // which TranslationPresenterImpl turns into onNoNetwork.
        if (NetworkUtils2.isNetworkAvailable()) {
          // Cancels the previous request before the new one, so a slower earlier answer cannot be
          // delivered alongside the newer one.
          if(!TextUtils.isEmpty(currentRequestId)) {
            nmtFrame.cancelRequest(currentRequestId);
            currentRequestId = null;
          }
          currentRequestId = nmtFrame.translate(strings, translateType, new AISdkApiCallback() {
                @Override
                public void onAiResult(int resultCode, int errorCode, Object... result) {
                    Logger.debug(TAG, " " + resultCode);

                    // 402: request timed out
                    if (resultCode == 402) {
                        Logger.debug(TAG, "timeout");
                        callback.onMessage("time out");
                        return;
                    }
                    // An empty payload gives "no result" for any code except 402, which was
                    // handled above.
                    if (result.length > 0) {
                        Logger.debug(TAG, "result[0]: " + result[0]);
                        switch (resultCode) {
                            case 200:
                                try {
                                    // Only code 200 parses the first payload element. A null or
                                    // empty parse result, or any exception thrown while converting
                                    // or parsing, is reported as "no result".
                                    String[] results = JsonUtils.parseTranslate(result[0].toString());
                                    if (results != null && results.length > 0) {
                                        Logger.debug(TAG, results[0]);
                                        callback.onResult(results);
                                    } else {
                                        callback.onMessage("no result");
                                    }

                                } catch (Exception e) {
                                    Logger.debug(TAG, "exception");
                                    e.printStackTrace();
                                    callback.onMessage("no result");

                                }
                                break;

                            case 402:
                                Logger.debug(TAG, "timeout");
                                callback.onMessage("time out");
                                break;

                            // Any other code is reported as "no result".
                            default:

                                callback.onMessage("no result");
                                Logger.debug(TAG, "resultCode: " + resultCode);
                                break;
                        }

                    } else {
                        Logger.debug(TAG, "resultCode: " + resultCode);
                        callback.onMessage("no result");
                    }
                }

            }, 5000L, null);

        } else {
            callback.onMessage("no network");
        }
    }

    /**
     * Clears every task queued on the frame; currentRequestId is left as it is.
     */
    @Override
    public void cancelAll() {
        if (nmtFrame != null) {
            nmtFrame.clearTasks();
        }
    }


    @Override
    public void bind() {
        IRFrame.bindService();
    }

    @Override
    public void unbind() {
        IRFrame.unbindService();
    }

}
