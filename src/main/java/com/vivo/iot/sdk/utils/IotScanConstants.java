package com.vivo.iot.sdk.utils;

import android.os.ParcelUuid;

public class IotScanConstants {
    /**
     * The GATT service a BLE scan filter would select (BleDeviceScanner.buildScanFilters); the scan
     * itself runs unfiltered and matches devices by name.
     */
    public static final ParcelUuid Service_UUID =
            ParcelUuid.fromString("0000fff0-0000-1000-8000-00805f9b34fb");
}
