package com.vivo.iot.sdk;

import com.vivo.iot.sdk.db.DeviceInfo;

import java.util.Map;

/**
 * Receives the devices found by IotScanManager.startScan.
 */
public interface IDeviceScanCallback {
    /** One device that a scanner found and the local data knows. */
    void onDeviceScanResult(DeviceInfo deviceInfo);

    /** All devices of the scan, by MAC, once every scanner has closed. */
    void onScanEnd(Map<String, DeviceInfo> devices);
}
