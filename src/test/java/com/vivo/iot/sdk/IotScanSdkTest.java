package com.vivo.iot.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;

import com.vivo.iot.sdk.db.DbUtils;
import com.vivo.iot.sdk.db.DeviceInfo;
import com.vivo.iot.sdk.db.FoundDeviceInfo;
import com.vivo.iot.sdk.devicescan.BleDeviceScanner;
import com.vivo.iot.sdk.devicescan.GlobalScanManager;
import com.vivo.iot.sdk.devicescan.WifiDeviceScanner;
import com.vivo.iot.sdk.devicescan.upnp.UPnPIntentService;
import com.vivo.iot.sdk.utils.HeavyWorkerThread;
import com.vivo.iot.sdk.utils.QrCodeHelper;
import com.vivo.scanner.StartEnv;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import standin.IotEndpoints;
import standin.SsdpDevice;

/** The IoT SDK's jobs, called as the app calls them, against the stand-ins of stubs/. */
@RunWith(RobolectricTestRunner.class)
public class IotScanSdkTest {

    /** As ScanApplication.initIotScan does, then waits for the asset load queued by init. */
    static Application initSdk() throws InterruptedException {
        StartEnv.prepare();
        Application app = RuntimeEnvironment.getApplication();
        // the SDK's singletons live as long as the process, and each test has a new Application
        ReflectionHelpers.setStaticField(IotScanManager.class, "sInstance", null);
        ReflectionHelpers.setStaticField(BleDeviceScanner.class, "instance", null);
        ReflectionHelpers.setStaticField(WifiDeviceScanner.class, "instance", null);
        // init queues the asset load on the worker thread, so the rules are not ready when it
        // returns.
        new IotScanManager.Builder().context(app).imei("0123456789").init();
        // Callers must not read rules or product data before this point.
        settle();
        return app;
    }

    /** Waits for the jobs queued on the SDK's worker thread (asset load, config checks). */
    static void settle() throws InterruptedException {
        // A job queued behind the earlier ones counts the latch down once the worker reaches it.
        // If the worker does not get there within 10 s, the test fails.
        CountDownLatch done = new CountDownLatch(1);
        HeavyWorkerThread.getInstance().runThread(done::countDown);
        assertTrue(done.await(10, TimeUnit.SECONDS));
    }

    /**
     * Polls the condition, running the main looper's pending messages between checks so that
     * callbacks posted there get delivered. It fails after 30 s.
     */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 30000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    @Test
    public void initLoadsTheRulesAndDataOfItsAssets() throws Exception {
        initSdk();
        GlobalScanManager rules = GlobalScanManager.getInstance();
        // The shipped assets hold 2 BLE rules, 1 Wi-Fi rule and one QR rule, for vendor acme.
        assertEquals(2, rules.getBleListRegex().size());
        assertEquals(1, rules.getWifiListRegex().size());
        assertEquals("acme", rules.getQrcodeListRegex().get(0).getVendorCode());
        // Product data is looked up by vendor, type and subtype, and category data by vendor id
        // and class id.
        assertEquals("White lamp", DbUtils.queryProductCodeInfo("acme", "LAMP", "W1").getSubName());
        assertEquals("TV box", DbUtils.getLocalCategoryInfo("1002", 103).getClassName());
    }

    @Test
    public void deviceQrCodeGivesTheDeviceOfTheShippedRules() throws Exception {
        initSdk();
        // as VHomeResultHandler.canHandle asks
        DeviceInfo lamp = IotScanManager.getInstance().startIotQrCode("ACME:T=LAMP;P=C1;SN=00A7F3;");
        assertEquals("1001", lamp.getVendorId());
        assertEquals(101, lamp.getClassId());
        assertEquals("Acme Colour lamp", lamp.getName());
        assertEquals("Lamp", lamp.getClassName());
        assertEquals("00A7F3", lamp.getDeviceSn());
        // The same device text preceded by a URL gives no device.
        assertNull(IotScanManager.getInstance().startIotQrCode("https://example.org/ACME:T=LAMP"));
    }

    @Test
    public void configRefreshDownloadsAPublishedRuleFileAndUsesIt() throws Exception {
        Application app = initSdk();
        String code = "https://acme.example/d?t=PLUG&sn=91";
        // None of the shipped rules matches this URL form yet.
        assertNull(QrCodeHelper.parseQrCode(code));

        ByteArrayOutputStream shipped = new ByteArrayOutputStream();
        app.getAssets().open("qrcode_scan_rule.xml").transferTo(shipped);
        // The published file is the shipped file plus one rule. It reads the type from the second
        // field and the serial from the third, so the old codes keep matching after the switch.
        String rules = shipped.toString("UTF-8").replace("</rules>",
                "<rule vendorCode=\"acme\" mainRegex=\"^https://acme\\.example/d\\?\">"
                        + "<type subregex=\"t=[A-Z]+\" position=\"2\" len=\"-1\" />"
                        + "<sn subregex=\"sn=[0-9]+\" position=\"3\" len=\"-1\" /></rule></rules>");
        IotEndpoints.publish("qrcode", "qrcode_rules_2.xml", rules.getBytes(StandardCharsets.UTF_8));

        // as each device QR code does (IotScanManager.startIotQrCode)
        GlobalScanManager.getInstance().checkQrCodeConfigFiles();
        // The download and reload happen asynchronously. The list grows from 1 to 2 rules once the
        // new file is in use.
        waitFor(() -> GlobalScanManager.getInstance().getQrcodeListRegex().size() == 2);
        DeviceInfo plug = IotScanManager.getInstance().startIotQrCode(code);
        // The type PLUG maps to class 102, and the sn field gives the serial "91".
        assertEquals(102, plug.getClassId());
        assertEquals("91", plug.getDeviceSn());
        // The config record keeps the local path of the downloaded file, which the write below
        // reuses.
        assertTrue(DbUtils.queryConfigFileInfo("qrcode").getFileName().endsWith("qrcode_rules_2.xml"));
        assertNotNull(IotScanManager.getInstance().startIotQrCode("ACME:T=LAMP;P=W1;SN=1;"));

        // a changed download is not used, and the next check fetches it again (after the checks
        // that the two codes above queued, which find the file unchanged)
        settle();
        Files.write(Paths.get(DbUtils.queryConfigFileInfo("qrcode").getFileName()), "<rules/>".getBytes());
        GlobalScanManager.getInstance().updateConfig("qrcode");
        // The overwritten file is not loaded; only the one shipped rule remains.
        assertEquals(1, GlobalScanManager.getInstance().getQrcodeListRegex().size());
        // The next check fetches the published file again, which brings the count back to 2.
        GlobalScanManager.getInstance().checkQrCodeConfigFiles();
        waitFor(() -> GlobalScanManager.getInstance().getQrcodeListRegex().size() == 2);
    }

    @Test
    public void scanFindsBleWifiAndLanDevices() throws Exception {
        Application app = initSdk();
        BluetoothAdapter adapter = app.getSystemService(BluetoothManager.class).getAdapter();
        shadowOf(adapter).setEnabled(true);
        byte[] name = "ACME_LAMP_W1_0A1B".getBytes(StandardCharsets.US_ASCII);
        // One advertising structure: its length byte counts the type byte plus the name. For this
        // 17-byte name, record[0] is 18.
        byte[] record = new byte[name.length + 2];
        record[0] = (byte) (name.length + 1);
        // 0x09 is the complete-local-name type.
        record[1] = 0x09;
        System.arraycopy(name, 0, record, 2, name.length);
        shadowOf(adapter.getBluetoothLeScanner()).addScanResult(new ScanResult(
                adapter.getRemoteDevice("00:11:22:33:44:55"), ScanRecord.parseFromBytes(record), -50, 0));
        // a name rule that reads type (reversed) and serial from the manufacturer data
        byte[] sensor = {8, 0x09, 'A', 'C', 'M', 'E', '-', 'S', '1',
                9, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, 0x04, 0x01, (byte) 0xDE, (byte) 0xAD, 0x00, 0x07};
        shadowOf(adapter.getBluetoothLeScanner()).addScanResult(new ScanResult(
                adapter.getRemoteDevice("00:11:22:33:44:66"), ScanRecord.parseFromBytes(sensor), -50, 0));

        WifiManager wifi = app.getSystemService(WifiManager.class);
        // One nearby access point whose SSID carries the product type and an id.
        shadowOf(wifi).setScanResults(Collections.singletonList(
                ShadowScanResult.newInstance("ACME-PLUG-7F3A", "66:77:88:99:aa:bb", "", -40, 2437)));
        // The phone appears connected to Wi-Fi, both in WifiManager and as the active network,
        // while the scan runs.
        WifiInfo connection = ShadowWifiInfo.newInstance();
        shadowOf(connection).setSSID("Home");
        shadowOf(connection).setFrequency(2412);
        shadowOf(wifi).setConnectionInfo(connection);
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                        ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        SsdpDevice.start("4d9c-box", "STB", "LivingRoom", "acme");

        // Callbacks may come from other threads, so the list is synchronized.
        List<DeviceInfo> found = Collections.synchronizedList(new ArrayList<>());
        // A one-element array lets the anonymous callback set the result; a plain local would have
        // to be effectively final.
        Map<String, DeviceInfo>[] end = new Map[1];
        try {
            IotScanManager.getInstance().startScan(new IDeviceScanCallback() {
                @Override
                public void onDeviceScanResult(DeviceInfo deviceInfo) {
                    found.add(deviceInfo);
                }

                @Override
                public void onScanEnd(Map<String, DeviceInfo> devices) {
                    end[0] = devices;
                }
            });
            // the system starts the LAN scan's service
            Intent lan = shadowOf(app).getNextStartedService();
            Robolectric.buildService(UPnPIntentService.class, lan).create().startCommand(0, 1);
            // Five reports are expected: one from each BLE advertiser, the access point, and two
            // for the box.
            waitFor(() -> found.size() >= 5);
            IotScanManager.getInstance().stopScan();
        } finally {
            SsdpDevice.stop();
        }
        List<String> names = new ArrayList<>();
        for (DeviceInfo device : found) {
            names.add(device.getName() + "@" + device.getDeviceMac());
            assertTrue(device.getUrl(), device.getUrl().endsWith(".png"));
        }
        // The scanners report in no fixed order, so the names are sorted before comparing.
        Collections.sort(names);
        // the box answers as an IoT device, then as a media renderer confirmed by its HTTP probe
        assertEquals("[Acme Door sensor@00:11:22:33:44:66, Acme Plug@66:77:88:99:aa:bb, Acme TV box@4d9c-box, "
                + "Acme White lamp0A1B@00:11:22:33:44:55, Skyworth TV box@4d9c-box]", names.toString());
        // The found-device table holds the box's later answer, from vendor skyworth.
        assertEquals("skyworth", DbUtils.queryFoundDeviceByDeviceId("4d9c-box"));
        assertEquals("dead0007", end[0].get("00:11:22:33:44:66").getDeviceSn());
        // The end map is keyed by MAC or device id. The box's two reports share one key, so five
        // reports give 4 entries.
        assertEquals(4, end[0].size());
    }

    @Test
    public void dbUtilsWritesAndReadsBackThroughTheProvider() throws Exception {
        initSdk();
        FoundDeviceInfo box = new FoundDeviceInfo();
        box.setDeviceId("uuid-db-1");
        box.setDeviceIp("192.0.2.7");
        box.setManufacturerId("skyworth");
        // The insert goes through the provider and reports success.
        assertTrue(DbUtils.addFoundDeviceInfo(box));
        assertEquals("skyworth", DbUtils.queryFoundDeviceByDeviceId("uuid-db-1"));
        box.setManufacturerId("acme");
        // The update matches the row by device id, so the later read returns the new manufacturer.
        assertTrue(DbUtils.updateFoundDeviceInfo(box));
        assertEquals("acme", DbUtils.queryFoundDeviceByDeviceId("uuid-db-1"));
        // An id with no row gives null.
        assertNull(DbUtils.queryFoundDeviceByDeviceId("uuid-db-2"));
    }
}
