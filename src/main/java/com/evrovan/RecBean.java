/*
 * Result record pairing a text with a status code and a time; negative codes mark errors or
 * cancel, codes from 1002 up tag speech results.
 */
package com.evrovan;

public class RecBean {
    public static final int CODE_SERVCER_ERROR = -110;// 服务器数据错误
    public static final int CODE_JSON_ERROR = -111;// json解析错误
    public static final int CODE_IOE_ERROR = -112;// IO错误

    public static final int CODE_SPEECH_RANDOM = 1002;
    public static final int CODE_SPEECH_TIE = 1003;
    public static final int CODE_SPEECH_MODEL = 1004;//模型
    public static final int CODE_SPEECH_LBC = 1005;
    public static final int CODE_SPEECH_CHECK = 1007;

    public static final int CODE_SPPECH_PROXY = 1009;

    public static final int CODE_CANCEL = -1100;// 取消


    public String text = "";
    /**
     * Starts as the server-data error, so an unfilled record reads as failed.
     */
    public int status = CODE_SERVCER_ERROR;
    public long time;
}
