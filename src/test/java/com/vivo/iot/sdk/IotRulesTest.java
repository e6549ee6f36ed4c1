/*
 * Checks how the SDK's rule parsers, QR-code matching and content provider handle their edge
 * cases. Each test first calls IotScanSdkTest.initSdk, which resets the SDK's singletons and waits
 * for the shipped assets to load, so the tests do not depend on one another. The first test feeds
 * inline XML to the four parsers. The second compares the QR helper's raw parse with what the
 * manager hands back. The third drives the provider's URIs through a ContentResolver.
 */
package com.vivo.iot.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.vivo.iot.sdk.db.DeviceInfo;
import com.vivo.iot.sdk.devicescan.QrcodeScanRule;
import com.vivo.iot.sdk.devicescan.bean.BleScanRuleBean;
import com.vivo.iot.sdk.utils.QrCodeHelper;
import com.vivo.iot.sdk.utils.ScanRuleXmlParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** The rules and branches the IoT jobs rest on: rule files, QR matching, the provider's URIs. */
@RunWith(RobolectricTestRunner.class)
public class IotRulesTest {

    @Test
    public void ruleFilesSetEachNamedPropertyAndRejectBrokenXml() throws Exception {
        IotScanSdkTest.initSdk();
        List<QrcodeScanRule> qr = ScanRuleXmlParser.parseQRCodeScanRules(
                "<rules><rule vendorCode=\"v\" mainRegex=\"^V:\" color=\"red\">"
                        + "<type subregex=\"T=\\w+\" position=\" 2\" len=\"-1\" dfStr=\"X\"/></rule>"
                        + "<rule vendorCode=\"w\" mainRegex=\"^W:\"/></rules>");
        // Both rules are kept, including the second one, which has no type child; for that rule
        // getType is null, not an empty object.
        assertEquals(2, qr.size());
        assertEquals("^V:", qr.get(0).getMainregex());
        // The position attribute is " 2", with a leading space, and it must still read as the int
        // 2.
        assertEquals(2, qr.get(0).getType().getPosition());
        assertEquals("X", qr.get(0).getType().getDfStr());
        assertNull(qr.get(1).getType());

        BleScanRuleBean ble = ScanRuleXmlParser.parseBleScanRules(
                "<rules><rule vendorCode=\"v\" mainRegex=\"V.*\"><ads dfInt=\"1\"/>"
                        + "<sn position=\"4\" len=\"2\" oder=\"1\"/></rule></rules>").get(0);
        // In the BLE parser each child element (ads, sn) becomes its own bean, with the numeric
        // attributes read as ints.
        assertEquals(1, ble.getAds().getDfInt());
        assertEquals(1, ble.getSn().getOder());
        // A rule file whose XML is cut off yields null rather than a partial list, and an empty
        // string does the same.
        assertNull(ScanRuleXmlParser.parseWifiScanRules("<rules><rule vendorCode=\"v\">"));
        assertNull(ScanRuleXmlParser.parseUPnPScanRules(""));
    }

    @Test
    public void qrCodeGivesADeviceOnlyForAKnownProduct() throws Exception {
        IotScanSdkTest.initSdk();
        // the rule matches, the product type is unknown: parsed, but no device for the app
        DeviceInfo fan = QrCodeHelper.parseQrCode("ACME:T=FAN;SN=77;");
        assertEquals("acme", fan.getVendorCode());
        assertEquals("77", fan.getDeviceSn());
        assertEquals(0, fan.getClassId());
        // The manager returns no device for that same code, because its class is unknown.
        assertNull(IotScanManager.getInstance().startIotQrCode("ACME:T=FAN;SN=77;"));
        // the main pattern may span lines; without a subtype the type alone is looked up
        DeviceInfo plug = IotScanManager.getInstance().startIotQrCode("ACME:T=PLUG;\nSN=5;");
        assertEquals("Acme Plug", plug.getName());
        assertEquals("Plug", plug.getClassName());
    }

    @Test
    public void providerServesEachTableAndRowUri() throws Exception {
        ContentResolver resolver = IotScanSdkTest.initSdk().getContentResolver();
        Uri devices = Uri.parse("content://com.vivo.scanner.iot.provider/found_device");
        ContentValues values = new ContentValues();
        values.put("device_id", "uri-1");
        values.put("manufacturer_id", "acme");
        Uri row = resolver.insert(devices, values);
        // The inserted row's URI is the table URI followed by "/id"; removing the trailing digits
        // must give the table URI back.
        assertEquals(devices, Uri.parse(row.toString().replaceAll("/\\d+$", "")));
        values.put("manufacturer_id", "skyworth");
        // An update through the row URI changes exactly that one row, which the query below reads
        // back.
        assertEquals(1, resolver.update(row, values, null, null));
        try (Cursor cursor = resolver.query(row, null, null, null, null)) {
            cursor.moveToFirst();
            assertEquals("skyworth", cursor.getString(cursor.getColumnIndex("manufacturer_id")));
        }
        // Inserting through a row URI, rather than a table URI, returns null.
        assertNull(resolver.insert(row, values));
        assertEquals(1, resolver.delete(row, null, null));
        // Deleting from this table with no selection must remove 0 rows.
        assertEquals(0, resolver.delete(
                Uri.parse("content://com.vivo.scanner.iot.provider/products_code_info"), null, null));
        // A path the provider does not serve gives a null cursor.
        assertNull(resolver.query(
                Uri.parse("content://com.vivo.scanner.iot.provider/devices"), null, null, null, null));
    }
}
