/*
 * Reads Wi-Fi credentials out of recognized text for the crop host. Event 216 carries a JSON reply
 * whose values are arrays of text lines. Labelled network names and passwords in those lines are
 * collected into a small JSON object, and unless it is empty WifiResultCardActivity opens with it.
 * Event 10004 places a detected region on the crop view, or on failure a full-view rectangle with
 * intercept released. Nothing here is traced.
 */
package com.vivo.scanner.crop.c.result;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.vivo.scanner.R;
import com.vivo.scanner.crop.CropHost;
import com.vivo.scanner.crop.callback.CropCallback;
import com.vivo.scanner.crop.geometry.NoteEngineUtils;
import com.vivo.scanner.scanqr.wifi.WifiResultCardActivity;
import com.vivo.scanner.util.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class WifiResultHandler implements CropCallback {
    private static final String logTag = "h";
    /**
     * Matches a label case-insensitively at a word boundary, then an ASCII or full-width colon,
     * and takes the next run of non-space characters as the value. For "wlan：Cafe pwd：1234" it
     * finds wlan with Cafe and pwd with 1234.
     */
    private static final Pattern WIFI_FIELD = Pattern.compile(
            "(?i)\\b(ssid|wi-?fi|wlan|network|password|passwd|pwd|key)\\s*[:\uFF1A]\\s*(\\S+)");

    private Context context;
    private CropHost cropHelper;
    private int mode;

    public WifiResultHandler(Context context, CropHost cropHelper, int mode) {
        this.context = context;
        this.cropHelper = cropHelper;
        this.mode = mode;

    }

    @Override
    public void onEventWithData(int eventCode, Object... data) {
        switch (eventCode) {
            case 216:
                handleWifiResult(data);
                break;

            case 10004:
                applyWifiRegion(data);
                break;
        }
    }

    @Override
    public void onEvent(int what, int eventCode) {
        switch (eventCode) {
            case 216:
                showFailure();
                break;

            case 10004:
                resetRegion();
                break;

            default:
                break;
        }
    }

    private void applyWifiRegion(Object... data) {
        // The region is the second datum, so at least two entries are required; with fewer the
        // view is left as it was.
        if (data.length >= 2) {
            int viewWidth = cropHelper.getViewSize().getWidth();
            int viewHeight = cropHelper.getViewSize().getHeight();
            cropHelper.getCropView().setRegion(NoteEngineUtils.toViewPoints(cropHelper.getSourceImage(), data[1], viewWidth, viewHeight));
        }
    }

    @SuppressLint("StaticFieldLeak")
    private void handleWifiResult(Object... data) {
        String rawText = (String) data[0];
        // The network name and password printed in the recognized lines, as {"ssid", "password"}.
        final String cardInfo = parseWifiText(rawText);
        Logger.info(logTag, "wifi text info length: " + cardInfo.length());
        // Two characters is the length of "{}", meaning no field was found.
        if (cardInfo.length() <= 2) {
            Toast.makeText(context, R.string.ocr_no_result, Toast.LENGTH_LONG).show();
            cropHelper.showResultPanel(true);
            return;
        }

        openWifiCard(cardInfo);

    }

    /**
     * The reply maps each field to its printed lines; a line such as "SSID: x / Password: y" gives
     * both. Keys with no such line are left out, so nothing found gives "{}".
     */
    private static String parseWifiText(String reply) {
        JSONObject wifi = new JSONObject();
        try {
            JSONObject lines = new JSONObject(reply);
            for (Iterator<String> keys = lines.keys(); keys.hasNext(); ) {
                JSONArray values = lines.optJSONArray(keys.next());
                // optJSONArray gives null for keys whose value is not an array, and the loop
                // condition skips those.
                for (int i = 0; values != null && i < values.length(); i++) {
                    Matcher m = WIFI_FIELD.matcher(values.optString(i));
                    while (m.find()) {
                        String key = m.group(1).toLowerCase(Locale.ROOT);
                        // Labels starting with p (password, passwd, pwd) or equal to key fill
                        // password, while ssid, wifi, wi-fi, wlan and network fill ssid. A later
                        // match overwrites an earlier one for the same field, so the last line
                        // found wins.
                        wifi.put(key.startsWith("p") || key.equals("key") ? "password" : "ssid", m.group(2));
                    }
                }
            }
        } catch (JSONException e) {
            // Text that is not a JSON object lands here, keeping any fields already found, which
            // for a non-object is none, so the caller treats it as no result.
            Logger.error(logTag, "wifi text is not a card reply: " + e.getMessage());
        }
        return wifi.toString();
    }

    private void resetRegion() {
        int viewWidth = cropHelper.getViewSize().getWidth();
        int viewHeight = cropHelper.getViewSize().getHeight();
        cropHelper.getCropView().setRegion(NoteEngineUtils.createRectPoints(viewWidth, viewHeight));
        cropHelper.getCropView().setIntercept(false);
        // Besides the full-view rectangle and released intercept, setChangeWithRect(true) is
        // applied to the crop view.
        cropHelper.getCropView().setChangeWithRect(true);
    }

    private void showFailure() {
        cropHelper.showResultPanel(true);
        Toast.makeText(context, R.string.ocr_no_result, Toast.LENGTH_LONG).show();
    }

    private void openWifiCard(String info) {
        Intent intent = new Intent(context, WifiResultCardActivity.class);
        intent.putExtra("wifi_fragment_tag", 109);
        intent.putExtra("mode", mode);
        intent.putExtra("data", info);
        // fromAlbum is always false here, whatever isFromCamera returns.
        intent.putExtra("fromAlbum", false);
        context.startActivity(intent);
    }

    @Override
    public boolean isRunning() {
        return true;
    }

}
