/*
 * Sends usage events through the inherited mEngine in two modes. Voice recognition events are
 * reported at once, and their durations are measured from the time saved by startSpeak.
 * Photo-translation events make up one serial session: obtainBitmap opens a buffer, each later
 * event appends a record carrying the session start time, and failure events, a text ("CHA")
 * result and the display outcome flush it with saveSerialData. Once flushed, the buffer is null
 * and session methods do nothing until obtainBitmap runs again.
 */
package com.evrovan.transonline.online.datareport;

import android.content.Context;
import android.content.SharedPreferences;

import com.evrovan.onlinebase.datareport.BaseDataReporter;
import com.evrovan.onlinebase.net.DebugLog;

/**
 * SDK 数据上报
 */

public class SDKReporter extends BaseDataReporter {

    /**
     * Set by startSpeak. If recogSuccess or recogFailed runs without it, the reported duration is
     * measured from 0, that is, the full epoch milliseconds.
     */
    private long mSpeakStartTime;


    /**
     * The application context outlives the caller's component, so keeping it here does not tie the
     * reporter to an activity.
     */
    private Context mContext;

    /**
     * Start of the current serial session in epoch milliseconds, sent with every record and set
     * back to 0 after a flush.
     */
    private long serialDataStartTime = 0;

    /**
     * Null when no session is open; set only by obtainBitmap and cleared by saveSerialData.
     */
    private StringBuilder mStringBuilder;


    public SDKReporter(Context context) {
        super(context);
        mContext = context.getApplicationContext();
    }

    /** ************识屏翻译用户行为数据上报**************/

    /**
     * SDK是否第一次被使用
     */
    public void reportFirstUse() {
        // The flag lives in the "DataReport" preferences file under a key of the same name. It is
        // written before the report is sent, so the first-use event goes out at most once even if
        // sending fails.
        SharedPreferences sharedPreferences = mContext.getSharedPreferences("DataReport", Context.MODE_PRIVATE);
        boolean isFirst = sharedPreferences.getBoolean("DataReport", false);
        if (!isFirst) {
            sharedPreferences.edit().putBoolean("DataReport", true).apply();
            String submitString = getLogCountString("7", "1");
            mEngine.reportData(submitString);
        }
    }

    /**
     * 识别结果翻译耗时
     */
    public void recogTime(String model, String appName, long time) {
        // For example, model "m" and app name "en" give the key "voice_m_en", sent with code 28
        // and the time.
        String modelAndAppname = "voice_" + model + "_" + appName;
        String count = getLogCountString("3", "28", modelAndAppname, "" + time);
        mEngine.reportData(count);

        testLog("识别时间=" + time + "   语言=" + appName);
    }


    /**
     * 录音开始
     */
    public void startSpeak(String model, String appName) {
        mSpeakStartTime = System.currentTimeMillis();
        String modelAndAppname = "voice_" + model + "_" + appName;
        testLog("录音开始" + model + "  " + appName);
        String count = getLogCountString("3", "32", modelAndAppname);
        mEngine.reportData(count);
    }

    /**
     * 录音结束,条回时间
     */
    public void recogSuccess(String model, String appName) {
        // With a start at 1000 and success at 3500, the duration "2500" is sent with code 37, then
        // codes 33 and 36 follow.
        long speakTime = System.currentTimeMillis() - mSpeakStartTime;
        speakSuccessTime("" + speakTime);

        String modelAndAppname = "voice_" + model + "_" + appName;
        String count = getLogCountString("3", "33", modelAndAppname);
        mEngine.reportData(count);
        testLog("识别成功" + model + "  " + appName);
        testLog("模型为=" + model);

        String successCount = getLogCountString("3", "36", modelAndAppname);
        mEngine.reportData(successCount);
    }

    /**
     * 录音失败
     */
    public void recogFailed() {
        // The duration goes out with code 38 before the code 34 failure event, and no model key is
        // sent.
        long speakTime = System.currentTimeMillis() - mSpeakStartTime;
        speakFailedTime("" + speakTime);

        testLog("识别失败");
        String count = getLogCountString("3", "34");
        mEngine.reportData(count);
    }

    /**
     * 成功返回时长
     */
    private void speakSuccessTime(String caculate) {
        testLog("成功返回时长=" + caculate);
        String count = getLogCaculateString("3", "37", caculate);
        mEngine.reportData(count);
    }

    /**
     * 反馈失败时间
     */
    private void speakFailedTime(String caculate) {
        testLog("反悔失败时长=" + caculate);
        String count = getLogCaculateString("3", "38", caculate);
        mEngine.reportData(count);
    }


    private void testLog(String name) {
    }


    /*************启动QuickTranslate搜狗翻译时数据上报***************/
    /*************连起来的无味数据***************/
    /**
     * 开始获取图片
     */
    public void obtainBitmap() {
        // Starts a new session and drops any buffer that was not flushed, so an unfinished earlier
        // session is never sent.
        mStringBuilder = new StringBuilder();
        serialDataStartTime = System.currentTimeMillis();
        DebugLog.d("DataReport", "图片获取start=" + serialDataStartTime);
        String head = getCurrentHead();
        mStringBuilder.append(head);
    }

    private void saveSerialData() {
        // The whole buffer goes out as one report, with the extra true flag. Every caller checks
        // for a null buffer first, because this method does not.
        mEngine.reportData(mStringBuilder.toString(), true);

        DebugLog.d("DataReport", "上报的数据是=" + mStringBuilder);

        mStringBuilder = null;
        serialDataStartTime = 0;
    }

    /**
     * 请求ocr图片数据失败的时间
     */
    public void readPhotoError(String reason) {
        if (mStringBuilder == null) {
            return;
        }
        // The reason is added to the record, and the session ends here.
        String count = getLogCaculateStringWithoutHead("4", "87", serialDataStartTime + "", reason);
        mStringBuilder.append(count);
        DebugLog.d("DataReport", "ocr返回数据失败的时间=" + count);
        saveSerialData();
    }

    /**
     * 当向ocr请求数据时
     */
    public void requestOcrTime() {
        if (mStringBuilder == null) {
            return;
        }
        // This and the following success events only append records; they leave the session open
        // for later stages.
        String count = getLogCaculateStringWithoutHead("4", "77", serialDataStartTime + "");
        mStringBuilder.append(count);
        DebugLog.d("DataReport", "请求ocr接口的时间点=" + count);
    }


    /**
     * 向ocr请求数据成功时
     */
    public void requestOcrSuccessTime() {
        if (mStringBuilder == null) {
            return;
        }
        String count = getLogCaculateStringWithoutHead("4", "78", serialDataStartTime + "");
        mStringBuilder.append(count);
        DebugLog.d("DataReport", "ocr返回数据成功的时间点=" + count);
    }

    /**
     * 向ocr请求数据的时候错误
     */
    public void requestOcrFailTime(String reason) {
        if (mStringBuilder == null) {
            return;
        }
        String count = getLogCaculateStringWithoutHead("4", "79", serialDataStartTime + "", reason);
        mStringBuilder.append(count);
        DebugLog.d("DataReport", "ocr返回数据失败的时间=" + count);
        saveSerialData();
    }

    /**
     * 请求ocr返回的数据不可用时（数据校验错误）的时间点
     */
    public void verifyOcrDataFailTime() {
        if (mStringBuilder == null) {
            return;
        }
        String count = getLogCaculateStringWithoutHead("4", "80", serialDataStartTime + "");
        mStringBuilder.append(count);
        DebugLog.d("DataReport", "ocr数据校验失败的时间=" + count);
        saveSerialData();
    }

    /**
     * 请求机器翻译接口时
     */
    public void requestTranslateTime() {
        if (mStringBuilder == null) {
            return;
        }
        String count = getLogCaculateStringWithoutHead("4", "81", serialDataStartTime + "");
        mStringBuilder.append(count);
        DebugLog.d("DataReport", "机器翻译接口请求时间=" + count);
    }

    /**
     * 机器翻译接口请求到数据可用的时间
     */
    public void requestTranslateSuccessTime() {
        if (mStringBuilder == null) {
            return;
        }
        String count = getLogCaculateStringWithoutHead("4", "82", serialDataStartTime + "");
        mStringBuilder.append(count);
        DebugLog.d("DataReport", "机器翻译接口成功时间=" + count);
    }

    /**
     * 向ocr请求后以及识别到的图片类型
     *
     * @param isCharacter 是否是文字
     */
    public void reportNeededType(boolean isCharacter) {
        if (mStringBuilder == null) {
            return;
        }

        // A text result ends the session here. A picture result stays open so that translation and
        // display events can still be appended.
        if (isCharacter) {
            String count = getLogCaculateStringWithoutHead("4", "87", serialDataStartTime + "", "CHA");
            mStringBuilder.append(count);
            saveSerialData();
        } else {
            String count = getLogCaculateStringWithoutHead("4", "87", serialDataStartTime + "", "PIC");
            mStringBuilder.append(count);
        }
    }

    /**
     * 机器翻译接口错误
     */
    public synchronized void requestTranslateFailTime(String reason) {
        // The append and flush run under the instance lock, so they cannot interleave with another
        // call to this method.
        if (mStringBuilder == null) {
            return;
        }
        String count = getLogCaculateStringWithoutHead("4", "83", serialDataStartTime + "", reason);
        mStringBuilder.append(count);
        DebugLog.d("DataReport", "机器翻译接口失败时间=" + count);
        saveSerialData();
    }

    /**
     * 更新UI成功
     */
    public void showTranslatedPhotoSuccess() {
        if (mStringBuilder == null) {
            return;
        }
        // Display success and display failure both end the session.
        String count = getLogCaculateStringWithoutHead("4", "84", serialDataStartTime + "");
        mStringBuilder.append(count);
        DebugLog.d("DataReport", "回帖成功时间=" + count);
        saveSerialData();
    }

    /**
     * 更新UI失败
     */
    public void showTranslatedPhotoFail() {
        if (mStringBuilder == null) {
            return;
        }
        String count = getLogCaculateStringWithoutHead("4", "85", serialDataStartTime + "");
        mStringBuilder.append(count);
        DebugLog.d("DataReport", "回帖成功失败=" + count);
        saveSerialData();
    }

    /**
     * 模型和方向
     */
    public void addModelLanDirection(String count) {
        if (mStringBuilder == null) {
            return;
        }
        // Appends the caller's string as the record payload without flushing, so it must come
        // before the event that ends the session.
        String logData = getLogCaculateStringWithoutHead("4", "86", serialDataStartTime + "", count);
        mStringBuilder.append(logData);
        DebugLog.d("DataReport", "模型方向=" + logData);

    }
}
