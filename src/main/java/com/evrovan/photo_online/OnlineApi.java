package com.evrovan.photo_online;

import android.support.annotation.NonNull;

import com.evrovan.onlinebase.net.HttpClient;
import com.evrovan.photo_online.bean.RecBean;
import com.evrovan.photo_online.source.CommonCallBack;
import com.evrovan.photo_online.utils.EncryptUtils;

import java.io.File;
import java.io.IOException;

import okhttp3.aa;
import okhttp3.ab;
import okhttp3.f;
import okhttp3.v;
import okhttp3.z;

import org.json.JSONException;
import org.json.JSONObject;

public class OnlineApi {

    private static final String TRANSLATE_API = "http://fanyi.evrovan.com/reventondc/multiLangTranslate";
    static final String ER_URL = "http://fanyi.evrovan.com/reventondc/getsdkExcRate.jws";

    private static final String MODEL = "dictation";
    private static final String FORMAT = "simple";
    private static final String KEY = "YOUR_API_KEY";
    private static final String PID = "YOUR_PID";



    public static void getExchangeRate(CommonCallBack cb){
        z.a requestBuilder = new z.a();
        requestBuilder.a().a(ER_URL);
        HttpClient.getInstance().newCallAsync(requestBuilder.b(),cb);

    }


    @NonNull
    public static RecBean getMinorityLanRec(File file, String lan, long segId, double milliSec, String imei){
        final String url = "http://fanyi.evrovan.com/reventondc/api/speech?mode=" + MODEL
                + "&format=" + FORMAT + "&language=" + lan
                + "&pid=" + PID + "&salt=" + segId
                + "&sign=" + getSign(lan, segId)
                + "&segid=" + segId + "&milliSec=" + milliSec;
        try {
            ab response = HttpClient.getInstance().newCallSync(buildRequest(url, file, imei));
            if (response.d()) {
                final JSONObject jsonObject = new JSONObject(response.h()
                        .string());
                RecBean recBean = new RecBean();
                recBean.status = jsonObject.optInt("status");
                recBean.text = jsonObject.optString("DisplayText");
                recBean.time = jsonObject.optLong("segid");
                return recBean;
            } else {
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
            if("Canceled".equals(e.getMessage())){
                recBean.status = -1100;
            } else {
                recBean.status = -112;
            }
            return recBean;
        }
    }

    private static z buildRequest(String url, File file, String imei) {
        return new z.a()
                .a(aa.create(v.a(
                        "audio/wav;codec=\"audio/pcm\"; samplerate=16000"), file))
                .b("Accept", "application/json;text/xml").a((Object) imei)
                .a(url).b();
    }


    private static String getSign(String language, long salt) {
        StringBuilder result =
                new StringBuilder(PID + MODEL + language + FORMAT + salt + KEY);

        return EncryptUtils.getMD5(result.toString());
    }


    public static String postTranslatorSync(String from, String to, String text, String tag) {
        long currentTime = System.currentTimeMillis();
        String param = "from=" + from +
                "&to=" + to +
                "&text=" + text +
                "&fr=vivo-sdk_record" +
                "&requestId=" + currentTime +
                "&index=" + currentTime;
        z.a requestBuilder = new z.a();
        requestBuilder.a(aa.create(v.a("Content-Type:application/x-www-form-urlencoded"),param))
                .a(TRANSLATE_API)
                .b("Accept", "application/json")
                .a((Object) tag)
                .b("Content-Type", "application/x-www-form-urlencoded");

        try {
            okhttp3.ab abreponse = HttpClient.getInstance().newCallSync(requestBuilder.b());

            return abreponse.h().string();
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        }

    }
    public static void postTranslator(String from, String to, String text, final f callback, String tag,long currentTime){
        postTranslator(from,to,text,callback,tag,false,currentTime);
    }
    public static void postTranslator(String from, String to, String text, final f callback, String tag,boolean testLog){
        long currentTime = System.currentTimeMillis();
        postTranslator(from,to,text,callback,tag,testLog,currentTime);
    }
    public static void postTranslator(String from, String to, String text, final f callback, String tag,boolean testLog,long currentTime) {
        String param = "from=" + from +
                "&to=" + to +
                "&text=" + text +
                "&fr=vivo-sdk_record" +
                "&requestId=" + currentTime +
                "&index=" + currentTime;
        z.a requestBuilder = new z.a();
        requestBuilder.a(aa.create(v.a("Content-Type:application/x-www-form-urlencoded"),param))
                .a(TRANSLATE_API)
                .b("Accept", "application/json")
                .a((Object) tag)
                .b("Content-Type", "application/x-www-form-urlencoded");
        if(testLog){
            SGLogger.testLog("send okhttp data=" + param);
        }
        HttpClient.getInstance().newCallAsync(requestBuilder.b(),callback);
    }

}
