/*
 * A new instance has empty text, time 0 and the server-error status, so a result that is never
 * filled in reads as a server failure rather than success.
 */
package com.evrovan.photo_online.bean;

/**
 * 语音识别结果实体类
 *
 */
public class RecBean {
    /**
     * Starts as "" rather than null, so readers can append or compare without a null check unless
     * it is reassigned.
     */
    public String text="";
    public long time;
    /**
     * 结果返回状态码
     * -110：服务器错误
     * -111：解析JSON错误
     * -112：IO发送异常
     * -1100：中断
     *
     */
    public int status=CODE_SERVCER_ERROR;

    public static final int CODE_SERVCER_ERROR=-110;
    public static final int CODE_JSON_ERROR=-111;
    public static final int CODE_IOE_ERROR=-112;
    public static final int CODE_CANCEL=-1100;//中断
    public static final int CODE_SPEECH_RANDOM=1002;
    public static final int CODE_SPEECH_TIE=1003;
    public static final int CODE_SPEECH_MODEL=1004;
    public static final int CODE_SPEECH_LBC=1005;
    public static final int CODE_SPEECH_CHECK=1007;
    public static final int CODE_SPPECH_PROXY=1009;//代理错误



}
