package com.vivo.iot.sdk.rx.event;

import com.vivo.iot.sdk.db.DeviceInfo;

/**
 * Posted on RxBus by the scanners. scanType: 0 Wi-Fi, 1 BLE, 2 LAN. scanStatus: 0 device found,
 * 1 timeout, 2 scanner closed (deviceInfo is null for 1 and 2).
 */
public class DevScanEvent {
    private final DeviceInfo deviceInfo;
    private final int scanType;
    private final int scanStatus;

    public DevScanEvent(DeviceInfo deviceInfo, int scanType, int scanStatus) {
        this.deviceInfo = deviceInfo;
        this.scanType = scanType;
        this.scanStatus = scanStatus;
    }

    public DeviceInfo getDeviceInfo() {
        return deviceInfo;
    }

    public int getScanType() {
        return scanType;
    }

    public int getScanStatus() {
        return scanStatus;
    }
}
