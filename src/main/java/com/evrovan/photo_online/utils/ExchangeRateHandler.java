/*
 * Converts a foreign-currency price string into a yuan string of the form ¥0.00元 using a list of
 * per-currency rates. Rates start from a raw JSON response cached in SharedPreferences, or from
 * built-in defaults when there is no cache or it yields no known currency. checkUpdate requests
 * fresh rates at most once per 24 hours and passes this object as the callback. onSuccess parses
 * the response and replaces both the in-memory list and the cache only when the response yields
 * known currencies. dealWithText uses whichever list is current when it is called.
 */
package com.evrovan.photo_online.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.evrovan.photo_online.OnlineApi;
import com.evrovan.photo_online.source.CommonCallBack;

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

public class ExchangeRateHandler extends CommonCallBack {

    private static final String RATE_INFOS = "sogou_rate_infos";
    private static final String DAY_TIME = "sogou_er_date_time";
    /**
     * 24 hours in milliseconds, 86,400,000, the minimum gap between two rate requests in
     * checkUpdate.
     */
    private static final long DAY_ONE = 24 * 3600 * 1000L;

    private List<Rate> mRateList;
    private Context mContext;

    /**
     * Maps each accepted response currency name to the symbol searched for in text. jsonParse
     * drops entries with any other name. If the response repeats a name, it produces repeated
     * rates, and the first one in list order wins in dealWithText.
     */
    private static final Map<String, String> sMap = new HashMap<>(10);

    static {
        sMap.put("美元(USD)", "$");
        sMap.put("欧元(EUR)", "€");
        sMap.put("日元(JPY)", "円");
        sMap.put("韩元(KRW)", "₩");
        sMap.put("俄罗斯卢布(RUB)", "₽");
        sMap.put("泰铢(THB)", "฿");
    }

    public ExchangeRateHandler(Context context) {
        // The application context is kept so the handler does not hold a short-lived context such
        // as an activity.
        mContext = context.getApplicationContext();
        String appExRateInfo = getRateInfos();
        if (TextUtils.isEmpty(appExRateInfo)) {
            mRateList = RateFactory.createRates();
        } else {
            // jsonParse returns null both for text that is not valid JSON and for JSON in which no
            // entry has an accepted name.
            mRateList = jsonParse(appExRateInfo);
            if (mRateList == null) {  // Response Json 为异常数据的兼容处理
                mRateList = RateFactory.createRates();
            }
        }
    }

    @Override
    public void onSuccess(Call call, String responseStr) {
        // An empty body is ignored, so the current list and the cache stay as they were.
        if (!TextUtils.isEmpty(responseStr)) {
            dealData(responseStr);
        }
    }

    /**
     * Builds rates from the object's "huilv" array, keeping only entries whose "name" is a key of
     * sMap, and takes each symbol from sMap rather than from the JSON. It returns null instead of
     * an empty list when nothing matches, and callers treat that as unusable data. Example:
     * {"huilv":[{"name":"欧元(EUR)","value":7.55}]} gives one rate with symbol € and rate 7.55.
     */
    @Nullable
    private List<Rate> jsonParse(String json) {
        JSONObject bean = null;
        try {
            bean = new JSONObject(json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (bean == null) return null;

        JSONArray array = bean.optJSONArray("huilv");
        List<Rate> rateList = new ArrayList<>(sMap.size());

        Set<String> set = sMap.keySet();
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                JSONObject rateObj = array.optJSONObject(i);
                String name = rateObj.optString("name");
                if (set.contains(name)) {
                    Rate rate = new Rate();
                    rate.setName(name);
                    // optDouble yields NaN when "value" is missing or not numeric, and such an
                    // entry is still kept.
                    rate.setRate(rateObj.optDouble("value"));
                    String symbol = sMap.get(name);
                    rate.setSymbol(symbol);
                    rateList.add(rate);
                }
            }
        }

        if (rateList.isEmpty()) {
            rateList = null;
        }
        return rateList;
    }

    /**
     * Comparing the raw text with the cache skips parsing when the response has not changed. The
     * cache is written only after a successful parse, so a response with no known currency never
     * replaces earlier cached data.
     */
    private void dealData(String responseStr) {
        String appExRateInfo = getRateInfos();
        if (responseStr.equals(appExRateInfo)) {
            return;
        }
        List<Rate> rateList = jsonParse(responseStr);
        if (rateList != null) {
            mRateList = rateList;
            saveRateInfos(responseStr);
        }
    }

    /**
     * Both accessors are synchronized on this handler and share one preferences file and key,
     * which hold the raw response text.
     */
    private synchronized void saveRateInfos(String json) {
        mContext.getSharedPreferences("sogou_rate_infos", Context.MODE_PRIVATE)
                .edit().putString("sogou_rate_infos", json).apply();
    }

    private synchronized String getRateInfos() {
        return mContext.getSharedPreferences("sogou_rate_infos", Context.MODE_PRIVATE)
                .getString("sogou_rate_infos", "");
    }

    /**
     * The timestamp is stored before the request is sent, and onFail does nothing, so a failed
     * request is not retried until another 24 hours pass. Example: if the time was saved at t, a
     * call at t + 86,400,001 ms sends a request and a call at t + 3,600,000 ms does not. A saved
     * value of 0 means no request has been made yet.
     */
    public synchronized void checkUpdate() {
        SharedPreferences preferences = mContext.getSharedPreferences("sogou_er_date_time", Context.MODE_PRIVATE);
        long appSavedTime = preferences.getLong("sogou_er_date_time", 0);
        long curTime = System.currentTimeMillis();

        if (appSavedTime == 0 || curTime - appSavedTime > DAY_ONE) {
            preferences.edit().putLong("sogou_er_date_time", curTime).apply();
            OnlineApi.getExchangeRate(this);
        }
    }

    /**
     * @param text  需要转换的文字
     * @param withYen  是否需要转换日元
     * @return 转换后的文字
     */
    public String dealWithText(String text, boolean withYen) {
        // Null or empty input gives "", not the input itself.
        if (TextUtils.isEmpty(text)) {
            return "";
        }

        // Every result has exactly two decimals, and DecimalFormat rounds half-even by default.
        DecimalFormat format = new DecimalFormat("0.00");
        // Only the trimmed copy is parsed. Every failure path returns the original untrimmed text.
        String workText = text.trim();
        String salvageKRWText;
        String salvageJPYText;
        // Won text is handled first. If anything but digits and '.' remains, it is returned
        // unchanged and no other currency is tried. The lookup is by symbol, so it matches the
        // built-in rate too. For example, 1000원 at a rate of 0.0059 gives ¥5.90元.
        if (workText.contains("원")) {//韩元
            salvageKRWText = workText.replaceAll("원", "").replaceAll("\n", "");
            if (isDigit(salvageKRWText)) {
                for (int i = 0; i < mRateList.size(); i++) {
                    Rate rate = mRateList.get(i);
                    if ("₩".equals(rate.getSymbol())) {
                        double v;
                        try {
                            v = Double.parseDouble(salvageKRWText) * rate.getRate();
                        } catch (NumberFormatException e) {
                            return text;
                        }
                        String format1 = format.format(v);
                        StringBuilder rmbTextNew = new StringBuilder();
                        rmbTextNew.append("¥")
                                .append(format1)
                                .append("元");
                        return rmbTextNew.toString();
                    }
                }
            } else {
                return text;
            }
        }

        // With withYen set, a ¥ sign is read as yen and converted with the 円 rate. Without it, ¥
        // matches no symbol in either the defaults or sMap, so such text comes back unchanged. As
        // in the won branch, a non-numeric remainder returns the text without trying other
        // currencies. Example: ¥100 at 0.0583 gives ¥5.83元.
        if (withYen && workText.contains("¥")) {//日元
            salvageJPYText = workText.replaceAll("¥", "").replaceAll("\n", "");
            if (isDigit(salvageJPYText)) {
                for (int i = 0; i < mRateList.size(); i++) {
                    Rate rate = mRateList.get(i);
                    if (rate.getSymbol().equals("円")) {
                        double v;
                        try {
                            v = Double.parseDouble(salvageJPYText) * rate.getRate();
                        } catch (NumberFormatException e) {
                            return text;
                        }
                        String format1 = format.format(v);
                        StringBuilder rmbTextNew = new StringBuilder();
                        rmbTextNew.append("¥")
                                .append(format1)
                                .append("元");
                        return rmbTextNew.toString();
                    }
                }
            } else {
                return text;
            }

        }


        // The remaining currencies are tried in list order. The first symbol found in the text
        // decides the outcome: if the rest is not numeric, the text is returned without checking
        // later symbols. Example: €2 at a rate of 7.55 gives ¥15.10元.
        for (int i = 0; i < mRateList.size(); i++) {
            Rate rate = mRateList.get(i);

            if (!workText.contains(rate.getSymbol())) continue;

            try {
                // replaceFirst takes a regex, so the backslash-escaped symbol makes characters
                // such as $ match literally. Only the first occurrence is removed, so $5$ leaves
                // 5$, which fails the digit check.
                String replace = workText.replaceFirst(rate.getEscapeSym(), "");
                String replace1 = replace.replaceAll("\n", "");
                if (isDigit(replace1)) {
                    double v = Double.parseDouble(replace1) * rate.getRate();
                    String rmb = format.format(v);
                    StringBuilder rmbText = new StringBuilder();
                    rmbText.append("¥")
                            .append(rmb)
                            .append("元");
                    return rmbText.toString();
                }
            } catch (Exception e) {
                return text;
            }
            return text;
        }
        return text;
    }

    /**
     * Accepts only digits and '.', character code 46, with no sign, comma or space allowed, so
     * $1,000 is returned unconverted. An empty string returns true and leaves parseDouble to
     * reject it.
     */
    private boolean isDigit(String input) {
        for (int j = 0; j < input.length(); j++) {
            char ch = input.charAt(j);
            if (!Character.isDigit(ch) && ch != 46) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void onFail(Response response, Call call, IOException e) {
    }

    /**
     * These built-in rates are used when there is no usable cached response. They carry symbols
     * but no names, and dealWithText does not need names.
     */
    private static class RateFactory {
        public static List<Rate> createRates() {
            List<Rate> rates = new ArrayList<>();
            rates.add(createRate(6.3715, "$"));    //$
            rates.add(createRate(7.5500, "€"));  // €
            rates.add(createRate(0.0583, "円"));    //日元
            rates.add(createRate(0.0059, "₩"));   //韩元
            rates.add(createRate(0.1000, "₽")); //卢布
            rates.add(createRate(0.1982, "฿"));    //泰铢
            return rates;
        }


        private static Rate createRate(double rate, String symbol) {
            Rate r = new Rate();
            r.setSymbol(symbol);
            r.setRate(rate);
            return r;
        }
    }

    /**
     * Holds one currency: the symbol searched for in text, the multiplier to yuan, and the
     * response name, which is null for the defaults.
     */
    private static class Rate {
        private String symbol;        // 符号
        private String escapeSym;     //转义后的符号
        private double rate;          // 汇率
        private String name;

        public String getSymbol() {
            return symbol;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        /**
         * escapeSym is derived here, so it always matches the current symbol.
         */
        public void setSymbol(String symbol) {
            this.symbol = symbol;
            this.escapeSym = "\\" + symbol;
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

    private class ExBean {
        public String currentText;
        public String transformText;
    }
}
