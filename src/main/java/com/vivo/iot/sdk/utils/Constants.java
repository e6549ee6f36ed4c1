/*
 * Holds shared file-name and config-type strings. It also builds the content URIs of the app's IoT
 * provider from the application package, once setContext supplies a Context.
 */
package com.vivo.iot.sdk.utils;

import android.content.Context;
import android.net.Uri;

public class Constants {
    public static final String WIFI_XML_NAME = "wifi_scan_rule.xml";
    public static final String BLE_XML_NAME = "ble_scan_rule.xml";
    public static final String QRCODE_XML_NAME = "qrcode_scan_rule.xml";
    public static final String UPNP_XML_NAME = "upnp_scan_rule.xml";
    public static final String DEVICES_JSON_NAME = "devices.json";
    public static final String PRODUCT_CODE_JSON_NAME = "product_codes.json";

    public static final String CONFIG_TYPE_WIFI = "wifi";
    public static final String CONFIG_TYPE_BLE = "ble";
    public static final String CONFIG_TYPE_LAN = "lan";
    public static final String CONFIG_TYPE_QRCODE = "qrcode";
    public static final String CONFIG_TYPE_PRODUCTS = "products";

    /**
     * These are the keys accepted by getUri.
     */
    public static final int TYPE_DEVICE_CATEGORY = 1;
    public static final int TYPE_PRODUCTS_NAME_MAP = 2;
    public static final int TYPE_CONFIG_FILE = 3;
    public static final int TYPE_FOUND_DEVICE = 4;

    /**
     * Public and static, so it is shared across the process. setContext stores it and must run
     * before getAuthority or getUri, which return null until then.
     */
    public static Context CONTEXT;

    private static String sAuthority;
    private static Uri uriDeviceCategory;
    private static Uri uriProductsCode;
    private static Uri uriConfigFile;
    private static Uri uriFoundDevice;

    public static void setContext(Context context) {
        CONTEXT = context;
        sAuthority = CONTEXT.getPackageName() + ".iot.provider";
        uriDeviceCategory = Uri.parse("content://" + sAuthority + "/device_category");
        uriProductsCode = Uri.parse("content://" + sAuthority + "/products_code_info");
        uriConfigFile = Uri.parse("content://" + sAuthority + "/config_file");
        uriFoundDevice = Uri.parse("content://" + sAuthority + "/found_device");
    }

    public static String getAuthority() {
        return sAuthority;
    }

    /**
     * Maps the TYPE_ constants 1 to 4 to the matching URI; any other value returns null.
     */
    public static Uri getUri(int type) {
        if (type == TYPE_DEVICE_CATEGORY) {
            return uriDeviceCategory;
        } else if (type == TYPE_PRODUCTS_NAME_MAP) {
            return uriProductsCode;
        } else if (type == TYPE_CONFIG_FILE) {
            return uriConfigFile;
        } else if (type == TYPE_FOUND_DEVICE) {
            return uriFoundDevice;
        }
        return null;
    }
}
