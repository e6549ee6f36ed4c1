/*
 * Starts a UPnP LAN scan through UPnPIntentService and stops it after a timeout. The delayed stop
 * runs on a Handler tied to the DeviceScanThread looper, and each stop posts a DevScanEvent on
 * RxBus.
 */
package com.vivo.iot.sdk.devicescan;

import android.os.Handler;

import com.vivo.iot.sdk.devicescan.upnp.UPnPIntentService;
import com.vivo.iot.sdk.rx.RxBus;
import com.vivo.iot.sdk.rx.event.DevScanEvent;
import com.vivo.iot.sdk.utils.DeviceScanThread;
import com.vivo.iot.sdk.utils.IotLog;

/**
 * @Description: LAN Device Scanner.
 **/
public class LanDeviceScanner {
    private static final String TAG = "LanDeviceScanner";
    public static volatile LanDeviceScanner instance;
    private Handler mHandler;

    private LanDeviceScanner() {
        mHandler = new Handler(DeviceScanThread.getInstance().getLooper());
    }

    public static LanDeviceScanner getInstance() {
        if (instance == null) {
            synchronized (LanDeviceScanner.class) {
                if (instance == null) {
                    instance = new LanDeviceScanner();
                }
            }
        }
        return instance;
    }

    /**
     * Returns false without scanning when timeoutMS is zero or less. A second start before the
     * timeout queues a second stop, and the first stop to run clears both.
     */
    public boolean startLanDeviceScan(int timeoutMS) {
        if (timeoutMS <= 0) {
            return false;
        }
        IotLog.d(TAG, "startLanDeviceScan");
        UPnPIntentService.startActionScan(timeoutMS);
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                stopScanning();
            }
        }, timeoutMS);
        return true;
    }


    public synchronized void stopScanning() {
        // Clears every pending runnable on the handler, so a manual stop also cancels the queued
        // timeout stop.
        mHandler.removeCallbacksAndMessages(null);
        UPnPIntentService.stopActionScan();
        RxBus.getInstance().post(new DevScanEvent(null, 2, 2));
    }
}
