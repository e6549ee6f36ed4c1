/*
 * Keeps the device-scan rule lists for Wi-Fi, BLE, QR code and UPnP in memory and refreshes them
 * from config files. Each list is built by getting a config string and parsing it with
 * ScanRuleXmlParser. That string comes from a downloaded file recorded in the database while its
 * MD5 still matches, or else from a bundled asset. Each list has its own static lock, held both
 * when a load swaps in a new list and when a getter copies it out. checkConfig decides per type
 * whether to ask RequestHelper for fresh configs, and updateConfig reloads one type by name.
 */
package com.vivo.iot.sdk.devicescan;

import android.os.SystemClock;
import android.text.TextUtils;

import com.vivo.iot.sdk.db.ConfigFileInfo;
import com.vivo.iot.sdk.db.DbUtils;
import com.vivo.iot.sdk.db.ProductCodeInfo;
import com.vivo.iot.sdk.devicescan.bean.BleScanRuleBean;
import com.vivo.iot.sdk.devicescan.bean.UPnPScanRuleBean;
import com.vivo.iot.sdk.devicescan.bean.WifiScanRuleBean;
import com.vivo.iot.sdk.utils.HeavyWorkerThread;
import com.vivo.iot.sdk.utils.IotLog;
import com.vivo.iot.sdk.utils.JsonParser;
import com.vivo.iot.sdk.utils.Md5Utils;
import com.vivo.iot.sdk.utils.RequestHelper;
import com.vivo.iot.sdk.utils.ScanRuleXmlParser;
import com.vivo.iot.sdk.utils.VivoIoUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class GlobalScanManager {
    private static final String TAG = "GlobalScanManager";
    /**
     * Volatile so the double-checked locking in getInstance publishes a fully built instance to
     * other threads.
     */
    private static volatile GlobalScanManager sInstance = null;
    /**
     * One lock per rule list, so loading or reading one type does not wait on another.
     */
    private static final Object mWifiLock = new Object();
    private static final Object mBleLock = new Object();
    private static final Object mQrcodeLock = new Object();
    private static final Object mUPnPLock = new Object();

    private List<WifiScanRuleBean> mWifiListRegex;
    private List<BleScanRuleBean> mBleListRegex;
    private List<QrcodeScanRule> mQrcodeListRegex;
    private List<UPnPScanRuleBean> mUPnPScanListRegex;

    /**
     * Starting the load here means the first getInstance call also queues the initial config load.
     */
    private GlobalScanManager() {
        // private constructor for singleton Mgr.
        this.loadLocalData();
    }

    public static GlobalScanManager getInstance() {
        if (sInstance == null) {
            synchronized (GlobalScanManager.class) {
                if (sInstance == null) {
                    sInstance = new GlobalScanManager();
                }
            }
        }
        return sInstance;
    }

    /**
     * Loads devices, product codes, BLE, Wi-Fi and QR-code rules in that order inside one
     * runnable; UPnP rules are loaded only through updateConfig("lan").
     */
    public void loadLocalData() {
        HeavyWorkerThread.getInstance().runThread(new Runnable() {
            @Override
            public void run() {
                loadDevices();
                loadProductCodes();
                loadBleConfig();
                loadWifiConfig();
                loadQRCodeConfig();
            }
        });
    }


    /**
     * Returns a new list of cloned beans, so callers can change it without touching the shared
     * list; returns null when no load has stored a list yet or the parser gave null.
     */
    public List<BleScanRuleBean> getBleListRegex() {
        synchronized (mBleLock) {
            if (mBleListRegex != null) {
                List<BleScanRuleBean> ilist = new ArrayList<>();
                for (BleScanRuleBean item : mBleListRegex) {
                    ilist.add(item.clone());
                }
                return ilist;
            }
            return null;
        }
    }

    public List<WifiScanRuleBean> getWifiListRegex() {
        synchronized (mWifiLock) {
            if (mWifiListRegex != null) {
                List<WifiScanRuleBean> ilist = new ArrayList<>();
                for (WifiScanRuleBean item : mWifiListRegex) {
                    ilist.add(item.clone());
                }
                return ilist;
            }
            return null;
        }
    }

    /**
     * Each QrcodeScanRule clone still shares its Item objects with the stored rule, so changing an
     * Item's fields through the returned list also changes the stored rules.
     */
    public List<QrcodeScanRule> getQrcodeListRegex() {
        synchronized (mQrcodeLock) {
            if (mQrcodeListRegex != null) {
                List<QrcodeScanRule> ilist = new ArrayList<>();
                for (QrcodeScanRule item : mQrcodeListRegex) {
                    ilist.add(item.clone());
                }
                return ilist;
            }
            return null;
        }
    }

    /**
     * Checks the three types one after another in a single runnable; QR-code config has its own
     * entry point, and "lan" is not checked here.
     */
    public void checkScanConfigFiles() {
        HeavyWorkerThread.getInstance().runThread(new Runnable() {
            @Override
            public void run() {
                checkConfig("wifi");
                checkConfig("ble");
                checkConfig("products");
            }
        });
    }

    public void checkQrCodeConfigFiles() {
        HeavyWorkerThread.getInstance().runThread(new Runnable() {
            @Override
            public void run() {
                checkConfig("qrcode");
            }
        });
    }


    /**
     * Runs the matching loader on the caller's thread rather than through HeavyWorkerThread; an
     * unknown or null type does nothing.
     */
    public void updateConfig(String type) {
        if (TextUtils.equals(type, "qrcode")) {
            loadQRCodeConfig();
        } else if (TextUtils.equals(type, "lan")) {
            loadUpnpConfig();
        } else if (TextUtils.equals(type, "wifi")) {
            loadWifiConfig();
        } else if (TextUtils.equals(type, "ble")) {
            loadBleConfig();
        } else if (TextUtils.equals(type, "products")) {
            loadProductCodes();
        }
    }

    private void loadDevices() {
        String nativeDevices = VivoIoUtils.readAssertResource("devices.json");
        JsonParser.parseProducts(nativeDevices);
    }

    private void loadProductCodes() {
        String productstr = getConfigString("products", "product_codes.json");
        ArrayList<ProductCodeInfo> productCodeInfos = new ArrayList<>();
        JsonParser.parseProductCodes(productstr, productCodeInfos);
        DbUtils.addProductCodeInfos(productCodeInfos);
    }


    private void loadBleConfig() {
        String bleXmlStr = getConfigString("ble", "ble_scan_rule.xml");
        List<BleScanRuleBean> bleList = ScanRuleXmlParser.parseBleScanRules(bleXmlStr);
        // Parsing happens outside the lock, so the lock is held only for the reference swap.
        synchronized (mBleLock) {
            mBleListRegex = bleList;
        }
    }

    private void loadWifiConfig() {
        String wifiXmlStr = getConfigString("wifi", "wifi_scan_rule.xml");
        List<WifiScanRuleBean> wifiList = ScanRuleXmlParser.parseWifiScanRules(wifiXmlStr);
        synchronized (mWifiLock) {
            mWifiListRegex = wifiList;
        }
    }

    private void loadUpnpConfig() {
        String upnpXmlStr = getConfigString("lan", "upnp_scan_rule.xml");
        List<UPnPScanRuleBean> upnpList = ScanRuleXmlParser.parseUPnPScanRules(upnpXmlStr);
        synchronized (mUPnPLock) {
            mUPnPScanListRegex = upnpList;
        }
    }

    private void loadQRCodeConfig() {
        String qrcodeXmlStr = getConfigString("qrcode", "qrcode_scan_rule.xml");
        List<QrcodeScanRule> qrcodeList = ScanRuleXmlParser.parseQRCodeScanRules(qrcodeXmlStr);
        synchronized (mQrcodeLock) {
            mQrcodeListRegex = qrcodeList;
        }
    }

    /**
     * Prefers the downloaded file and falls back to the asset named assert_name. Example: a "ble"
     * record pointing to an existing file whose MD5 equals the stored one returns that file's
     * text; a missing record, a missing file, an MD5 mismatch or an empty file all leave xmlStr
     * empty, and ble_scan_rule.xml is read from assets.
     */
    private String getConfigString(String type, String assert_name) {
        String xmlStr = "";
        ConfigFileInfo info = DbUtils.queryConfigFileInfo(type);
        if (info != null && !TextUtils.isEmpty(info.getFileName())) {
            String filePath = info.getFileName();
            File f = new File(filePath);
            if (f.exists()) {
                String md5 = Md5Utils.getMD5ByFile(f);
                // On a mismatch the file is left unread, so the asset fallback below is used.
                if (!TextUtils.equals(md5, info.getMd5())) {
                    // file is modified.
                } else {
                    xmlStr = VivoIoUtils.readFile(filePath);
                }
            }
        }
        if (TextUtils.isEmpty(xmlStr)) {
            xmlStr = VivoIoUtils.readAssertResource(assert_name);
        }
        return xmlStr;
    }

    /**
     * Sends a request with version 0 when there is no record, no path or no file, or when the MD5
     * differs. Otherwise it sends the stored version only when the record is stale. It never
     * reloads lists itself.
     */
    private void checkConfig(String type) {
        ConfigFileInfo info = DbUtils.queryConfigFileInfo(type);
        long curTime = SystemClock.elapsedRealtime();
        if (info != null) {
            // Example: an updateTime of 1,000,000 and a now of 50,000,000 give a diff of
            // 49,000,000, which is above 43,200,000, so a request with the stored version is sent.
            long diff = curTime - info.getUpdateTime();
            String filePath = info.getFileName();
            if (!TextUtils.isEmpty(filePath)) {
                File f = new File(filePath);
                if (f.exists()) {
                    String md5 = Md5Utils.getMD5ByFile(f);
                    if (!TextUtils.equals(md5, info.getMd5())) {
                        // file is modified.
                        IotLog.v(TAG, "[checkConfig] file not exist or md5 invalid type:" + type);
                        RequestHelper.queryScanConfigs(0, type);
                        return;
                    }
                } else {
                    IotLog.v(TAG, "[checkConfig] file not exist or md5 invalid type:" + type);
                    RequestHelper.queryScanConfigs(0, type);
                    return;
                }

                // refresh when older than 12 hours or the clock went backwards
                if (diff > 43200000 || diff < 0) {
                    IotLog.v(TAG, "[checkConfig] time longer, update:" + diff + ", type:" + type);
                    RequestHelper.queryScanConfigs(info.getVersion(), type);
                } else {
                    IotLog.v(TAG, "[checkConfig] latest update, diffTime:" + diff + ", type:" + type);
                }
            } else {
                IotLog.v(TAG, "[checkConfig] path empty." + info.toString() + ", type:" + type);
                RequestHelper.queryScanConfigs(0, type);
            }
        } else {
            IotLog.v(TAG, "[checkConfig] db query not exist, type:" + type);
            RequestHelper.queryScanConfigs(0, type);
        }
    }
}
