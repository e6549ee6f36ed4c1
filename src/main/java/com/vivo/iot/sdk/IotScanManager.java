/*
 * Acts as the SDK's single entry point for device discovery and QR-code setup. Builder.init
 * creates the one shared instance, stores the application context in Constants and has
 * GlobalScanManager load local data. Until then, getInstance throws. startScan may first refresh
 * product data over the network, then starts DeviceScanHelper either from the request callback or
 * right away. For QR setup, startIotQrCode parses and validates a code into a DeviceInfo, which
 * startConfigIotDevice turns into a JSON extra on an activity intent.
 */
package com.vivo.iot.sdk;

import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.vivo.iot.sdk.db.DeviceInfo;
import com.vivo.iot.sdk.devicescan.GlobalScanManager;
import com.vivo.iot.sdk.utils.Constants;
import com.vivo.iot.sdk.utils.DeviceScanHelper;
import com.vivo.iot.sdk.utils.IotLog;
import com.vivo.iot.sdk.utils.NetworkUtils;
import com.vivo.iot.sdk.utils.PrefsUtils;
import com.vivo.iot.sdk.utils.QrCodeHelper;
import com.vivo.iot.sdk.utils.RequestHelper;

import java.net.HttpURLConnection;

public class IotScanManager {
    private static final String TAG = "IotScanManager";

    private static final String ACTION_IOT_CONFIG = "vivo.intent.action.VHOME_INNER_JUMP";
    private static final String EXTRA_IOT_CONFIG_JSON = "config_json";
    private static final String EXTRA_CALLING_PKG = "callingPkg";

    /**
     * Set only through createIotScanManager; getInstance throws IllegalArgumentException while it
     * is still null.
     */
    private static IotScanManager sInstance;
    private String mImei;
    private boolean mServerDebug;
    private boolean mLogDebug;
    private DeviceScanHelper mScanHelper;

    /**
     * Private, so instances come only from Builder.init; the context set here is the application
     * context taken in Builder.context.
     */
    private IotScanManager(Builder builder) {
        Constants.setContext(builder.context);
        this.mImei = builder.imei;
        this.mServerDebug =  builder.serverDebug;
        this.mLogDebug = builder.logDebug;

        mScanHelper = new DeviceScanHelper();
    }

    /**
     * Create the instance.
     * @param iotScanManager
     */
    public static void createIotScanManager(IotScanManager iotScanManager) {
        // Overwrites any existing instance without a check, unlike Builder.init, which creates one
        // only while none exists.
        sInstance = iotScanManager;
    }

    public static IotScanManager getInstance() {
        if (sInstance == null) {
            throw new IllegalArgumentException("You should init IotScanManager first.");
        }
        return sInstance;
    }

    public boolean isDeviceAdded(String deviceId) {
        // Returns false rather than throwing if the helper is absent.
        return mScanHelper != null && mScanHelper.isDeviceAdded(deviceId);
    }

    /**
     * @return IMEI number
     */
    public String getImei() {
        return mImei;
    }

    /**
     * Whether the server for test.
     * @return True, server for test, or not
     */
    public boolean serverDebug() {
        return mServerDebug;
    }

    /**
     * Whether logs should be output
     * @return True, logs being on, or not
     */
    public boolean logDebug() {
        return mLogDebug;
    }

    /**
     * Start scan. It will first update local data according to whether data
     * expired.
     * @param callback The scan callback
     */
    public void startScan(final IDeviceScanCallback callback) {
        // A second call during a scan is ignored entirely, so its callback does not replace the
        // one already registered.
        if (mScanHelper.isScaning()) {
            IotLog.v(TAG, "[startScan] isScaning, return.");
            return;
        }

        IotLog.v(TAG, "[startScan]");
        mScanHelper.setDeviceScanCallback(callback);
        long update = PrefsUtils.getLastCategoryUpdateTime();
        // elapsedRealtime restarts from zero on reboot, so now < update means the stored time
        // predates a reboot and is treated as expired. Example: update 5,000,000 and now 9,000,000
        // give a gap of 4,000,000 ms, which is over 3,600,000, so products are queried.
        long now = SystemClock.elapsedRealtime();
        // Refresh the product data at most once an hour
        if ((now - update > 3600000L || now < update)
                && NetworkUtils.isNetworkAvailable()) {
            RequestHelper.queryProducts(new RequestHelper.IRequestCallback() {
                @Override
                public void onResponse(int code) {
                    // The time is recorded only on HTTP 200, so a failed query is retried on the
                    // next startScan; scanning starts whatever the code.
                    if (code == HttpURLConnection.HTTP_OK) {
                        PrefsUtils.setLastCategoryUpdateTime(SystemClock.elapsedRealtime());
                    }
                    mScanHelper.startScan();
                }
            });
        } else {
            mScanHelper.startScan();
        }

        // Runs independently of the refresh branch, so config files are checked even while the
        // product query is still pending.
        if (NetworkUtils.isNetworkAvailable()) {
            GlobalScanManager.getInstance().checkScanConfigFiles();
        }
    }

    public void stopScan() {
        IotLog.v(TAG, "[stopScan]");
        if (mScanHelper != null) {
            mScanHelper.stopScan();
            // Drops the callback reference so a stopped scan no longer holds the caller's object.
            mScanHelper.setDeviceScanCallback(null);
        }
    }

    public DeviceInfo startIotQrCode(String qrCode) {
        IotLog.v(TAG, "[startIotQrCode]");
        if (NetworkUtils.isNetworkAvailable()) {
            // The config check happens before parsing, so it runs even for codes that later prove
            // invalid.
            GlobalScanManager.getInstance().checkQrCodeConfigFiles();
        }

        DeviceInfo deviceInfo = QrCodeHelper.parseQrCode(qrCode);
        // Unparseable and invalid codes both yield null, so callers cannot tell them apart.
        if (deviceInfo == null
                || !deviceInfo.isQrCodeValid()) {
            IotLog.v(TAG, "[startIotQrCode] is not valid.");
            return null;
        }

        return deviceInfo;
    }

    public boolean startConfigIotDevice(Context context, DeviceInfo deviceInfo) {
        if (deviceInfo == null) {
            IotLog.v(TAG, "[startConfigIotDevice] deviceInfo null.");
            return false;
        }

        String configJson = QrCodeHelper.getConfigJson(deviceInfo);
        IotLog.v(TAG, "[startConfigIotDevice] configJson:" + configJson);

        Intent intent = new Intent(ACTION_IOT_CONFIG);
        intent.putExtra(EXTRA_IOT_CONFIG_JSON, configJson);
        intent.putExtra(EXTRA_CALLING_PKG, context.getPackageName());
        // NEW_TASK lets a non-activity context, such as the application context, start an
        // activity; CLEAR_TASK clears any existing task of the target before it starts.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        try {
            // Fails, for example, when no activity handles the action; the exception is logged and
            // reported as false.
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

        return true;
    }

    public boolean startDownloadVHome(Context context) {
        IotLog.v(TAG, "[startDownloadVHome]");
        return QrCodeHelper.jumpToAppStoreDetail(context);
    }

    /**
     * Provide Builder for IotScanManager.
     */
    public static class Builder {
        private Context context;
        private String imei;
        private boolean logDebug;
        private boolean serverDebug;

        public Builder context(Context cxt) {
            // Keeps the application context so the long-lived singleton does not hold an Activity;
            // a null cxt throws NullPointerException here.
            this.context = cxt.getApplicationContext();
            return this;
        }

        public Builder imei(String imei) {
            this.imei = imei;
            return this;
        }

        public Builder logDebug(boolean logDebug) {
            this.logDebug = logDebug;
            return this;
        }

        public Builder serverDebug(boolean serverDebug) {
            this.serverDebug = serverDebug;
            return this;
        }

        public void init() {
            if (context == null) {
                throw new IllegalArgumentException("Context should not be null!");
            }

            // Later init calls are silently ignored, and any new builder settings are discarded.
            if (sInstance == null) {
                IotScanManager.createIotScanManager(new IotScanManager(this));
                // Local data is loaded only when the instance is first created.
                GlobalScanManager.getInstance().loadLocalData();
            }
        }
    }
}
