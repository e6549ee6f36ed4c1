/*
 * Sends text to an online translator through OnlineApi and turns the JSON reply into a
 * TranslateCallback call. loadTranslatorDate URL-encodes the text and posts it under TAG, and the
 * single httpCallBack handles every reply. On success it increments the inherited count and
 * forwards the parsed fields. On a parse error or a failed executed request it cancels pending TAG
 * requests, resets the count and reports an error code.
 */
package com.evrovan.photo_online.source;

import android.content.Context;
import android.text.TextUtils;

import com.evrovan.photo_online.constant.ErrorCode;
import com.evrovan.onlinebase.net.HttpClient;
import com.evrovan.photo_online.OnlineApi;
import com.evrovan.photo_online.SGLogger;
import com.evrovan.photo_online.constant.LanguageContract;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONObject;

public class TranslateRemoteDataSource extends AbsTranslateDataSource {
    public static final String TAG = "TranslateRemoteDataSource";
    /**
     * Serializes the count increment with the onTranslate call, so replies handled on different
     * threads report one at a time.
     */
    private final Object mLock = new Object();
    private static final int error = 1234;
    private CommonCallBack httpCallBack = new CommonCallBack() {
        @Override
        public void onSuccess(Call call, String response) {
            // Stays 2 when the reply has no non-empty "from" field.
            int translateType = 2;
            try {
                JSONObject json = new JSONObject(response);
                String from = json.optString("from");
                if (!TextUtils.isEmpty(from)) {
                    translateType = LanguageContract.getTranslateTypeByFromLanguage(from);
                }
                // optString yields an empty string for a missing key, so absent fields arrive as
                // "" instead of raising an error.
                String translatedText = json.optString("dit");
                String to = json.optString("to");
                String text = json.optString("text");
                String originText = json.optString("orig_text");
                synchronized (mLock) {
                    count.incrementAndGet();
                    translateCallback.onTranslate(translatedText, text, originText,translateType);
                }
            } catch (Exception e) {
                testLog("translate json error=" + e.getMessage());
                e.printStackTrace();
                cancelRequest();
                resetTranslateTimes();
                translateCallback.showError(ErrorCode.ONLINE_ERROR_JSON_TRANS,call);
            }
        }

        @Override
        public void onFail(Response response, Call call, IOException ioe) {
            try {
                // Reading the body here consumes it. Any exception while logging is swallowed, so
                // the error handling below still runs.
                if (response != null) {
                    testLog("translate failed,msg=" + response.message() + "   code=" + response.code() + "  content="
                            + response.body().string());
                }

                if(ioe != null){
                    testLog("translate failed,ioe="+ioe.getMessage()+"  "+ioe.getCause());
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

            // Error 4 is reported only when call.isExecuted() holds; otherwise the failure is only logged.
            if(call != null && call.isExecuted()){
                cancelRequest();
                translateCallback.showError(ErrorCode.ONLINE_ERROR_TRANSLATE,call);
                resetTranslateTimes();
            }
        }
    };

    public TranslateRemoteDataSource(TranslateCallback translateCallback, Context context) {
        super(translateCallback, context);
    }

    @Override
    public void loadTranslatorDate(String originText, String from, String to) {
        try {
            // The text is URL-encoded as UTF-8 before posting, and TAG is passed so cancelRequest
            // can refer to the request later. Java always supports UTF-8, so the catch below only
            // logs.
            OnlineApi.postTranslator(from, to, URLEncoder.encode(originText, "utf-8"), httpCallBack, TAG, needDebug);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            testLog("loadTranslatorDate error=" + e.getMessage());
        }
    }


    /**
     * Logs only while debugging is enabled through setDebug.
     */
    private void testLog(String string) {
        if (needDebug) {
            SGLogger.testLog(string);
        }
    }

    @Override
    public void cancelRequest() {
        // TAG is static, so every instance of this class passes the same tag here.
        HttpClient.getInstance().cancelRequest(TAG);
    }
}
