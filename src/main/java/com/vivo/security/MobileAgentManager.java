/*
 * Process-wide singleton that tracks whether the security SDK has been set up. init stores the
 * configuration and reports success from the SecurityCryptor.isLoadSoOK flag. isInited and
 * checkInited then answer from that stored state, and freeResource asks the native side to release
 * its resources.
 */
package com.vivo.security;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;

import com.vivo.security.jni.SecurityCryptor;
import com.vivo.security.utils.VLog;

public class MobileAgentManager {

    public static String TAG = "MobileAgentManager";

    private static volatile MobileAgentManager mInstance = null;
    private Configuration configuration = null;
    private boolean mIsInitSuccess = false;
    private boolean isActiveCall;

    private MobileAgentManager() {
    }

    /**
     * Double-checked locking over the volatile field creates at most one instance even when
     * threads race.
     */
    static MobileAgentManager getInstance() {
        if (mInstance == null) {
            synchronized (MobileAgentManager.class) {
                if (mInstance == null) {
                    mInstance = new MobileAgentManager();
                }
            }
        }
        return mInstance;
    }

    boolean init(Configuration configuration) throws JVQException {
        return init(configuration, true);
    }

    boolean init(Configuration configuration, boolean isActiveCall)
            throws JVQException {
        if (configuration == null) {
            throw new JVQException("configuration is null!", 501);
        }

        // Once set up, a repeat call only copies the two flags into the stored configuration and
        // returns the earlier result; the other fields of the new configuration are ignored.
        if (isInited()) {
            this.configuration.isChangeImei = configuration.isChangeImei;
            this.configuration.isSaveSDCard = configuration.isSaveSDCard;
            return this.configuration.securityInitSucess;
        }

        try {
            this.isActiveCall = isActiveCall;
            this.configuration = configuration;
            SecurityCryptor.initClass = true;

            boolean isLoadSoOK = SecurityCryptor.isLoadSoOK;
            // A false flag returns false but keeps the configuration, so isInited stays false and
            // a later init call runs this path again.
            if (!isLoadSoOK) {
                return false;
            } else {
                this.configuration.securityInitSucess = true;
                mIsInitSuccess = true;
                return true;
            }

        } catch (Throwable t) {
            t.printStackTrace();
            VLog.e(TAG, "initSecurityData failed! security_data.png not exist?", t);
            // Any throwable is rethrown as a JVQException with code 520, while a null
            // configuration gets code 501.
            throw new JVQException(t, 520);
        }
    }

    boolean isInited() {
        return configuration != null && SecurityCryptor.isLoadSoOK;
    }

    /**
     * Stricter than isInited because it also requires mIsInitSuccess, which only a successful init
     * sets.
     */
    boolean checkInited() {
        if (configuration == null) {
            VLog.w(TAG, "checkInited SecuritySDK is not inited!");
            return false;
        }
        if (!mIsInitSuccess) {
            VLog.w(TAG, "checkInited SecuritySDK init failed!");
            return false;
        }

        return true;
    }

    private static int getResourceId(Context context, String resName, String resType)
            throws PackageManager.NameNotFoundException {
        PackageManager pm = context.getPackageManager();
        String pkgName = context.getPackageName();
        Resources resources = pm.getResourcesForApplication(pkgName);

        return resources.getIdentifier(resName, resType, pkgName);
    }

    void freeResource() {
        if (SecurityCryptor.nativeFreeResource()) {
            VLog.i(TAG, "free resource success!");
        }
    }
}
