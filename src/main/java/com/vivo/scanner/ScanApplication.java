/*
 * Application subclass whose onCreate does the eager setup. It stores a static instance and starts
 * a background looper thread. It then initializes screen size, the app initializer, activity
 * tracking and the upgrade helper, whose setup depends on the API level, and finally the AI SDK.
 * The logger, certificate and IoT scan setups run only when their public methods are called. Each
 * of them uses a boolean flag so that repeated calls do nothing.
 */
package com.vivo.scanner;

import android.app.Application;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;

import com.alipay.mobile.common.logging.api.LoggerFactory;
import com.evrovan.verify.CertificateManager;
import com.vivo.app.AppInitializer;
import com.vivo.aisdk.AISdkManager;
import com.vivo.identifier.IdentifierManager;
import com.vivo.iot.sdk.IotScanManager;
import com.vivo.scanner.util.AppUtils;
import com.vivo.scanner.util.Logger;
import com.vivo.scanner.util.ScreenSize;
import com.vivo.upgradelibrary.UpgrageModleHelper;
import com.vivo.upgradelibrary.utils.AdapterAndroidQ;

public class ScanApplication extends Application {
    private static final String TAG = ScanApplication.class.getSimpleName();
    private static ScanApplication instance;
    private boolean aiSdkInited = false;
    private boolean certInited = false;
    private boolean iotInited = false;
    private boolean loggerInited = false;
    private boolean backgroundInited = false;
    private Handler handler;

    @Override
    public void onCreate() {
        super.onCreate();
        Logger.debug(TAG, "onCreate()");
        // getInstance() returns null until this assignment runs.
        instance = this;
            Logger.debug(TAG, "is default process, init");
            // getHandler() returns null before this runs. The thread's looper is never quit here,
            // so it lives as long as the process.
            initBackgroundHandler();
            ScreenSize.init(this);
            AppInitializer.init(this);
            ActivityTracker.register(this);
            //android10.0提示
            if (Build.VERSION.SDK_INT >= 29) {
                // From API 29, the upgrade helper gets identifiers through an adapter backed by
                // IdentifierManager. Each getter queries it again on every call.
                UpgrageModleHelper.getInstance().initialize(this, new AdapterAndroidQ() {
                    @Override
                    public String getOaid() {
                        return IdentifierManager.getOAID(getApplicationContext());
                    }

                    @Override
                    public String getAaid() {
                        return IdentifierManager.getAAID(getApplicationContext());
                    }

                    @Override
                    public String getVaid() {
                        return IdentifierManager.getVAID(getApplicationContext());
                    }
                });
            } else {
                UpgrageModleHelper.getInstance().initialize(this);
            }
            initAiSdk();
    }

    private void initBackgroundHandler() {
        HandlerThread thread = new HandlerThread("Application-Background",
                5);
        thread.start();
        handler = new Handler(thread.getLooper());
    }

    public Handler getHandler() {
        return handler;
    }

    public static ScanApplication getInstance() {
        return instance;
    }

    /**
     * Each flag is set before its library call, so later calls return at once, and a call that
     * threw is not retried.
     */
    public void initLogger() {
        if (!loggerInited) {
            loggerInited = true;
            LoggerFactory.init(getApplicationContext());
        }
    }

    public void initAiSdk() {
        if (!aiSdkInited) {
            aiSdkInited = true;
            new AISdkManager.Builder()
                    .context(this)
                    .userId("scanner")
                    .init();
        }
    }

    public void initCertificate() {
        if (!certInited) {
            certInited = true;
            CertificateManager.init(this);
            // The listener only logs whether the certificate has expired.
            CertificateManager.loadAndSaveCertificate(this, new CertificateManager.NetVerifyListener() {
                @Override
                public void onExpireResult(boolean isExpire) {
                    Logger.info(TAG,"isExpire: "+isExpire);
                }
            });
        }
    }

    public void initIotScan() {
        // Runs once per process, guarded by backgroundInited.
        if ( !backgroundInited ) {
            backgroundInited = true;

            String imei = AppUtils.getDeviceId(this);
            // An empty device id is replaced with a fixed string, so the builder always receives a
            // non-empty value.
            if (TextUtils.isEmpty(imei)) {
                imei = "0123456789";
            }

            new IotScanManager.Builder()
                    .context(this)
                    .imei(imei)
                    .init();

        }
    }
}
