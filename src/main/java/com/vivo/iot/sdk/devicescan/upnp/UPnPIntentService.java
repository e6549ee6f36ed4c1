/*
 * Discovers devices on the local Wi-Fi network with SSDP searches and announces each recognised
 * one as a DevScanEvent on RxBus. startActionScan starts this IntentService, and onHandleIntent
 * passes the delay to handleActionScan on the worker thread. handleActionScan either replays the
 * cached deviceList, when a full scan started within the last 20 seconds and the cache is
 * non-empty, or runs startScanSsdpDevices. A full scan sends an iot:rootdevice search and then an
 * AVTransport search from a socket bound to port 1900, and parses the header lines of each reply.
 * Matching replies become DeviceInfo through getDeviceInfoFromUpnpDevice, which returns null, so
 * nothing is posted, when no product-code record matches. The static stopDiscovery flag is false
 * while a scan or replay runs and is shared by both paths.
 */
package com.vivo.iot.sdk.devicescan.upnp;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.SystemClock;
import android.text.TextUtils;

import com.vivo.iot.sdk.db.DbUtils;
import com.vivo.iot.sdk.db.DeviceInfo;
import com.vivo.iot.sdk.db.FoundDeviceInfo;
import com.vivo.iot.sdk.db.ProductCodeInfo;
import com.vivo.iot.sdk.rx.RxBus;
import com.vivo.iot.sdk.rx.event.DevScanEvent;
import com.vivo.iot.sdk.utils.Constants;
import com.vivo.iot.sdk.utils.IotLog;
import com.vivo.iot.sdk.utils.NetworkUtils;
import com.vivo.iot.sdk.utils.UriUtils;
import com.vivo.iot.sdk.utils.VivoIoUtils;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 使用UPNP协议查找局域网设备的后台服务
 */
public class UPnPIntentService extends IntentService {


    /**
     * Intent action that onHandleIntent routes to handleActionScan; the scan delay travels with it
     * under EXTRA_SCAN_PARAM as an int.
     */
    private static final String ACTION_START_SCAN = "com.vivo.vhome.devicescan.ssdp.action.scan";
    private static final String ACTION_STOP_SCAN = "com.vivo.vhome.devicescan.ssdp.action.stop";


    private static final String EXTRA_SCAN_PARAM = "com.vivo.vhome.devicescan.ssdp.extra.scan";


    /**
     * Shared by the replay loop and the scan. It is set false when either starts and true when it
     * ends, and is also the lock object for the socket work.
     */
    private static AtomicBoolean stopDiscovery = new AtomicBoolean(false);
    private static final String TAG = "UPnPIntentService";

    /**
     * Holds only the AVTransport devices accepted in the last full scan, not the iot:rootdevice
     * replies. It is cleared when a new scan starts and replayed by the cache path of
     * handleActionScan.
     */
    private static List<UPnPDevice> deviceList = new ArrayList<>();
    /**
     * Set from elapsedRealtime only when a full scan starts, so cache replays do not extend the
     * 20-second window.
     */
    private static long lastDiscoveryTime;
    private static long lastGetlistTime;
    /**
     * Milliseconds; compared with the difference of two elapsedRealtime readings.
     */
    private static final int TIME_GAP_LIMIT = 20 * 1000;
    /**
     * Seconds; used as the OkHttp connect timeout in checkIfSkyworthStb.
     */
    private static final int SKYWORTH_CHECK_TIMEOUT = 3;
    /**
     * Replaced as a whole by the uuid-to-IP map of a scan, and only when both receive phases
     * finish without an IOException.
     */
    private static HashMap<String, String> globaleLocalDevices = new HashMap<> ();

    public UPnPIntentService() {
        super("UPnPIntentService");
    }

    /**
     * Returns without starting the service when NetworkUtils reports no Wi-Fi. Otherwise the delay
     * rides in the intent extra and is raised to at least 8000 later.
     */
    public static void startActionScan(int delay) {
        IotLog.d(TAG, " [startActionScan] ");
        if (!NetworkUtils.isNetworkWifi ()) {
            return;
        }
        Intent intent = new Intent(Constants.CONTEXT,UPnPIntentService.class);
        intent.setAction(ACTION_START_SCAN);
        intent.putExtra(EXTRA_SCAN_PARAM, delay);
        Constants.CONTEXT.startService(intent);

    }

    /**
     * Only logs; it sends no intent and does not change stopDiscovery.
     */
    public static void stopActionScan() {
        IotLog.d(TAG, " [stopActionScan] ");
    }


    @Override
    protected void onHandleIntent(Intent intent) {

        // A null intent or an unknown action is ignored. IntentService handles one intent at a
        // time on its worker thread, so two scans of this service never overlap.
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_START_SCAN.equals(action)) {
                // A missing extra reads as 0, which handleActionScan raises to 8000.
                final int delay = intent.getIntExtra(EXTRA_SCAN_PARAM, 0);
                handleActionScan(delay);
            } else if (ACTION_STOP_SCAN.equals(action)) {
                handleActionStop();
            }
        }
    }

    private void handleActionScan(int delay) {
        long currentDiscoveryTime = SystemClock.elapsedRealtime();
        IotLog.d(TAG, "[handleActionScan] " + currentDiscoveryTime);
        // Example: a last full scan at 100000 ms and a call at 115000 ms gives a gap of 15000 ≤
        // 20000, so a non-empty cache is replayed. A call at 125000 ms (gap 25000) runs a new
        // scan. An empty cache inside the window also falls through to a new scan.
        if (currentDiscoveryTime - lastDiscoveryTime <= TIME_GAP_LIMIT && (deviceList == null || deviceList.size() != 0)) {
            IotLog.d(TAG, "discovery Too frequent ,return the cache!");
            // Cleared first so that the loop below breaks only if the flag is set to true while
            // the replay is running.
            stopDiscovery.set(false);

            for (UPnPDevice deviceInfo : deviceList) {
                if (stopDiscovery.get()) {
                    break;
                }
                // Each cached device is converted again, so a device whose product-code record is
                // missing is skipped here too.
                DeviceInfo info = (getDeviceInfoFromUpnpDevice(deviceInfo));
                if (info != null) {
                    RxBus.getInstance().post(new DevScanEvent(info, 2, 0));
                }
            }

            stopDiscovery.set(true);
            return;
        }


        // Example: a requested delay of 3000 becomes 8000; a request of 10000 stays as it is.
        if (delay < 8000) {
            delay = 8000;
        }
        // The timestamp is recorded before scanning, so the 20-second window counts from the start
        // of this scan.
        lastDiscoveryTime = currentDiscoveryTime;
        stopDiscovery.set(false);
        startScanSsdpDevices(delay);
        stopDiscovery.set(true);
    }


    /**
     * Keeps the SSID only when it is wrapped in double quotes and longer than two characters. For
     * example "\"Home\"" becomes "Home", while an unquoted "Home" or a bare pair of quotes gives
     * "", which makes startScanSsdpDevices return early.
     */
    private static String getRealSSID(String str) {

      return TextUtils.isEmpty(str) || str.length() <= 2 || !str.startsWith("\"")
                || !str.endsWith("\"") ? "" : str.substring(1, str.length() - 1);

    }

    /**
     * 开启搜索ssdp设备
     */
    public void startScanSsdpDevices(int delay) {
        // The previous cache is dropped here, even if the scan then returns early because Wi-Fi is
        // off or the SSID is unusable.
        deviceList.clear();

        // Maps uuid to the IP it was first seen at; later replies with the same uuid do not
        // overwrite it.
        HashMap<String, String> mLocalDevices = new HashMap<String, String>();

        WifiManager wifiManager = (WifiManager) Constants.CONTEXT.getSystemService(Context.WIFI_SERVICE);
        if (wifiManager == null || !wifiManager.isWifiEnabled()) {
            return;
        }
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        if (wifiInfo == null) {
            return;
        }
        String routerName = getRealSSID(wifiInfo.getSSID());
        if (TextUtils.isEmpty(routerName)) {
            return;
        }
        // WifiInfo reports the frequency in MHz; is24GHz uses it to decide which SSID field each
        // device gets.
        int frequency = wifiInfo.getFrequency();

        DatagramSocket mDatagramSocket = null;
        InetAddress broadcastIp;
        DatagramPacket mDatagramPacket;
        DatagramPacket mDatagramPacket2;
        try {
            // These are the SSDP multicast group and port; searches are sent there and replies
            // arrive on the bound socket.
            // the setting (UriUtils) points the search at this machine instead of the group
            URI group = URI.create(UriUtils.toServer("http://239.255.255.250:1900"));
            // The destination address is the host part of whatever URI UriUtils.toServer returns,
            // and the port is that URI's port.
            broadcastIp = InetAddress.getByName(group.getHost());
            // Two request texts are built, one per search target. Both use platform-default
            // encoding through getBytes.
            DiscoverMessage discoverRequestMSG = new DiscoverMessage("239.255.255.250", 1900, 1, "urn:schemas-upnp-org:service:AVTransport:1", null);
            String request = discoverRequestMSG.toString();
            byte[] requestMessage = request.getBytes();
            int messageLength = request.getBytes().length;
            int port = 1900;
            mDatagramPacket = new DatagramPacket(requestMessage, messageLength, broadcastIp, group.getPort());
            DiscoverMessage discoverRequestMSG2 = new DiscoverMessage("239.255.255.250", 1900, 1, "iot:rootdevice", null);
            String request2 = discoverRequestMSG2.toString();
            byte[] requestMessage2 = request2.getBytes();
            int messageLength2 = request2.getBytes().length;

            mDatagramPacket2 = new DatagramPacket(requestMessage2, messageLength2, broadcastIp, group.getPort());

            synchronized (stopDiscovery) {
                //这里是搜局域网是否有IOT设备，端口是1900
                mDatagramSocket = new DatagramSocket(null);
                // SO_REUSEADDR has to be set before bind, which is why the socket is created
                // unbound with a null address.
                mDatagramSocket.setReuseAddress(true);
                mDatagramSocket.bind(new InetSocketAddress(port));
                mDatagramSocket.setSoTimeout(1000);//receive()超时会抛出SocketTimeoutException，在下面捕获后继续下一轮
                // Only the iot:rootdevice search goes out in this phase; the AVTransport search is
                // sent after the socket is rebound.
                mDatagramSocket.send(mDatagramPacket2);
                int maxAttempt = 7;
                long remainingMs = 7000;
                // Each phase makes at most 7 receive attempts and stops early once no more than
                // 300 ms of its budget remain. With seven 1-second timeouts, about 7000 ms are
                // consumed, so the attempt count ends the loop at about the same time as the
                // budget. Fast replies use up attempts instead, so at most 7 datagrams are read.
                while (maxAttempt-- > 0 && remainingMs > 300) {
                    long discoveryStamp = SystemClock.elapsedRealtime();
                    try {
                        // A new 2048-byte buffer per receive; the part of a larger datagram that
                        // does not fit is discarded by DatagramSocket.
                        byte[] mByteOfPkt = new byte[2048];
                        int len = mByteOfPkt.length;
                        DatagramPacket pkt = new DatagramPacket(mByteOfPkt, len);
                        mDatagramSocket.receive(pkt);
                        long taken = SystemClock.elapsedRealtime() - discoveryStamp;
                        HashMap<String, String> responseMsg = new HashMap<>();
                        String keyNoValue = "(.*): (.*)";
                        // Greedy groups split at the last ": " in a line, so "ST: iot:rootdevice"
                        // gives key ST and value iot:rootdevice. Lines without ": ", such as the
                        // status line, are ignored.
                        Pattern pattern = Pattern.compile(keyNoValue);


                        byte[] bytePkt = pkt.getData();
                        String stringFromPacket = new String(bytePkt);
                        String[] line = stringFromPacket.split("\r\n");

                        for (String s : line) {
                            Matcher matcher = pattern.matcher(s);
                            if (matcher.matches()) {
                                // Keys are upper-cased so the lookups below match whatever case
                                // the device used; values are kept as sent.
                                responseMsg.put(matcher.group(1).toUpperCase(), matcher.group(2));
                            }
                            if (IotLog.DEBUG) {
                                IotLog.d(TAG, "[startScanSsdpDevices] line1:" + s);
                            }
                        }
                        if (IotLog.DEBUG) {
                            IotLog.d(TAG, " LOCATION: " + responseMsg.get("LOCATION") + "\n SERVER:"
                                    + responseMsg.get("SERVER") + "\n ST: " + responseMsg.get("ST") + "\n USN: " + responseMsg.get("USN"));
                        }

                        // The ST value must equal the search target exactly; any other reply in
                        // this phase is skipped.
                        if (TextUtils.equals(responseMsg.get("ST"), "iot:rootdevice")) {
                            String iot = responseMsg.get("IOT");
                            if (!TextUtils.isEmpty(iot)) {
                                String iotStr = "uuid:(.*)::type:(.*)::name:(.*)::manufacture:(.*)";
                                Pattern pattern3 = Pattern.compile(iotStr);
                                Matcher matcher2 = pattern3.matcher(iot);
                                // Example: "uuid:abc::type:t::name:n::manufacture:m" gives usn
                                // "abc" and vendor code "m". The pattern always has four groups,
                                // so the count check only repeats matches().
                                if (matcher2.matches() && matcher2.groupCount() >= 4) {
                                    String usn = matcher2.group(1);
                                    String vendorid = matcher2.group(4);

                                    if (!mLocalDevices.containsKey(usn)) {
                                        mLocalDevices.put(usn, pkt.getAddress().getHostAddress());

                                    }
                                    IotLog.d(TAG, "uuid: " + usn + "\r\n" + pkt.getAddress().getHostAddress());
                                    UPnPDevice upnpDevice = new UPnPDevice();
                                    upnpDevice.setTimestamp(SystemClock.elapsedRealtime());
                                    upnpDevice.setVendorCode(vendorid);
                                    upnpDevice.setIp(pkt.getAddress().getHostAddress());
                                    upnpDevice.setUuid(usn);
                                    if (!mLocalDevices.containsKey(usn)) {
                                        mLocalDevices.put(usn, pkt.getAddress().getHostAddress());
                                    }
                                    // Example: 2437 MHz stores the SSID as the 2.4 GHz one, and
                                    // 5180 MHz stores it as the 5 GHz one.
                                    if (is24GHz(frequency)) {
                                        upnpDevice.setRouterSsid24(routerName);
                                    } else {
                                        upnpDevice.setRouterSsid5(routerName);
                                    }
                                    // Rootdevice hits are posted at once but never added to
                                    // deviceList, so a cache replay does not repeat them.
                                    DeviceInfo info = getDeviceInfoFromUpnpDevice(upnpDevice);
                                    if (info != null) {
                                        RxBus.getInstance().post(new DevScanEvent(info, 2, 0));
                                    }
                                }
                            }
                        }
                        // taken covers only the wait inside receive; time spent on parsing and
                        // posting is not subtracted from the budget.
                        remainingMs -= taken;
                    } catch (SocketTimeoutException ignored) {
                        // On a timeout the whole wait, about 1000 ms, is charged to the budget.
                        remainingMs -= (SystemClock.elapsedRealtime() - discoveryStamp);
                        IotLog.d(TAG, "SocketTimeoutException [rootsmartdevice]");
                    }
                }
                // The first socket is closed before a new one binds to the same port 1900 for the
                // second search.
                VivoIoUtils.closeSilently(mDatagramSocket);
                mDatagramSocket = new DatagramSocket(null);
                //这里是搜局域网内是否有Normal设备
                mDatagramSocket.setReuseAddress(true);
                mDatagramSocket.bind(new InetSocketAddress(port));
                mDatagramSocket.setSoTimeout(1000);//receive()超时会抛出SocketTimeoutException
                mDatagramSocket.send(mDatagramPacket);
                int maxAttempt2 = 7;
                long remainingMs2 = 8000;
                while (maxAttempt2-- > 0 && remainingMs2 > 300) {
                    long dis2Stamp = SystemClock.elapsedRealtime();
                    try {
                        byte[] mByteOfPkt2 = new byte[2048];
                        int len2 = mByteOfPkt2.length;
                        DatagramPacket pkt2 = new DatagramPacket(mByteOfPkt2, len2);
                        mDatagramSocket.receive(pkt2);
                        long used2 = SystemClock.elapsedRealtime() - dis2Stamp;
                        HashMap<String, String> responseMsg2 = new HashMap<>();
                        String keyNoValue2 = "(.*): (.*)";
                        Pattern pattern2 = Pattern.compile(keyNoValue2);
                        byte[] byPkt2 = pkt2.getData();
                        String stringFromPacket2 = new String(byPkt2);
                        String[] lines = stringFromPacket2.split("\r\n");
                        for (String line1 : lines) {
                            Matcher matcher = pattern2.matcher(line1);
                            if (matcher.matches()) {
                                String key2 = matcher.group(1).toUpperCase();
                                String value2 = matcher.group(2);
                                responseMsg2.put(key2, value2);
                                if (IotLog.DEBUG) {
                                    IotLog.d(TAG, "[startScanSsdpDevices] line2:" + line1);
                                }
                            }
                        }
                        if (IotLog.DEBUG) {
                            IotLog.d(TAG, " LOCATION: " + responseMsg2.get("LOCATION") + "\n SERVER:"
                                    + responseMsg2.get("SERVER") + "\n ST: " + responseMsg2.get("ST") + "\n USN: " + responseMsg2.get("USN"));
                        }

                        // Replies without a USN header are skipped before the ST check.
                        String usn2 = responseMsg2.get("USN");
                        if (!TextUtils.isEmpty(usn2)) {

                            if (TextUtils.equals(responseMsg2.get("ST"), "urn:schemas-upnp-org:service:AVTransport:1")) {
                                String sno = "(.*):(.*)::(.*)";
                                Pattern pattern1 = Pattern.compile(sno);
                                Matcher matcher1 = pattern1.matcher(usn2);
                                // Example: "uuid:1234::urn:schemas-upnp-org:service:AVTransport:1"
                                // gives group 2 "1234". Only one "::" is present, so the greedy
                                // first group has to stop at "uuid".
                                if (matcher1.matches() && matcher1.groupCount() > 2) {
                                    String usn = matcher1.group(2);
                                    IotLog.d(TAG, "uuid: " + usn + "\r\n" + pkt2.getAddress().getHostAddress());
                                    UPnPDevice upnpDevice = new UPnPDevice();
                                    upnpDevice.setTimestamp(SystemClock.elapsedRealtime());
                                    upnpDevice.setIp(pkt2.getAddress().getHostAddress());
                                    // AVTransport devices get the same fixed vendor code that the
                                    // database check, the stored record and the product-code
                                    // lookup all use.
                                    upnpDevice.setVendorCode("skyworth");
                                    upnpDevice.setUuid(usn);
                                    if (!mLocalDevices.containsKey(usn)) {
                                        mLocalDevices.put(usn, pkt2.getAddress().getHostAddress());
                                    }
                                    if (is24GHz(frequency)) {
                                        upnpDevice.setRouterSsid24(routerName);
                                    } else {
                                        upnpDevice.setRouterSsid5(routerName);
                                    }
                                    // Once stopDiscovery is true, replies are still read but
                                    // neither checked nor cached nor posted.
                                    if (!stopDiscovery.get()) {
                                        String vendor = DbUtils.queryFoundDeviceByDeviceId(usn);
                                        //数据库中已记录为skyworth
                                        if (TextUtils.equals(vendor, "skyworth")) {
                                            FoundDeviceInfo deviceInfo = new FoundDeviceInfo();
                                            deviceInfo.setDeviceId(usn);
                                            deviceInfo.setDeviceRouter(routerName);
                                            deviceInfo.setDeviceIp(pkt2.getAddress().getHostAddress());
                                            deviceInfo.setManufacturerId("skyworth");
                                            DbUtils.updateFoundDeviceInfo(deviceInfo);

                                            deviceList.add(upnpDevice);
                                            DeviceInfo info = getDeviceInfoFromUpnpDevice(upnpDevice);
                                            if (info != null) {
                                                RxBus.getInstance().post(new DevScanEvent(info, 2, 0));
                                            }
                                        } else {
                                            // The probe blocks this loop for up to its connect
                                            // timeout. Because used2 is measured before it, that
                                            // time is not charged to remainingMs2. A device that
                                            // fails the probe is neither cached nor posted.
                                            if (checkIfSkyworthStb(upnpDevice.getIp())) {
                                                FoundDeviceInfo deviceInfo = new FoundDeviceInfo();
                                                deviceInfo.setDeviceId(usn);
                                                deviceInfo.setDeviceRouter(routerName);
                                                deviceInfo.setDeviceIp(pkt2.getAddress().getHostAddress());
                                                deviceInfo.setManufacturerId("skyworth");
                                                // A device confirmed for the first time gets a new
                                                // record, so the next scan takes the database path
                                                // above.
                                                DbUtils.addFoundDeviceInfo(deviceInfo);

                                                deviceList.add(upnpDevice);
                                                DeviceInfo info = getDeviceInfoFromUpnpDevice(upnpDevice);
                                                if (info != null) {
                                                    RxBus.getInstance().post(new DevScanEvent(info, 2, 0));
                                                }

                                            }

                                        }
                                    }

                                }
                            }
                        }
                        remainingMs2 -= used2;
                    } catch (SocketTimeoutException e) {
                        remainingMs2 -= (SystemClock.elapsedRealtime() - dis2Stamp);
                        IotLog.d(TAG, "SocketTimeoutException [normaldevice]");
                    }
                }

                // Reached only when both phases finish; an IOException skips these assignments and
                // leaves the previous map in place.
                lastGetlistTime = SystemClock.elapsedRealtime();
                globaleLocalDevices = mLocalDevices;
            }
        } catch (IOException e2) {
            IotLog.d(TAG, "startScanSsdpDevices SSDP IOException: " + e2);
        } finally {
            // Closes whichever socket is current; the first one was already closed before the
            // variable was reassigned.
            VivoIoUtils.closeSilently(mDatagramSocket);
        }


    }



    /**
     * Sends a GET to port 8080 path /connect on the given IP, rewritten by UriUtils.toServer, and
     * returns true only for HTTP 200. Any other code or any exception gives false, and an empty IP
     * returns false without a request.
     */
    public static boolean checkIfSkyworthStb(String ip) {
        if (TextUtils.isEmpty(ip)) {
            return false;
        }
        String url = UriUtils.toServer("http://"+ip + ":8080/connect");
        // A client is built for each call. Only the connect timeout is set, so reading the
        // response uses the OkHttp default.
        OkHttpClient okHttpClient = new OkHttpClient.Builder().connectTimeout(SKYWORTH_CHECK_TIMEOUT, TimeUnit.SECONDS).build();
        okhttp3.Call call = okHttpClient.newCall(new Request.Builder().url(url).get().build());
        Response response = null;
        try {
            response = call.execute();
            if (response != null && response.code() == 200) {
                IotLog.d(TAG, "skyworth stb device found "+ip);
                return true;
            }

        } catch (Exception e) {
            IotLog.e(TAG, "execption: " + e.getMessage());

        } finally {
            // Runs on every path, including the early true return, so the response is always
            // closed.
            VivoIoUtils.closeSilently(response);
        }

        return false;
    }

    private void handleActionStop() {
    }

    /**
     * The bounds are exclusive. For example 2412 and 2484 count as 2.4 GHz, while 5180, or 2400
     * itself, does not.
     */
    public static boolean is24GHz(int frequency) {
        return frequency > 2400 && frequency < 2500;
    }

    /**
     * Both MAC and serial number are set to the uuid, and the config type is 5. The product-code
     * record is looked up by the device's vendor code with type "STB". Without a record the result
     * is null and callers post nothing.
     */
    private DeviceInfo getDeviceInfoFromUpnpDevice(UPnPDevice upnpDevice) {
        DeviceInfo deviceInfo = new DeviceInfo();
        deviceInfo.setDeviceMac(upnpDevice.getUuid());
        deviceInfo.setDeviceSn(upnpDevice.getUuid());
        deviceInfo.setIp(upnpDevice.getIp());
        deviceInfo.setSsid_24(upnpDevice.getRouterSsid24());
        deviceInfo.setSsid_5(upnpDevice.getRouterSsid5());
        deviceInfo.setConfigType(5);
        deviceInfo.setVendorCode(upnpDevice.getVendorCode());
        ProductCodeInfo productCodeInfo =  DbUtils.queryProductCodeInfo(upnpDevice.getVendorCode(), "STB");
        if (productCodeInfo != null) {
            String vendorName = productCodeInfo.getVendorName();
            deviceInfo.setClassId(productCodeInfo.getMainCode());
            // The name is the vendor name plus the sub-name, falling back to the main name. When
            // both are empty the name is left unset, but the record is still returned with its
            // class id.
            if (!TextUtils.isEmpty(productCodeInfo.getSubName())) {
                deviceInfo.setName(vendorName + productCodeInfo.getSubName());
            } else if (!TextUtils.isEmpty(productCodeInfo.getMainName())) {
                deviceInfo.setName(vendorName + productCodeInfo.getMainName());
            }

            IotLog.d(TAG,"[getDeviceInfoFromUpnpDevice] deviceinfo:" + deviceInfo);
            return deviceInfo;

        } else {
            IotLog.d(TAG,"[getDeviceInfoFromUpnpDevice] null");
            return null;
        }
    }
}
