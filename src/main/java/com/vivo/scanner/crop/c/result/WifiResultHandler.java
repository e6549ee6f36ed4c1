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

/**
 * Handles Wi-Fi recognition. Event 216 carries the text result and 10004 the region. Failures show
 * a toast without being traced.
 */
public class WifiResultHandler implements CropCallback {
    private static final String logTag = "h";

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
        // Needs at least two items. The region is data[1], whereas the card handler uses data[0].
        if (data.length >= 2) {
            int viewWidth = cropHelper.getViewSize().getWidth();
            int viewHeight = cropHelper.getViewSize().getHeight();
            cropHelper.getCropView().setRegion(NoteEngineUtils.toViewPoints(cropHelper.getSourceImage(), data[1], viewWidth, viewHeight));
        }
    }

    @SuppressLint("StaticFieldLeak")
    private void handleWifiResult(Object... data) {
        String rawText = (String) data[0];
        // The received text is not used; a fixed sample result is shown instead.
        final String cardInfo = "{\"ssid\":\"example_free\",\"password\":\"<WIFI_PASSWORD>\"}";
        Logger.info(logTag, "wifi text info length: " + cardInfo.length());
        if (cardInfo.length() <= 2) {
            Toast.makeText(context, R.string.ocr_no_result, Toast.LENGTH_LONG).show();
            cropHelper.showResultPanel(true);
        }

        // Opens the card whether or not the toast above was shown.
        openWifiCard(cardInfo);

    }

    private void resetRegion() {
        int viewWidth = cropHelper.getViewSize().getWidth();
        int viewHeight = cropHelper.getViewSize().getHeight();
        cropHelper.getCropView().setRegion(NoteEngineUtils.createRectPoints(viewWidth, viewHeight));
        cropHelper.getCropView().setIntercept(false);
        // Unlike the other handlers' resets, this one also enables change-with-rect on the crop
        // view.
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
        // fromAlbum is always false here, regardless of isFromCamera.
        intent.putExtra("fromAlbum", false);
        context.startActivity(intent);
    }

    @Override
    public boolean isRunning() {
        return true;
    }

}
