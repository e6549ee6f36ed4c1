/*
 * Converts a currency amount written in text into a yuan figure using a per-currency rate list.
 * The constructor builds that list from JSON cached in SharedPreferences, or from built-in
 * defaults when nothing usable is cached. checkUpdate asks OnlineApi for fresh rates at most once
 * a day, and the response arrives in onSuccess, which parses it, swaps the list and caches the raw
 * JSON. dealWithText reads mRateList, so its results follow whichever list was loaded last.
 */
package com.evrovan.transonline.online.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.evrovan.transonline.online.OnlineApi;
import com.evrovan.transonline.online.source.CommonCallBack;

import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @description: 汇率转换工具类
 */

public class ExchangeRateHandler extends CommonCallBack {

    /**
     * Used as both the preferences file name and the key for the time of the last update request,
     * in milliseconds since the epoch.
     */
    private static final String DAY_TIME = "sogou_er_date_time";
    /**
     * 86,400,000 ms, one day.
     */
    private static final long DAY_ONE = 1000 * 60 * 60 * 24;
    /**
     * Used as both the preferences file name and the key for the last accepted raw rate JSON.
     */
    private static final String RATE_INFOS = "sogou_rate_infos";

    private Context mContext;

    /**
     * The constructor sets this to a non-null list, and it is only replaced by a non-null,
     * non-empty parse result, so it is never null after construction.
     */
    private List<Rate> mRateList;

    /**
     * Maps each rate name expected from the server to its symbol. Entries whose name is not a key
     * here are dropped while parsing, and the symbol is what dealWithText searches for.
     */
    private static final Map<String,String> sMap = new HashMap<>(10);

    static{
        sMap.put("美元(USD)","$");
        sMap.put("欧元(EUR)","€");
        sMap.put("日元(JPY)","円");
        sMap.put("韩元(KRW)","₩");
        sMap.put("俄罗斯卢布(RUB)","₽");
        sMap.put("泰铢(THB)","฿");
    }

    public ExchangeRateHandler(Context context) {
        mContext = context.getApplicationContext();
        String rateInfos = getRateInfos();
        // An empty cache, or cached JSON that yields no known currency, falls back to the built-in
        // rates.
        if(TextUtils.isEmpty(rateInfos)) {
            mRateList = RateFactory.createRates();
        }else{
            mRateList = jsonParse(rateInfos);
            if(null == mRateList){
                mRateList = RateFactory.createRates();
            }
        }
    }

    @Override
    public void onSuccess(Call call, String string) {
        // Empty responses are ignored, keeping the current list.
        if(!TextUtils.isEmpty(string)) {
            dealData(string);
        }
    }

    @Override
    public void onFail(Response response, Call call, IOException e) {

    }

    @Nullable
    private List<Rate> jsonParse(String data){
        JSONObject json = null;
        try {
            json = new JSONObject(data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Malformed JSON returns null, which callers treat as keeping the previous rates.
        if(null == json) return null;
        JSONArray jsonArray = json.optJSONArray("huilv");
        List<Rate> rates = new ArrayList<>(sMap.size());
        Set<String> keys = sMap.keySet();
        if(null != jsonArray){
            for(int index=0;index<jsonArray.length();index++){
                JSONObject object = jsonArray.optJSONObject(index);
                String keyValue = object.optString("name");
                if(keys.contains(keyValue)){
                    Rate rate = new Rate();
                    rate.name = keyValue;
                    // A missing or non-numeric value gives NaN from optDouble.
                    rate.rate = object.optDouble("value");
                    rate.setSymbol(sMap.get(keyValue));
                    rates.add(rate);
                }
            }
        }
        // Returns null rather than an empty list, so a response with no known currency never
        // replaces a working list.
        if(rates.isEmpty()) return null;
        return rates;
    }

    private void dealData(String data){

        // A response identical to the cached JSON is skipped, avoiding a reparse and a rewrite.
        if(data.equals(getRateInfos())){
            return;
        }

        List<Rate> rates = jsonParse(data);
        // The cache is only written after parsing succeeds, so the stored JSON always parses to at
        // least one rate.
        if(null != rates) {
            this.mRateList = rates;
            saveRateInfos(data);
        }
    }

    private synchronized void saveRateInfos(String info){
        SharedPreferences sp = mContext.getSharedPreferences(RATE_INFOS, Context.MODE_PRIVATE);
        sp.edit().putString(RATE_INFOS,info).apply();
    }

    private synchronized String getRateInfos(){
        SharedPreferences sp = mContext.getSharedPreferences(RATE_INFOS, Context.MODE_PRIVATE);
        return sp.getString(RATE_INFOS,"");
    }

    public synchronized void checkUpdate(){
        SharedPreferences sp = mContext.getSharedPreferences(DAY_TIME,Context.MODE_PRIVATE);
        long date = sp.getLong(DAY_TIME, 0);
        long nowDate = System.currentTimeMillis();
        // A stored 0 or a gap over DAY_ONE triggers the request. The timestamp is stored before
        // the request is sent, so a failed request is not retried until another day has passed.
        if(date == 0 || nowDate - date > DAY_ONE){
            sp.edit().putLong(DAY_TIME,nowDate).apply();
            OnlineApi.getExchangeRate(this);
        }
    }

    /**
     * Returns "¥" plus the amount times the matching rate, formatted to two decimals, plus "元".
     * Text that is not a bare number with one currency mark comes back unchanged, and empty input
     * gives "".
     */
    public String dealWithText(String originText, boolean transferYEN){
        if(TextUtils.isEmpty(originText)) return "";
        DecimalFormat df = new DecimalFormat("0.00");
        String text = originText.trim();
        // check KOR wen
        if (text.contains("원")) {
            String subText = text.replaceAll("원", "").replaceAll("\n", "");
            if (!isDigit(subText)) {
                return originText;
            }
            for (int index = 0; index < mRateList.size(); index++) {
                Rate rate = mRateList.get(index);
                if ("₩".equals(rate.getSymbol())) {
                     return "¥" + df.format(Double.parseDouble(subText) * rate.getRate())+"元";
                }
            }
        }
        // ¥ is only read as yen when the caller asks; otherwise it is left for the symbol loop,
        // where no rate uses it. Example with 0.0583: "500¥" gives 29.15, so the result is
        // "¥29.15元".
        if (transferYEN && text.contains("¥")) {
            String subText = text.replaceAll("¥", "").replaceAll("\n", "");
            if (!isDigit(subText)) {
                return originText;
            }
            for (int index = 0; index < mRateList.size(); index++) {
                Rate rate = mRateList.get(index);
                if (rate.getSymbol().equals("円")) {
                    return "¥" + df.format(Double.parseDouble(subText) * rate.getRate())+"元";
                }
            }
        }

        // Only the first rate whose symbol occurs in the text is tried. The break stops the search
        // even when the rest is not a number, so "$5€" is returned unchanged.
        for(int index = 0;index<mRateList.size();index++){
            Rate rate = mRateList.get(index);
            if(text.contains(rate.getSymbol())){
                try {
                    // The symbol is passed as a regex, so the backslash from setSymbol makes it
                    // match literally; without it "$" would mean end of input. Example: "$12.5" at
                    // 6.3715 gives 79.64375, so the result is "¥79.64元".
                    String subText = text.replaceFirst(rate.getEscapeSym(), "").replaceAll("\n", "");
                    if(isDigit(subText)){
                        return ("¥"+df.format(Double.parseDouble(subText) * rate.getRate())+"元");
                    }
                }catch (Exception e){
                }
                break;
            }
        }
        return originText;
    }

    /**
     * Digits with at most one '.' pass, and at least one digit is needed. Such input can
     * still fail in Double.parseDouble, which only the symbol loop catches.
     */
    private boolean isDigit(String subText) {
        boolean hasDigit = false;
        boolean hasDot = false;
        for (int i = 0; i < subText.length(); i++) {
            char c = subText.charAt(i);
            if (Character.isDigit(c)) {
                hasDigit = true;
            } else if (c == '.' && !hasDot) {
                hasDot = true;
            } else {
                return false;
            }
        }
        return hasDigit;
    }

    /**
     * Holds one currency: its symbol, the backslash-escaped form of that symbol used as a regex,
     * its name, and the multiplier applied to amounts.
     */
    private static class Rate{

        private String symbol;

        private String escapeSym;

        private String name;

        private double rate;

        public String getSymbol() {
            return symbol;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setSymbol(String symbol) {
            this.symbol = symbol;
            // The escaped form is set together with the symbol so the two never disagree, which
            // holds only when rates are built through setSymbol.
            this.escapeSym = "\\"+symbol;
        }

        public String getEscapeSym() {
            return escapeSym;
        }

        public double getRate() {
            return rate;
        }

        public void setRate(double rate) {
            this.rate = rate;
        }
    }

    private static class RateFactory {
        /**
         * Default rates used when no cached or downloaded list is usable. They carry only a symbol
         * and a rate, no name, and cover the same six symbols as sMap.
         */
        public static List<Rate> createRates(){
            List<Rate> rates = new ArrayList<>();
            rates.add(createRate(6.3715,"$"));
            rates.add(createRate(7.5500,"€"));
            rates.add(createRate(0.0583,"円"));
            rates.add(createRate(0.0059,"₩"));
            rates.add(createRate(0.1,"₽"));
            rates.add(createRate(0.1982,"฿"));
            return rates;
        }

        private static Rate createRate(double rate,String symbol){
            Rate excangeR = new Rate();
            excangeR.setSymbol(symbol);
            excangeR.setRate(rate);
            return excangeR;
        }
    }

    private class ExBean {
        public String transformText;
        public String currentText;
    }
}
