/*
 * Sends usage events through the inherited mEngine. Voice-recognition counters and durations go
 * out at once. The photo translation flow instead collects its steps into one buffer. obtainBitmap
 * opens that buffer with the current head and a start timestamp, and each later step appends an
 * entry carrying that timestamp. Read failure, OCR or verification failure, translation failure,
 * photo shown or failed, and the CHA case each send the buffer and clear it. Step calls made with
 * no open buffer are ignored, so obtainBitmap must start each flow.
 */
package com.evrovan.photo_online.datareport;

import android.content.Context;
import android.content.SharedPreferences;

import com.evrovan.onlinebase.datareport.BaseDataReporter;
import com.evrovan.onlinebase.net.DebugLog;

public class SDKReporter extends BaseDataReporter {
    private long mSpeakStartTime;
    private Context mContext;

    public SDKReporter(Context context) {
        super(context);
        // Keeps the application context rather than the passed one, so a long-lived reporter does
        // not hold a shorter-lived context.
        mContext = context.getApplicationContext();
    }

    public void reportFirstUse() {
        SharedPreferences sharedPreferences =
                mContext.getSharedPreferences("DataReport", Context.MODE_PRIVATE);
        // One name serves as both the preference file and the key. It starts false, so only the
        // first call sends the report and later calls do nothing until app data is cleared.
        boolean isFirstUse = sharedPreferences.getBoolean("DataReport", false);
        if (!isFirstUse) {
            sharedPreferences.edit().putBoolean("DataReport", true).apply();
            mEngine.reportData(getLogCountString("7", "1"));
        }
    }

    public void recogTime(String functionName, String language, long time) {
        // For example, functionName "translate" and language "en" give the label
        // "voice_translate_en", which is sent with the time as text.
        String language_model = "voice_" + functionName + "_" + language;
        mEngine.reportData(getLogCountString("3", "28", language_model, time + ""));
        testLog("识别时间=" + time + "   语言=" + language);
    }

    public void startSpeak(String state, String language) {
        // recogSuccess and recogFailed subtract this value. If startSpeak has not run first, the
        // reported duration is counted from 0.
        mSpeakStartTime = System.currentTimeMillis();
        String language_model = "voice_" + state + "_" + language;
        testLog("录音开始" + state + "  " + language);
        mEngine.reportData(getLogCountString("3", "32", language_model));
    }

    public void recogSuccess(String state, String language) {
        // The elapsed milliseconds are sent as text. A start at 1000 and a success at 1450 report
        // "450".
        speakSuccessTime(String.valueOf(System.currentTimeMillis() - mSpeakStartTime));
        String language_model = "voice_" + state + "_" + language;
        mEngine.reportData(getLogCountString("3", "33", language_model));
        testLog("识别成功" + state + "  " + language);
        testLog("模型为=" + state);
        mEngine.reportData(getLogCountString("3", "36", language_model));
    }

    public void recogFailed() {
        speakFailedTime(String.valueOf(System.currentTimeMillis() - mSpeakStartTime));
        testLog("识别失败");
        mEngine.reportData(getLogCountString("3", "34"));
    }

    private void speakSuccessTime(String speakSuccessTime) {
        testLog("成功返回时长=" + speakSuccessTime);
        mEngine.reportData(getLogCaculateString("3", "37", speakSuccessTime));
    }

    private void speakFailedTime(String speakFailedTime) {
        testLog("反悔失败时长=" + speakFailedTime);
        mEngine.reportData(getLogCaculateString("3", "38", speakFailedTime));
    }

    /**
     * This is 0 between flows. It is set by obtainBitmap and passed as text in every step entry.
     */
    private long serialDataStartTime = 0;

    /**
     * Null means no photo flow is open. Every step method checks this and returns early.
     */
    private StringBuilder mStringBuilder;
    /**
     * 获取到图片之后
     */
    public void obtainBitmap() {
        // A new buffer replaces the old one, so entries from a flow that never reached a terminal
        // step are dropped unsent.
        mStringBuilder = new StringBuilder();
        serialDataStartTime = System.currentTimeMillis();
        DebugLog.d("DataReport", "图片获取start=" + (serialDataStartTime));
        mStringBuilder.append(getCurrentHead());
    }

    /**
     * 一次流程结束后上报以下
     */
    private void saveSerialData() {
        // Sends the whole flow as one record. This is the only call that passes the second
        // argument as true, while single events use the one-argument form.
        mEngine.reportData(mStringBuilder.toString(), true);
        DebugLog.d("DataReport", "上报的数据是=" + mStringBuilder);
        // Clearing the buffer closes the flow, so step calls arriving after this are ignored until
        // the next obtainBitmap.
        mStringBuilder = null;
        serialDataStartTime = 0;
    }

    /**
     * 读取图片失败
     */
    public void readPhotoError(String msg) {
        if (mStringBuilder == null) {
            return;
        }
        String s = getLogCaculateStringWithoutHead("4", "87", serialDataStartTime + "", msg);
        mStringBuilder.append(s);
        DebugLog.d("DataReport", "ocr返回数据失败的时间=" + s);
        saveSerialData();
    }

    /**
     * 请求ocr接口的时间点
     */
    public void requestOcrTime() {
        if (mStringBuilder == null) {
            return;
        }
        // This step does not end the flow. It appends an entry and leaves the buffer open, as
        // requestOcrSuccessTime, requestTranslateTime, requestTranslateSuccessTime and
        // addModelLanDirection also do.
        String s = getLogCaculateStringWithoutHead("4", "77", serialDataStartTime + "");
        mStringBuilder.append(s);
        DebugLog.d("DataReport", "请求ocr接口的时间点=" + s);
    }

    /**
     * 请求ocr接口成功的时间
     */
    public void requestOcrSuccessTime() {
        if (mStringBuilder == null) {
            return;
        }
        String s = getLogCaculateStringWithoutHead("4", "78", serialDataStartTime + "");
        mStringBuilder.append(s);
        DebugLog.d("DataReport", "ocr返回数据成功的时间点=" + s);
    }

    /**
     * 请求ocr接口失败的时间
     */
    public void requestOcrFailTime(String code) {
        if (mStringBuilder == null) {
            return;
        }
        String s = getLogCaculateStringWithoutHead("4", "79", serialDataStartTime + "", code);
        mStringBuilder.append(s);
        DebugLog.d("DataReport", "ocr返回数据失败的时间=" + s);
        saveSerialData();
    }

    /**
     * ocr数据校验失败时间
     */
    public void verifyOcrDataFailTime() {
        if (mStringBuilder == null) {
            return;
        }
        String s = getLogCaculateStringWithoutHead("4", "80", serialDataStartTime + "");
        mStringBuilder.append(s);
        DebugLog.d("DataReport", "ocr数据校验失败的时间=" + s);
        saveSerialData();
    }

    /**
     * 机器翻译接口请求时间
     */
    public void requestTranslateTime() {
        if (mStringBuilder == null) {
            return;
        }
        String s = getLogCaculateStringWithoutHead("4", "81", serialDataStartTime + "");
        mStringBuilder.append(s);
        DebugLog.d("DataReport", "机器翻译接口请求时间=" + s);
    }

    /**
     * 机器翻译成功的时间
     */
    public void requestTranslateSuccessTime() {
        if (mStringBuilder == null) {
            return;
        }
        String s = getLogCaculateStringWithoutHead("4", "82", serialDataStartTime + "");
        mStringBuilder.append(s);
        DebugLog.d("DataReport", "机器翻译接口成功时间=" + s);
    }

    /**
     * CHA需要立即上报
     */
    public void reportNeededType(boolean isCha) {
        if (mStringBuilder == null) {
            return;
        }
        // When true, the flow ends at once with a CHA entry. When false, a PIC entry is appended
        // and the buffer stays open for later steps.
        if (isCha) {//需要立即上报
            String s = getLogCaculateStringWithoutHead("4", "87", serialDataStartTime + "", "CHA");
            mStringBuilder.append(s);
            saveSerialData();
        } else {//正常流程
            String s = getLogCaculateStringWithoutHead("4", "87", serialDataStartTime + "", "PIC");
            mStringBuilder.append(s);
        }
    }

    /**
     * 机器翻译接口失败时间
     */
    public synchronized void requestTranslateFailTime(String errorCode) {
        if (mStringBuilder == null) {
            return;
        }
        String s = getLogCaculateStringWithoutHead("4", "83", serialDataStartTime + "", errorCode);
        mStringBuilder.append(s);
        DebugLog.d("DataReport", "机器翻译接口失败时间=" + s);
        saveSerialData();
    }

    /**
     * 图片回帖成功时间
     */
    public void showTranslatedPhotoSuccess() {
        if (mStringBuilder == null) {
            return;
        }
        // This is a terminal step. After it is sent, any further step calls are no-ops until
        // obtainBitmap opens a new flow.
        String s = getLogCaculateStringWithoutHead("4", "84", serialDataStartTime + "");
        mStringBuilder.append(s);
        DebugLog.d("DataReport", "回帖成功时间=" + s);
        saveSerialData();
    }

    /**
     * 图片回帖失败
     */
    public void showTranslatedPhotoFail() {
        if (mStringBuilder == null) {
            return;
        }
        String s = getLogCaculateStringWithoutHead("4", "85", serialDataStartTime + "");
        mStringBuilder.append(s);
        DebugLog.d("DataReport", "回帖成功失败=" + s);
        saveSerialData();
    }

    public void addModelLanDirection(String modelLanDirection){
        if (mStringBuilder == null) {
            return;
        }
        String s = getLogCaculateStringWithoutHead("4", "86", serialDataStartTime + "", modelLanDirection);
        mStringBuilder.append(s);
        DebugLog.d("DataReport", "模型方向=" + s);
    }

    private void testLog(String msg) {
    }


}
