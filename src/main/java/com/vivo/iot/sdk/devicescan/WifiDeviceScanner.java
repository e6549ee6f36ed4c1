/*
 * A single instance scans for devices. startScanning registers a scan-results receiver on the
 * device-scan thread's handler and arms a timeout. Each broadcast received while isScanning is set
 * is parsed on that thread. Already-added devices are skipped, each SSID is matched against the
 * Wi-Fi rules, and a hit is looked up in the product table. A timeout posts its event and calls
 * stopScanning, which unregisters the receiver and posts the close event.
 */
package com.vivo.iot.sdk.devicescan;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.text.TextUtils;

import com.vivo.iot.sdk.IotScanManager;
import com.vivo.iot.sdk.db.DbUtils;
import com.vivo.iot.sdk.db.DeviceInfo;
import com.vivo.iot.sdk.db.ProductCodeInfo;
import com.vivo.iot.sdk.devicescan.bean.WifiItem;
import com.vivo.iot.sdk.devicescan.bean.WifiScanRuleBean;
import com.vivo.iot.sdk.rx.RxBus;
import com.vivo.iot.sdk.rx.event.DevScanEvent;
import com.vivo.iot.sdk.utils.Constants;
import com.vivo.iot.sdk.utils.DeviceScanThread;
import com.vivo.iot.sdk.utils.IotLog;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Finds devices that wait for setup with their own hotspot: a Wi-Fi scan whose SSIDs are matched
 * against the Wi-Fi rules; type, subtype and serial number are sliced from the SSID as the rule
 * says, and a device whose product code is known is posted as DevScanEvent(info, 0, 0).
 */
public class WifiDeviceScanner {
    private static final String TAG = "WifiDeviceScanner";
    private static WifiDeviceScanner instance;

    private final WifiManager mWifiManager;
    private final Handler mHandler;
    /**
     * Guards registerReceiver and unregisterReceiver, so the receiver is registered at most once
     * and only unregistered while registered.
     */
    private final AtomicBoolean isScanning = new AtomicBoolean(false);
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A broadcast that arrives after stopScanning has cleared the flag is ignored.
            if (isScanning.get()) {
                parseScanResults(mWifiManager.getScanResults());
            }
        }
    };

    private WifiDeviceScanner() {
        mWifiManager = (WifiManager) Constants.CONTEXT.getSystemService(Context.WIFI_SERVICE);
        // The timeout and the receiver both run on this looper, so parsing never overlaps the
        // timeout callback.
        mHandler = new Handler(DeviceScanThread.getInstance().getLooper());
    }

    public static synchronized WifiDeviceScanner getInstance() {
        if (instance == null) {
            instance = new WifiDeviceScanner();
        }
        return instance;
    }

    public boolean isWifiEnbale() {
        return mWifiManager != null && mWifiManager.isWifiEnabled();
    }

    /**
     * Starts a scan, or restarts the timeout of a running one. The scan ends after timeout ms with a
     * timeout event and then the close event.
     */
    public synchronized boolean startScanning(int timeout) {
        // A negative timeout or disabled Wi-Fi refuses the scan without registering anything.
        if (timeout < 0 || !isWifiEnbale()) {
            return false;
        }
        if (!isScanning.getAndSet(true)) {
            Constants.CONTEXT.registerReceiver(mReceiver,
                    new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION), null, mHandler);
        }
        // Drops an earlier timeout, so a second call restarts the clock instead of adding a second
        // stop.
        mHandler.removeCallbacksAndMessages(null);
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Posts the timeout event first. stopScanning then posts the close event, so
                // listeners get 1 and then 2.
                RxBus.getInstance().post(new DevScanEvent(null, 0, 1));
                stopScanning();
            }
        }, timeout);
        mWifiManager.startScan();
        return true;
    }

    public synchronized void stopScanning() {
        mHandler.removeCallbacksAndMessages(null);
        if (isScanning.getAndSet(false)) {
            Constants.CONTEXT.unregisterReceiver(mReceiver);
        }
        // Posted even when no scan was running.
        RxBus.getInstance().post(new DevScanEvent(null, 0, 2));
    }

    private void parseScanResults(List<ScanResult> results) {
        List<WifiScanRuleBean> rules = GlobalScanManager.getInstance().getWifiListRegex();
        // A missing rule list or missing results give no events at all.
        if (results == null || rules == null) {
            return;
        }
        for (ScanResult result : results) {
            String ssid = result.SSID;
            // Skips hidden SSIDs and BSSIDs that IotScanManager already reports as added.
            if (TextUtils.isEmpty(ssid)
                    || IotScanManager.getInstance().isDeviceAdded(result.BSSID)) {
                continue;
            }
            for (WifiScanRuleBean rule : rules) {
                // A rule with no pattern never matches. The SSID must match the whole pattern, as
                // String.matches requires.
                if (TextUtils.isEmpty(rule.getMainRegex()) || !ssid.matches(rule.getMainRegex())) {
                    continue;
                }
                DeviceInfo deviceInfo = new DeviceInfo();
                deviceInfo.setName(ssid);
                deviceInfo.setDeviceSSID(ssid);
                deviceInfo.setDeviceMac(result.BSSID);
                deviceInfo.setVendorCode(rule.getVendorCode());
                // With no mode in the rule, the config type falls back to 5.
                deviceInfo.setConfigType(rule.getMode() != null ? rule.getMode().getDfInt() : 5);
                String type = slice(ssid, rule.getType());
                String subType = slice(ssid, rule.getSubtype());
                String sn = slice(ssid, rule.getSn());
                // A null sn means the rule has no sn item. The device's serial is then left unset.
                if (sn != null) {
                    deviceInfo.setDeviceSn(sn);
                }
                // With no type the lookup is skipped, so the device counts as unknown. subType is
                // passed as sliced and may be null or the item's default.
                ProductCodeInfo product = TextUtils.isEmpty(type) ? null
                        : DbUtils.queryProductCodeInfo(rule.getVendorCode(), type, subType);
                if (product != null) {
                    deviceInfo.setClassId(product.getMainCode());
                    deviceInfo.setCategory(product.getCategory());
                    String productName = !TextUtils.isEmpty(product.getSubName())
                            ? product.getSubName() : product.getMainName();
                    // The vendor name is joined directly to the product name, with no separator.
                    deviceInfo.setName(product.getVendorName() + productName);
                    RxBus.getInstance().post(new DevScanEvent(deviceInfo, 0, 0));
                } else {
                    IotLog.d(TAG, "[parseScanResults] no product code: " + ssid);
                }
                // The first rule that matches ends the search even when its product is unknown,
                // and later rules are not tried.
                break;
            }
        }
    }

    /** The item's part of the SSID, or its default string when it has no place in it. */
    private static String slice(String ssid, WifiItem item) {
        if (item == null) {
            return null;
        }
        String value = null;
        int position = item.getPosition();
        // A position outside the SSID leaves value null, so the default is returned.
        if (position >= 0 && position < ssid.length()) {
            // For example, with SSID "ABC_1234XYZ" and position 4: len 4 gives "1234". A len of 0,
            // or a len of 8 that runs past the end (4+8 > 11), gives "1234XYZ".
            value = item.getLen() > 0 && ssid.length() >= position + item.getLen()
                    ? ssid.substring(position, position + item.getLen()) : ssid.substring(position);
        }
        // An empty slice also falls back to dfStr.
        return TextUtils.isEmpty(value) ? item.getDfStr() : value;
    }
}
