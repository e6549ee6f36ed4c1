/*
 * Builds HTTP requests and sends them through the shared HttpClient singleton for three services.
 * It fetches an exchange rate with a GET, uploads a WAV file for speech recognition, and sends
 * text for translation as a form-encoded POST. Recognition runs synchronously and turns every
 * outcome into a RecBean carrying a status code instead of throwing. Translation has a synchronous
 * variant that returns the raw body, plus asynchronous overloads that pass the OkHttp Callback
 * straight to the client. Each request is tagged with a caller-supplied string.
 */
package com.evrovan.photo_online;

import android.support.annotation.NonNull;

import com.evrovan.onlinebase.net.HttpClient;
import com.evrovan.photo_online.bean.RecBean;
import com.evrovan.photo_online.source.CommonCallBack;
import com.evrovan.photo_online.utils.EncryptUtils;

import java.io.File;
import java.io.IOException;

import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class OnlineApi {

    private static final String TRANSLATE_API = "http://fanyi.evrovan.com/reventondc/multiLangTranslate";
    static final String ER_URL = "http://fanyi.evrovan.com/reventondc/getsdkExcRate.jws";

    /**
     * MODEL, FORMAT, PID and KEY appear both in the recognition query string and in the signature
     * built by getSign, so the two must stay consistent.
     */
    private static final String MODEL = "dictation";
    private static final String FORMAT = "simple";
    private static final String KEY = "YOUR_API_KEY";
    private static final String PID = "YOUR_PID";



    /**
     * Returns nothing; the response is handled by cb, which is handed to the client's asynchronous
     * call.
     */
    public static void getExchangeRate(CommonCallBack cb){
        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.get().url(ER_URL);
        HttpClient.getInstance().newCallAsync(requestBuilder.build(),cb);

    }


    /**
     * Blocks while uploading and never returns null. Status -110 means a non-2xx reply, -111 a
     * body that is not JSON, -1100 an IOException whose message is exactly "Canceled", and -112
     * any other IOException. On success, status, text and time come from the JSON fields status,
     * DisplayText and segid, using opt defaults when a field is absent.
     */
    @NonNull
    public static RecBean getMinorityLanRec(File file, String lan, long segId, double milliSec, String imei){
        // segId serves as the salt, the signed value and segid. For example, lan "en" and segId 42
        // give salt=42 and sign=MD5(PID+MODEL+"en"+FORMAT+"42"+KEY). Values are concatenated as
        // given, without URL encoding.
        final String url = "http://fanyi.evrovan.com/reventondc/api/speech?mode=" + MODEL
                + "&format=" + FORMAT + "&language=" + lan
                + "&pid=" + PID + "&salt=" + segId
                + "&sign=" + getSign(lan, segId)
                + "&segid=" + segId + "&milliSec=" + milliSec;
        try {
            Response response = HttpClient.getInstance().newCallSync(buildRequest(url, file, imei));
            if (response.isSuccessful()) {
                final JSONObject jsonObject = new JSONObject(response.body()
                        .string());
                RecBean recBean = new RecBean();
                recBean.status = jsonObject.optInt("status");
                recBean.text = jsonObject.optString("DisplayText");
                recBean.time = jsonObject.optLong("segid");
                return recBean;
            } else {
                // Only this branch closes the response explicitly; in the success branch,
                // body().string() consumes and closes it.
                response.close();
                RecBean recBean = new RecBean();
                recBean.status = -110;
                return recBean;
            }
        } catch (JSONException e){
            RecBean recBean = new RecBean();
            recBean.status = -111;
            return recBean;
        } catch (IOException e) {
            RecBean recBean = new RecBean();
            // Cancellation is told apart from other I/O failures so that callers can ignore
            // requests they cancelled themselves.
            if("Canceled".equals(e.getMessage())){
                recBean.status = -1100;
            } else {
                recBean.status = -112;
            }
            return recBean;
        }
    }

    /**
     * Posts the raw file as the body, labelled as 16 kHz PCM WAV, asks for JSON or XML, and tags
     * the request with imei.
     */
    private static Request buildRequest(String url, File file, String imei) {
        return new Request.Builder()
                .post(RequestBody.create(MediaType.parse(
                        "audio/wav;codec=\"audio/pcm\"; samplerate=16000"), file))
                .header("Accept", "application/json;text/xml").tag(imei)
                .url(url).build();
    }


    /**
     * The digest input is PID, MODEL, language, FORMAT, salt and KEY joined in that order; any
     * change in order or value gives a different MD5.
     */
    private static String getSign(String language, long salt) {
        StringBuilder result =
                new StringBuilder(PID + MODEL + language + FORMAT + salt + KEY);

        return EncryptUtils.getMD5(result.toString());
    }


    /**
     * Returns the response body whatever the HTTP status, or an empty string on IOException. The
     * same millisecond timestamp is used as both requestId and index.
     */
    public static String postTranslatorSync(String from, String to, String text, String tag) {
        long currentTime = System.currentTimeMillis();
        String param = "from=" + from +
                "&to=" + to +
                "&text=" + text +
                "&fr=vivo-sdk_record" +
                "&requestId=" + currentTime +
                "&index=" + currentTime;
        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.post(RequestBody.create(MediaType.parse("Content-Type:application/x-www-form-urlencoded"),param))
                .url(TRANSLATE_API)
                .header("Accept", "application/json")
                .tag(tag)
                .header("Content-Type", "application/x-www-form-urlencoded");

        try {
            okhttp3.Response abreponse = HttpClient.getInstance().newCallSync(requestBuilder.build());

            return abreponse.body().string();
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        }

    }
    /**
     * Delegates with testLog set to false, keeping the caller's timestamp as the request id.
     */
    public static void postTranslator(String from, String to, String text, final Callback callback, String tag,long currentTime){
        postTranslator(from,to,text,callback,tag,false,currentTime);
    }
    /**
     * Uses the current time in milliseconds as requestId and index.
     */
    public static void postTranslator(String from, String to, String text, final Callback callback, String tag,boolean testLog){
        long currentTime = System.currentTimeMillis();
        postTranslator(from,to,text,callback,tag,testLog,currentTime);
    }
    public static void postTranslator(String from, String to, String text, final Callback callback, String tag,boolean testLog,long currentTime) {
        String param = "from=" + from +
                "&to=" + to +
                "&text=" + text +
                "&fr=vivo-sdk_record" +
                "&requestId=" + currentTime +
                "&index=" + currentTime;
        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.post(RequestBody.create(MediaType.parse("Content-Type:application/x-www-form-urlencoded"),param))
                .url(TRANSLATE_API)
                .header("Accept", "application/json")
                .tag(tag)
                .header("Content-Type", "application/x-www-form-urlencoded");
        // When testLog is true, the whole form body, including the text, is logged through
        // SGLogger before sending.
        if(testLog){
            SGLogger.testLog("send okhttp data=" + param);
        }
        HttpClient.getInstance().newCallAsync(requestBuilder.build(),callback);
    }

}
