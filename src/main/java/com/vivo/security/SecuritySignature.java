/*
 * Builds a request signature from parameter values. Each public entry point collects values from a
 * URL query, a parameter map, or both. getMValue sorts them, and getSign joins them, strips
 * four-byte UTF-8 sequences, passes the string to the native signer, prefixes "2|" and URL-encodes
 * the result. Only values enter the signature, never keys, and invalid input raises a JVQException
 * with code 501.
 */
package com.vivo.security;

import android.text.TextUtils;

import com.vivo.security.jni.SecurityCryptor;
import com.vivo.security.utils.VLog;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import vivo.log.Logger;

public class SecuritySignature {

    private static final int VERSION = 2;

    /*
     * URL中包含get请求的param和body中包含post请求的param
     */
    public static String getValueForPostRequest(String keyUrl, HashMap<String, String> pParams)
            throws JVQException {
        if (TextUtils.isEmpty(keyUrl) || pParams == null) {
            throw new JVQException("invalid input params!", 501);
        }

        // Body values go in without URL decoding while the query values are decoded; the merged
        // list is sorted later, so the order of the two sources does not matter.
        ArrayList<String> keyValues = parseUrl(keyUrl);
        ArrayList<String> pWaves = getPValue(pParams, false);

        if (keyValues != null && !keyValues.isEmpty()) {
            pWaves.addAll(keyValues);
        }

        return getMValue(pWaves);
    }

    /*
     * 只使用URL中get请求的param
     */
    public static String getValueForGetRequest(String keyUrl) throws JVQException {
        if (TextUtils.isEmpty(keyUrl)) {
            throw new JVQException("invalid input params!", 501);
        }

        ArrayList<String> keyValues = parseUrl(keyUrl);

        return getMValue(keyValues);
    }

    /*
     * 只使用cookies字段
     */
    public static String getValueForCookies(HashMap<String, String> pParams) throws JVQException {
        if (pParams == null) {
            throw new JVQException("invalid input params!", 501);
        }

        // Cookie values are URL-decoded before signing, unlike the body values in the POST path.
        ArrayList<String> pWaves = getPValue(pParams, true);

        return getMValue(pWaves);
    }

    /**
     * Returns the decoded values of the query string. The segment after the first "?" is used, or
     * the whole input when there is none. A trailing "?" makes split yield one element, so the
     * index throws, the exception is caught, and the empty result gives an empty list. For
     * "a=1&b=%20x" the result is ["1", " x"].
     */
    private static ArrayList<String> parseUrl(String keyUrl) {
        ArrayList<String> keyUrls = new ArrayList<>();
        String subUrl = keyUrl;

        //过滤url
        if (subUrl.contains("?")) {
            try {
                subUrl = subUrl.split("\\?")[1];
            } catch (Exception e) {
                e.printStackTrace();
                subUrl = "";
            }
        }
        if (TextUtils.isEmpty(subUrl) || !subUrl.contains("=")) {
            VLog.e(MobileAgentManager.TAG, "keyUrl is empty or not contains= ? keyUrl=" + subUrl);
            return keyUrls;
        }

        String[] key_url_item;
        key_url_item = subUrl.split("&");
        HashMap<String, String> getMap = new HashMap<>();
        for (String aKey_url_item : key_url_item) {
            // An item like "k=" splits to just ["k"] because split drops trailing empty strings,
            // so it lands in the one-element branch and adds an empty value; for "a=b=c" only "b"
            // is used.
            String[] param = aKey_url_item.split("=");
            if (param.length > 1) {
                if (TextUtils.isEmpty(param[1])) {
                    param[1] = "";
                }
                // A repeated key adds no value of its own; instead, the list entry equal to the
                // key's previously stored raw value is removed.
                if (getMap.containsKey(param[0])) {
                    String value = getMap.get(param[0]);
                    keyUrls.remove(value);
                } else {
                    try {
                        String decoderValue = param[1];
                        keyUrls.add(URLDecoder.decode(decoderValue, "UTF-8"));
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }
                getMap.put(param[0], param[1]);
            } else if (param.length == 1) {
                if (getMap.containsKey(param[0])) {
                    String value = getMap.get(param[0]);
                    keyUrls.remove(value);
                } else {
                    try {
                        String decoderValue = "";
                        keyUrls.add(URLDecoder.decode(decoderValue, "UTF-8"));
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }
                getMap.put(param[0], "");
            }
        }
        getMap.clear();
        return keyUrls;
    }

    private static ArrayList<String> getPValue(HashMap<String, String> pParams, boolean isEncode) {
        ArrayList<String> pWaves = new ArrayList<>();
        // An empty or null map yields an empty list, which getMValue turns into an empty
        // signature.
        if (pParams == null || pParams.isEmpty()) {
            return pWaves;
        }

        Set<Map.Entry<String, String>> set = pParams.entrySet();
        for (Map.Entry<String, String> entry : set) {
            String p = entry.getValue();
            if (p == null) {
                p = "";
            }

            if (isEncode) {
                try {
                    p = URLDecoder.decode(p, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
            pWaves.add(p);
        }

        return pWaves;
    }

    private static String getMValue(ArrayList<String> params) {
        String sign = "";
        // Sorting makes the signature independent of map iteration order and query order: values
        // ["b", "a"] become the joined string ":a:b".
        if (params != null && params.size() > 0) {
            Collections.sort(params);
            Object[] array = new Object[params.size()];
            for (int i = 0; i < params.size(); i++) {
                array[i] = params.get(i);
            }
            sign = getSign(array);
        }

        return sign;
    }

    private static String getSign(Object... params) {
        if (params == null) {
            Logger.e(MobileAgentManager.TAG, "getSign  params contains null!");
            return "";
        }

        // Stays empty if any signing step throws, so callers get an empty string rather than an
        // exception.
        String mString = "";
        try {
            StringBuffer inBuff = new StringBuffer();
            if (params != null) {
                for (Object param : params) {
                    String p = null;
                    if (param == null) {
                        param = "";
                    }

                    p = param.toString();
                    inBuff.append(":");
                    inBuff.append(p);
                }
            }

            String signStr = SecurityCryptor.nativeWaveStringNet(getUtf8StringOnly(inBuff.toString()));
            // The literal 2 is prefixed before encoding, so the pipe reaches the caller as %7C.
            signStr = 2 + "|" + signStr;
            mString = URLEncoder.encode(signStr, "utf-8");
        } catch (Throwable t) {
            t.printStackTrace();
        }

        return mString;
    }

    /**
     * Removes every complete four-byte UTF-8 sequence, meaning code points above U+FFFF such as
     * emoji. A lead byte matching 11110xxx with at least four bytes left is skipped together with
     * the next three, and a lead byte too near the end is kept. For example, "a" followed by an
     * emoji (61 F0 9F 98 80) yields "a". Returns an empty string on failure.
     */
    public static String getUtf8StringOnly(String input) {
        String result = "";
        try {
            List<Byte> resultByte = new ArrayList<>();
            byte[] utf8Source = input.getBytes("utf-8");
            for (int i = 0, j = utf8Source.length; i < j; i++) {
                byte b = utf8Source[i];
                if ((b & 0xf8) == 0xf0) {
                    if (j - i >= 4) {
                        i = i + 3;
                    } else {
                        resultByte.add(b);
                    }
                } else {
                    resultByte.add(b);
                }
            }

            byte[] temp = new byte[resultByte.size()];
            for (int k = 0; k < temp.length; k++) {
                temp[k] = resultByte.get(k);
            }

            result = new String(temp, "utf-8");
        } catch (Exception e) {
            Logger.e(MobileAgentManager.TAG, e.getMessage(), new Throwable());
        }
        return result;
    }

}
