/*
 * Runs Wi-Fi, BLE and LAN device scans together and turns their results into callback reports.
 * startScan starts each scanner singleton and tracks a state per channel, while scanner progress
 * comes back as DevScanEvent objects on RxBus. Each found device is checked against product-code
 * and category data in DbUtils and gets a category URL, locally or from a server query. It is then
 * reported through onDeviceScanResult and remembered by MAC. When the last running channel ends,
 * onScanEnd receives a copy of the remembered devices.
 */
package com.vivo.iot.sdk.utils;

import android.text.TextUtils;

import com.vivo.iot.sdk.IDeviceScanCallback;
import com.vivo.iot.sdk.db.DbUtils;
import com.vivo.iot.sdk.db.DeviceCategoryInfo;
import com.vivo.iot.sdk.db.DeviceInfo;
import com.vivo.iot.sdk.db.ProductCodeInfo;
import com.vivo.iot.sdk.devicescan.BleDeviceScanner;
import com.vivo.iot.sdk.devicescan.LanDeviceScanner;
import com.vivo.iot.sdk.devicescan.WifiDeviceScanner;
import com.vivo.iot.sdk.rx.RxBus;
import com.vivo.iot.sdk.rx.event.DevScanEvent;

import java.util.HashMap;
import java.util.Map;

public class DeviceScanHelper {
    private static final String TAG = "DeviceScanHelper";
    private static final int DEVICE_SCAN_TIMEOUT = 25000;  // 默认扫描25s超时时间
    /**
     * Per-channel state: 1 until a start is tried, 2 after the scanner started, and 3 after a
     * failed start or an end event for that channel. Only the value 2 is tested elsewhere.
     */
    private int mWifiScanState = 1;
    private int mBleScanState = 1;
    private int mLanScanState = 1;

    private final Map<String, DeviceInfo> deviceInfoMap = new HashMap<>();
    private IDeviceScanCallback mCallback;
    /**
     * Keyed by vendorId followed by classId. The value is true while a server query for that pair
     * is pending and false once its answer has been handled.
     */
    private HashMap<String, Boolean> mRequestList = new HashMap<>();

    public DeviceScanHelper() {
        // The @Subscribe on deviceScanEvent uses the default immediate scheduler, so events are
        // handled on whatever thread posts them.
        RxBus.getInstance().register(this);
    }

    public void setDeviceScanCallback(IDeviceScanCallback callback) {
        // Results gathered for the previous callback are dropped before the new callback is set.
        synchronized (deviceInfoMap) {
            deviceInfoMap.clear();
        }
        mCallback = callback;
    }

    public boolean isScaning() {
        return mWifiScanState == 2
                || mBleScanState == 2
                || mLanScanState == 2;
    }

    public void startScan() {
        IotLog.v(TAG, "[startScan] state:" + getScanState());
        // Channels already at state 2 are not restarted, so calling startScan again during a scan
        // starts only the idle ones.
        if (mWifiScanState != 2) {
            scanWifiDevice();
        }
        if (mBleScanState != 2) {
            scanBleDevice();
        }
        if (mLanScanState != 2) {
            scanLanDevice();
        }
    }

    public void stopScan() {
        IotLog.v(TAG, "[stopScan] state:" + getScanState());
        if (mWifiScanState == 2) {
            WifiDeviceScanner.getInstance().stopScanning();
        }
        if (mBleScanState == 2) {
            BleDeviceScanner.getInstance().stopScanning();
        }
        if (mLanScanState == 2) {
            LanDeviceScanner.getInstance().stopScanning();
        }
    }

    public void scanWifiDevice() {
        IotLog.v(TAG, "[scanWifiDevice state:" + getScanState());

        // With Wi-Fi off the state is left unchanged, so a channel that was never started keeps 1
        // and does not hold back onScanEnd.
        if (WifiDeviceScanner.getInstance().isWifiEnbale()) {
            boolean result = WifiDeviceScanner.getInstance().startScanning(DEVICE_SCAN_TIMEOUT);
            if (result) {
                mWifiScanState = 2;
            } else {
                mWifiScanState = 3;
            }
        }
    }

    public void scanBleDevice() {
        IotLog.v(TAG, "[scanBleDevice] state:" + getScanState());
        BleDeviceScanner scanner = BleDeviceScanner.getInstance();
        if (scanner.isBluetoothEnable()) {
            boolean result = scanner.startScanning(DEVICE_SCAN_TIMEOUT);
            if (result) {
                mBleScanState = 2;
            } else {
                mBleScanState = 3;
            }
        }
    }

    public void scanLanDevice() {
        IotLog.v(TAG, "[scanLanDevice] state:" + getScanState());
        boolean result = LanDeviceScanner.getInstance().startLanDeviceScan(DEVICE_SCAN_TIMEOUT);
        if (result) {
            mLanScanState = 2;
        } else {
            mLanScanState = 3;
        }
    }

    private String getScanState() {
        return "wifi:" + mWifiScanState + ",ble:" + mBleScanState + ",lan:" + mLanScanState;
    }

    public boolean isDeviceAdded(String mac) {
        synchronized (deviceInfoMap) {
            return deviceInfoMap.containsKey(mac);
        }
    }

    @RxBus.Subscribe
    public void deviceScanEvent(DevScanEvent event) {
        if (event == null) {
            IotLog.d(TAG, "[deviceScanEvent] event null.");
            return;
        }
        // Status 2 marks the end of one channel, chosen by scan type: 0 is Wi-Fi, 1 is BLE and 2
        // is LAN. Other types change no state.
        if (event.getScanStatus() == 2) {
            switch (event.getScanType()) {
                case 0:
                    mWifiScanState = 3;
                    break;
                case 1:
                    mBleScanState = 3;
                    break;
                case 2:
                    mLanScanState = 3;
                    break;
            }
            // The scan is finished only when no channel is still at 2. For example, if BLE ends
            // while Wi-Fi is already 3 and LAN is 2, nothing is reported until LAN ends too.
            if (mWifiScanState != 2
                    && mBleScanState != 2
                    && mLanScanState != 2) {
                synchronized (deviceInfoMap) {
                    if (mCallback != null) {
                        IotLog.d(TAG, "[deviceScanEvent] onScanEnd.");
                        mCallback.onScanEnd(new HashMap<>(deviceInfoMap));
                    }
                    deviceInfoMap.clear();
                }
            }
            IotLog.d(TAG, "[deviceScanEvent] SCAN_STATUS_DEVICECLOSE state:" + getScanState());
            return;
        }

        // Device events that arrive after every channel has left state 2 are dropped.
        if (!isScaning()) {
            IotLog.d(TAG, "[deviceScanEvent] not scaning, return.");
            return;
        }

        final DeviceInfo deviceInfo = event.getDeviceInfo();
        if (deviceInfo == null) {
            IotLog.d(TAG, "[deviceScanEvent] deviceInfo null.");
            return;
        }
        final String vendorCode = deviceInfo.getVendorCode();
        ProductCodeInfo productCodeInfo = DbUtils.queryProductCodeInfo(vendorCode);
        if (productCodeInfo == null) {
            IotLog.d(TAG, "[deviceScanEvent] productCodeInfo null.");
            return;
        }
        final String vendorId = productCodeInfo.getVendorId();
        final long classId = deviceInfo.getClassId();

        // 本地不支持 不返回结果
        DeviceCategoryInfo localDeviceInfo = DbUtils.getLocalCategoryInfo(vendorId, classId);
        if (localDeviceInfo == null) {
            IotLog.v(TAG, "[deviceScanEvent] local not support:" + deviceInfo.toString());
            return;
        }

        deviceInfo.setClassName(localDeviceInfo.getClassName());
        deviceInfo.setVendorId(vendorId);
        deviceInfo.setVendorName(productCodeInfo.getVendorName());

        final DeviceCategoryInfo deviceCategoryInfo = DbUtils.queryDeviceCategoryInfo(vendorId, classId);
        if (deviceCategoryInfo == null) {
            // The key is plain concatenation; for example, vendorId "12" with classId 3 gives
            // "123".
            final String key = vendorId + classId;
            // While a query for this key is pending, later events for the same pair return here
            // and are neither reported nor queued.
            if (mRequestList.containsKey(key) && mRequestList.get(key)) {
                // 请求列表中已经有这个结果
                return;
            }
            // 不存在 向server查询
            mRequestList.put(key, true);
            RequestHelper.queryProductType(vendorId, classId, new RequestHelper.IRequestCallback() {
                @Override
                public void onResponse(int statusCode) {
                    String url = "";
                    // On a non-200 answer the server result is not read, so the URL stays empty
                    // and the general lookup below decides it.
                    if (statusCode == 200) {
                        DeviceCategoryInfo categoryInfo = DbUtils.queryDeviceCategoryInfo(vendorId, classId);
                        if (categoryInfo != null) {
                            url = categoryInfo.getUrl();
                        }
                    }
                    // 若server没有这个 从本地通用列表中查找
                    if (TextUtils.isEmpty(url)) {
                        DeviceCategoryInfo categoryInfo = DbUtils.queryDeviceCategoryInfo(classId);
                        if (categoryInfo != null) {
                            url = categoryInfo.getUrl();
                        }
                    }
                    // If neither lookup finds a URL, the device is still reported, with an empty
                    // URL.
                    deviceInfo.setUrl(url);
                    sendDeviceScanResult(deviceInfo);
                    // 设置标志 表示该结果已处理完成
                    mRequestList.put(key, false);
                }
            });
        } else {
            String url = deviceCategoryInfo.getUrl();
            deviceInfo.setUrl(url);
            sendDeviceScanResult(deviceInfo);
        }
    }

    private void sendDeviceScanResult(DeviceInfo deviceInfo) {
        // Without a callback nothing is reported or remembered. With one, every result is
        // reported, but only the first result for each non-empty MAC is kept for onScanEnd.
        if (mCallback != null) {
            mCallback.onDeviceScanResult(deviceInfo);
            String mac = deviceInfo.getDeviceMac();
            synchronized (deviceInfoMap) {
                if (!TextUtils.isEmpty(mac) && !deviceInfoMap.containsKey(mac)) {
                    deviceInfoMap.put(mac, deviceInfo);
                }
            }
        }
    }
}
