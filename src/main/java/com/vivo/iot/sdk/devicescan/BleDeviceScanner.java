package com.vivo.iot.sdk.devicescan;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.ParcelUuid;
import android.os.SystemClock;
import android.text.TextUtils;

import com.vivo.iot.sdk.IotScanManager;
import com.vivo.iot.sdk.db.DbUtils;
import com.vivo.iot.sdk.db.DeviceInfo;
import com.vivo.iot.sdk.db.ProductCodeInfo;
import com.vivo.iot.sdk.devicescan.bean.BleItem;
import com.vivo.iot.sdk.devicescan.bean.BleScanRuleBean;
import com.vivo.iot.sdk.rx.RxBus;
import com.vivo.iot.sdk.rx.event.DevScanEvent;
import com.vivo.iot.sdk.utils.Constants;
import com.vivo.iot.sdk.utils.DeviceScanThread;
import com.vivo.iot.sdk.utils.IotLog;
import com.vivo.iot.sdk.utils.IotScanConstants;
import com.vivo.iot.sdk.utils.TypeConvertUtils;

import java.lang.reflect.Method;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Process-wide singleton reached through getInstance; every piece of scan state lives in its
 * fields, so all callers share one scan.
 */
public class BleDeviceScanner {
    private static final String TAG = "BleDeviceScanner";

    /**
     * What codes handled by ParseHandler: 0x04 carries a ScanResult in obj for parseAdData, and
     * 0x05 has no payload and triggers the connected-device pass.
     */
    private static final int TYPE_MESSAGE_PARSE = 0x04;
    private static final int TYPE_MESSAGE_PARSE_CONNETION_DEVICE = 0x05; // 已连接设备

    private static final int TYPE_MESSAGE_SCAN = 0x02;
    private static final int TYPE_MESSAGE_STOP = 0x03;

    /**
     * Bound to the DeviceScanThread looper, so starting the scan, the timeout runnable and all
     * parsing run on one thread in posting order; stopScanning clears everything queued on it.
     */
    private Handler workHandler;

    /**
     * Guards mNotMatchList, which the scan callback reads and the worker thread clears and fills.
     */
    private Object mLock = new Object();
    /**
     * Token attached only to the timeout runnable, so a repeated start can cancel that runnable by
     * token without dropping queued parse messages.
     */
    private final Object mTimeoutToken = new Object();
    /**
     * Names that matched no rule; onScanResult skips results whose advertised name is listed.
     * Every parse message clears it first, so it only holds names added since the last parse
     * began.
     */
    private List<String> mNotMatchList;
    private BluetoothAdapter mBluetoothAdapter;
    /**
     * Fetched fresh on each start, replaced on STATE_ON and set to null on stop and on other state
     * changes; stopScan is only called while it is non-null.
     */
    private BluetoothLeScanner mBluetoothLeScanner;
    private LeScanCallback mScanCallback;
    /**
     * True from a successful start until stopScanning. It decides whether startScanning launches a
     * new scan or only restarts the timer, and whether stopScanning unregisters the receiver.
     */
    private AtomicBoolean isScanning = new AtomicBoolean(false);
    // 蓝牙开关广播
    private BroadcastReceiver mReceiver;
    private BluetoothManager mBluetoothManager;

    /**
     * Reads the adapter through the application Context held in Constants, and creates the
     * receiver only when the Bluetooth service exists. The handler and the callback are created
     * once and reused for every scan, so the callback object given to startScan is the same one
     * stopScan later receives.
     */
    private BleDeviceScanner() {
        mBluetoothManager = (BluetoothManager)Constants.CONTEXT
                .getSystemService(Context.BLUETOOTH_SERVICE);
        if (mBluetoothManager != null) {
            mBluetoothAdapter = mBluetoothManager.getAdapter();
            mReceiver = new BluetoothSwitchBroadcastReceiver();
        }
        workHandler = new ParseHandler(DeviceScanThread.getInstance().getLooper());
        mScanCallback = new LeScanCallback();
        mNotMatchList = new ArrayList<>();
    }

    private static volatile BleDeviceScanner instance;

    /**
     * Double-checked locking: the volatile field makes the fully built instance visible to threads
     * that skip the synchronized block.
     */
    public static BleDeviceScanner getInstance() {
        if (instance == null) {
            synchronized (BleDeviceScanner.class) {
                if (instance == null) {
                    instance = new BleDeviceScanner();
                }
            }
        }
        return instance;
    }

    /** 蓝牙是否打开 */
    public boolean isBluetoothEnable() {
        // Reports the adapter's current state; startScanning refuses to start when it is false,
        // and stopScanning then skips stopScan.
        return mBluetoothAdapter.isEnabled();
    }

    /**
     * 开始扫描.
     *
     * @param timeout 扫描时间，毫秒
     * @return 是否开始扫描
     */
    public synchronized boolean startScanning(final int timeout) {
        // A negative timeout is rejected. Zero is accepted and schedules the stop right behind the
        // start.
        if (timeout < 0) {
            IotLog.d(TAG, "[startScanning] timeout<0 : " + timeout);
            return false;
        }

        if (!isBluetoothEnable()) {
            IotLog.d(TAG, "[startScanning] ble close.");
            return false;
        }

        boolean startStatus = true;
        IotLog.d(TAG, "startScanning Scanning");
        // A first call starts the scan. A call made while scanning keeps the running scan and only
        // restarts the countdown from now.
        if (!isScanning.get()) {
            mBluetoothLeScanner = mBluetoothAdapter.getBluetoothLeScanner();
            // The local copy makes the posted runnable use the scanner fetched here, even if the
            // receiver or stopScanning replaces or clears the field before it runs.
            final BluetoothLeScanner scanner = mBluetoothLeScanner;
            if (scanner != null) {
                // The flag is set before the start is posted, so a second call arriving before the
                // runnable runs takes the reschedule branch instead of starting another scan. The
                // scan runs with null filters and the settings from buildScanSettings, so every
                // advertiser reaches LeScanCallback, which filters by name and address.
                isScanning.set(true);
                // 注册蓝牙状态广播接收器
                registerBluetoothReceiver();
                // 开始扫描BLE
                workHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // 开始扫描BLE
                        scanner.startScan(null, buildScanSettings(), mScanCallback);
                    }
                });
                // 时间到，停止
                workHandler.postAtTime(new Runnable() {
                    @Override
                    public void run() {
                        // On expiry this event, with 1 as its third argument, is posted before
                        // stopScanning posts its own event with 2, so listeners receive both.
                        DevScanEvent scanEvent = new DevScanEvent(null, 1, 1);
                        RxBus.getInstance().post(scanEvent);
                        stopScanning();
                    }
                }, mTimeoutToken, SystemClock.uptimeMillis() + timeout);
                // Integer division runs first: a 10000 ms timeout gives 10000/10*8 = 8000 ms, 15
                // ms gives 8 ms, and anything under 10 ms gives 0, which runs the connected-device
                // pass at once.
                workHandler.sendEmptyMessageDelayed(TYPE_MESSAGE_PARSE_CONNETION_DEVICE,
                        timeout / 10 * 8);
            } else {
                // When the adapter returns no LE scanner, nothing is scheduled, isScanning stays
                // false and the caller gets false.
                startStatus = false;
            }
        } else {
            // 先清空超时停止和已连接设备解析消息
            workHandler.removeCallbacksAndMessages(mTimeoutToken);
            workHandler.removeMessages(TYPE_MESSAGE_PARSE_CONNETION_DEVICE);
            // 已经开启，重置扫描时间
            // 停止
            workHandler.postAtTime(new Runnable() {
                @Override
                public void run() {
                    DevScanEvent scanEvent = new DevScanEvent(null, 1, 1);
                    RxBus.getInstance().post(scanEvent);
                    stopScanning();
                }
            }, mTimeoutToken, SystemClock.uptimeMillis() + timeout);
            // 解析已连接设备
            workHandler.sendEmptyMessageDelayed(TYPE_MESSAGE_PARSE_CONNETION_DEVICE,
                    timeout / 10 * 8);
        }
        return startStatus;
    }

    /**
     * Builds a list with a single filter that matches advertisements carrying
     * IotScanConstants.Service_UUID.
     */
    private List<ScanFilter> buildScanFilters() {
        List<ScanFilter> scanFilters = new ArrayList<>();
        ScanFilter.Builder builder = new ScanFilter.Builder();
        builder.setServiceUuid(IotScanConstants.Service_UUID);
        scanFilters.add(builder.build());
        return scanFilters;
    }

    /**
     * Low-latency mode scans with the highest duty cycle, trading battery for faster discovery
     * within the bounded scan window.
     */
    private ScanSettings buildScanSettings() {
        ScanSettings.Builder builder = new ScanSettings.Builder();
        builder.setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY);
        return builder.build();
    }

    /**
     * 停止扫描.
     */
    public synchronized void stopScanning() {
        IotLog.d(TAG, "Stopping Scanning");
        // A null token removes every pending runnable and message on the worker, including the
        // timeout, the connected-device pass and any ScanResults not yet parsed.
        workHandler.removeCallbacksAndMessages(null);
        // Only a running scan unregisters the receiver, which keeps each unregister paired with
        // the register made in startScanning.
        if (isScanning.get()) {
            isScanning.set(false);
            unregisterBluetoothReceiver();
            // stopScan is skipped when Bluetooth is off, and an IllegalStateException thrown when
            // the adapter turns off in between is logged instead of propagated.
            try {
                if (isBluetoothEnable()) {
                    if (mBluetoothLeScanner != null) {
                        mBluetoothLeScanner.stopScan(mScanCallback);
                    }
                }
            } catch (IllegalStateException e) {
                IotLog.d(TAG, "bluetooth is close by other" + e);
            }
            mBluetoothLeScanner = null;
        }
        // Posted on every call, even when no scan was running, so listeners get an end signal for
        // each stop request.
        DevScanEvent scanEvent = new DevScanEvent(null, 1, 2);
        RxBus.getInstance().post(scanEvent);
    }

    /** 解析广播 */
    private void parseAdData(final ScanResult result) {
        // Runs on the worker thread. The first non-null rule whose mainRegex matches the whole
        // advertised name decides the outcome, and later rules are not tried. A name that matches
        // no rule is added to mNotMatchList, so the callback drops its later advertisements.
        if (result == null || result.getScanRecord() == null
                || result.getScanRecord().getDeviceName() == null) {
            return;
        }

        String deviceName = result.getScanRecord().getDeviceName();
        if (IotLog.DEBUG) {
            IotLog.d(TAG, "[parseAdData] deviceName:" + deviceName);
        }
        boolean fitted = false;
        // With an empty or missing rule list the method returns before recording the name, so
        // nothing is filtered afterwards.
        List<BleScanRuleBean> bleRegexList = GlobalScanManager.getInstance().getBleListRegex();
        if (bleRegexList == null || bleRegexList.size() == 0) {
            IotLog.v(TAG, "[parseAdData] bleRegexList null." + (bleRegexList == null));
            return;
        }
        for (BleScanRuleBean rule : bleRegexList) {
            if (null == rule) {
                continue;
            }
            String vendorCode = rule.getVendorCode();
            String mainRegex = rule.getMainRegex();
            if (TextUtils.isEmpty(mainRegex)) {
                continue;
            }
            if (deviceName.matches(mainRegex)) {
                if (IotLog.DEBUG) {
                    IotLog.d(TAG, "[parseAdData] match deviceName:" + deviceName);
                }

                fitted = true;
                // The raw advertisement bytes are used only on the ads path below.
                byte[] data = result.getScanRecord().getBytes();
                DeviceInfo deviceInfo = new DeviceInfo();
                deviceInfo.setName(deviceName);
                deviceInfo.setDeviceMac(result.getDevice().getAddress());
                deviceInfo.setDeviceSSID(deviceName);
                deviceInfo.setVendorCode(vendorCode);
                BleItem advItem = rule.getAds();
                // A rule whose ads item has a positive default reads its fields from
                // manufacturer-specific data instead. parseManufactureData posts the event itself,
                // so this branch returns and skips the name-based lookup.
                if (advItem != null && advItem.getDfInt() > 0) {
                    parseManufactureData(deviceInfo, rule, data);
                    return;
                } else {
                    BleItem typeItem = rule.getType();
                    BleItem configTypeItem = rule.getMode();
                    BleItem snItem = rule.getSn();
                    // The mode item's default integer becomes the config type; without a mode item
                    // the value 5 is used.
                    if (configTypeItem != null) {
                        deviceInfo.setConfigType(configTypeItem.getDfInt());
                    } else {
                        deviceInfo.setConfigType(5);
                    }
                    // Fields are cut from the name by character position. With name "ABCD1234", an
                    // sn position of 4 and a length of 4 give "1234". If position plus length runs
                    // past the end, the rest of the name from position is taken; a negative
                    // position leaves the value empty, so the item's default string is used.
                    StringBuffer buffer = new StringBuffer(deviceName);
                    // snValue starts empty rather than null, so without an sn item the display
                    // name below gains no extra text.
                    String subTypeValue = null, typeValue = null, snValue = "";
                    if (snItem != null) {
                        int position = snItem.getPosition();
                        if (position >= 0) {
                            if (snItem.getLen() > 0 && buffer.length() >= position + snItem.getLen()) {
                                snValue = buffer.substring(position, position + snItem.getLen());
                            } else {
                                snValue = buffer.substring(position);
                            }
                        }
                        if (TextUtils.isEmpty(snValue)) {
                            snValue = snItem.getDfStr();
                        }
                    }
                    if (typeItem != null) {
                        int position = typeItem.getPosition();
                        if (position >= 0) {
                            if (typeItem.getLen() > 0 && buffer.length() >= position + typeItem.getLen()) {
                                typeValue = buffer.substring(position, position + typeItem.getLen());
                            } else {
                                typeValue = buffer.substring(position);
                            }
                        }
                        if (TextUtils.isEmpty(typeValue)) {
                            typeValue = typeItem.getDfStr();
                        }
                        // The subtype is read only when the rule has a type item; otherwise
                        // subTypeValue stays null for the query.
                        BleItem subItem = rule.getSubtype();
                        if (subItem != null) {
                            int subPosition = subItem.getPosition();
                            if (subPosition >= 0) {
                                if (subItem.getLen() > 0 &&
                                        buffer.length() >= subPosition + subItem.getLen()) {
                                    subTypeValue = buffer.substring(subPosition,
                                            subPosition + subItem.getLen());
                                } else {
                                    subTypeValue = buffer.substring(subPosition);
                                }
                            }
                            if (TextUtils.isEmpty(subTypeValue)) {
                                subTypeValue = subItem.getDfStr();
                            }
                        }
                    }
                    // Without a type value no lookup is made and no event is posted, but the name
                    // still counts as matched and is not added to mNotMatchList.
                    if (!TextUtils.isEmpty(typeValue)) {
                        // The lookup keys on vendor code, type and a subtype that may be null.
                        ProductCodeInfo productCodeInfo = DbUtils.queryProductCodeInfo(vendorCode, typeValue,
                                subTypeValue);
                        if (productCodeInfo != null) {
                            String vendorName = productCodeInfo.getVendorName();
                            deviceInfo.setClassId(productCodeInfo.getMainCode());
                            deviceInfo.setCategory(productCodeInfo.getCategory());
                            // The display name is vendor name plus sub name (or main name) plus
                            // serial. For example, vendor "V", sub name "Lamp" and serial "01"
                            // give "VLamp01". When both names are empty the advertised name stays,
                            // while class id and category are still set.
                            if (!TextUtils.isEmpty(productCodeInfo.getSubName())) {
                                // 吻合二级分类，展示二级分类
                                deviceInfo.setName(vendorName + productCodeInfo.getSubName() + snValue);
                            } else if (!TextUtils.isEmpty(productCodeInfo.getMainName())) {
                                deviceInfo.setName(vendorName + productCodeInfo.getMainName() + snValue);
                            }
                            if (IotLog.DEBUG) {
                                IotLog.d(TAG, " device productCodeInfo: " + productCodeInfo);
                            }
                            // Only a device with a product-code entry is published here; every
                            // device-carrying event in this class uses 0 as its third argument.
                            DevScanEvent event = new DevScanEvent(deviceInfo, 1, 0);
                            RxBus.getInstance().post(event);
                        } else {
                            if (IotLog.DEBUG) {
                                IotLog.d(TAG, "[parseAdData] product code is not exist:"
                                        + vendorCode + ", " + typeValue + ", " + subTypeValue);
                            }
                        }
                    } else {
                        if (IotLog.DEBUG) {
                            IotLog.d(TAG, "[parseAdData] device type is null.");
                        }
                    }
                    // break stops at the first matching rule whether or not a product was found.
                    break;
                }
            }
        }
        // The add happens under mLock because onScanResult reads the list on the scan callback's
        // thread.
        if (!fitted) {
            synchronized (mLock) {
                mNotMatchList.add(deviceName);
            }
        }
    }

    /**
     * Walks the advertisement as a sequence of Bluetooth AD structures. Each structure is a length
     * byte counting the type byte plus the payload, then the type, then the payload. For example,
     * bytes 02 01 06 form one flags structure: length 2, type 0x01 and one payload byte. Only type
     * 0xFF (manufacturer data) affects the result, by passing its payload to parseBleDeviceInfos;
     * the other listed types are read and discarded, and unknown types are skipped.
     */
    private void parseManufactureData(DeviceInfo deviceInfo, BleScanRuleBean rule, byte[] data) {
        // Little-endian order governs the getShort, getInt and getLong reads of the UUID lists.
        ByteBuffer bb = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN);
        int length;
        byte type;
        // At least three bytes must remain to hold a length, a type and one payload byte; shorter
        // tails end the walk.
        while (bb.remaining() > 2) {
            length = bb.get() & 0xFF;
            // A zero length ends the significant data, and a length larger than what remains marks
            // a truncated structure; either one stops the walk.
            if (length == 0 || length > bb.remaining()) {
                break;
            }

            type = bb.get();
            // From here length counts payload bytes only. Each case subtracts what it consumes, so
            // the skip at the end lands on the next structure.
            length -= 1;

            switch (type) {
                case (byte)0x01:
                    if (length > 0) {
                        IotLog.d(TAG, " Bluetooth flags: " + bb.get());
                        // set flags ...,
                        // you can deserialize
                        // them by breaking down value into bits
                        length -= 1;
                    }
                    break;
                case (byte)0x02:
                case (byte)0x03:
                    // PARTIAL LIST of 16-bit UUIDs
                    // Short.SIZE / Byte.SIZE == 2
                    while (length >= Short.SIZE / Byte.SIZE) {
                        ParcelUuid.fromString(String.format("%08x-0000-1000-8000-00805f9b34fb",
                                bb.getShort()));
                        length -= Short.SIZE / Byte.SIZE;
                    }
                    break;
                case 0x04:
                case 0x05:
                    // PARTIAL LIST of 32-bit UUIDs
                    // Integer.SIZE / Byte.SIZE == 4
                    while (length >= Integer.SIZE / Byte.SIZE) {
                        IotLog.d(TAG, "UUID: " + ParcelUuid.fromString(
                                String.format("%08x-0000-1000-8000-00805f9b34fb", bb.getInt())));
                        length -= Integer.SIZE / Byte.SIZE;
                    }
                    break;
                case 0x06:
                case 0x07:
                    // PARTIAL LIST of 128-bit UUIDs
                    // Long.SIZE / Byte.SIZE == 8
                    while (length >= Long.SIZE / Byte.SIZE * 2) {
                        long lsb = bb.getLong();
                        long msb = bb.getLong();
                        length -= Long.SIZE / Byte.SIZE * 2;
                    }
                    break;
                case 0x08:
                case 0x09:
                    // SHORT / COMPLETE LOCAL NAME
                    byte[] nameBytes = new byte[length];
                    // Reads the whole payload as the name, so length is zeroed and nothing more is
                    // skipped.
                    bb.get(nameBytes, 0, length);
                    IotLog.d(TAG, " local name:" + new String(nameBytes).trim());
                    length = 0;
                    break;
                // The byte cast is needed because type is a signed byte: 0xFF as an int is 255,
                // which no byte value equals.
                case (byte)0xFF:
                    // MANUFATURER DATA
                    IotLog.d(TAG, " MANUFATURER LENGTH " + length);
                    // The whole payload is handed over, so offsets in the rule's type and sn items
                    // count from the first byte after the 0xFF type byte. Each 0xFF structure in
                    // an advertisement leads to its own parse and its own event.
                    byte[] uuid16byte1 = new byte[length];
                    bb.get(uuid16byte1, 0, length);
                    parseBleDeviceInfos(deviceInfo, rule, uuid16byte1);
                    length = 0;
                    break;
                case 0x14:
                    // LIST of 16-bit Service Solicitation UUIDs
                    // Short.SIZE / Byte.SIZE == 2
                    while (length >= Short.SIZE / Byte.SIZE) {
                        ParcelUuid.fromString(String.format(
                                "%08x-0000-1000-8000-00805f9b34fb", bb.getShort()));
                        length -= Short.SIZE / Byte.SIZE;
                    }
                    break;
                case 0x15:
                    // LIST of 128 Service Solicitation UUIDs
                    // Long.SIZE / Byte.SIZE == 8
                    while (length >= Long.SIZE / Byte.SIZE * 2) {
                        long lsb = bb.getLong();
                        long msb = bb.getLong();
                        length -= Long.SIZE / Byte.SIZE * 2;
                    }
                    break;
                default:
                    // more type to be understand..
                    break;
            }

            // Skips the payload bytes a case did not consume, for example flag bytes after the
            // first one or the whole payload of an unknown type.
            if (length > 0) {
                try {
                    bb.position(bb.position() + length); // fwd offset
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Reads type and serial as fixed byte ranges of the manufacturer payload and converts them to
     * hex strings. Once the null and empty checks pass, it posts the deviceInfo whether or not a
     * product entry is found.
     */
    private void parseBleDeviceInfos(final DeviceInfo deviceInfo, BleScanRuleBean rule, byte[] data) {
        if (deviceInfo == null || rule == null) {
            return;
        }
        if (data == null || data.length <= 0) {
            return;
        }
        BleItem typeItem = rule.getType();
        if (typeItem != null) {
            String typeValue = null;
            // A range is used only when the position is non-negative, the length positive and
            // position plus length fits in the payload; otherwise the item's default string is
            // used.
            if (typeItem.getPosition() >= 0 && typeItem.getLen() > 0
                    && data != null && data.length > 0
                    && data.length >= typeItem.getPosition() + typeItem.getLen()) {
                byte[] typeByteValue = new byte[typeItem.getLen()];
                // Order 1 copies the range reversed and order 0 copies it as stored. With payload
                // 10 20 30 40, position 1 and length 2, order 1 yields bytes 30 20 and order 0
                // yields 20 30. Any other order value leaves the array zero-filled before
                // conversion.
                if (typeItem.getOder() == 1) {
                    for (int i = 0; i < typeItem.getLen(); i++) {
                        typeByteValue[i] = data[typeItem.getPosition() + typeItem.getLen() - 1 - i];
                    }
                } else if (typeItem.getOder() == 0) {
                    for (int i = 0; i < typeItem.getLen(); i++) {
                        typeByteValue[i] = data[typeItem.getPosition() + i];
                    }
                }
                typeValue = TypeConvertUtils.bytesToHexString(typeByteValue);
            }
            if (TextUtils.isEmpty(typeValue)) {
                typeValue = typeItem.getDfStr();
            }
            if (!TextUtils.isEmpty(typeValue)) {
                // Unlike the name-based path, this lookup takes no subtype.
                ProductCodeInfo productCodeInfo = DbUtils.queryProductCodeInfo(rule.getVendorCode(), typeValue);
                if (productCodeInfo != null) {
                    String vendorName = productCodeInfo.getVendorName();
                    // Class id and category are set only when a sub or main name exists, and the
                    // display name here carries no serial.
                    if (!TextUtils.isEmpty(productCodeInfo.getSubName())) {
                        // 吻合二级分类，展示二级分类
                        deviceInfo.setName(vendorName + productCodeInfo.getSubName());
                        deviceInfo.setClassId(productCodeInfo.getMainCode());
                        deviceInfo.setCategory(productCodeInfo.getCategory());
                    } else if (!TextUtils.isEmpty(productCodeInfo.getMainName())) {
                        deviceInfo.setName(vendorName + productCodeInfo.getMainName());
                        deviceInfo.setClassId(productCodeInfo.getMainCode());
                        deviceInfo.setCategory(productCodeInfo.getCategory());
                    }
                }
            }
        }
        BleItem snItem = rule.getSn();
        if (snItem != null) {
            String snValue = null;
            if (snItem.getPosition() >= 0 && snItem.getLen() > 0
                    && data != null && data.length > 0
                    && data.length >= snItem.getPosition() + snItem.getLen()) {
                byte[] snByteValue = new byte[snItem.getLen()];
                if (snItem.getOder() == 1) {
                    for (int i = 0; i < snItem.getLen(); i++) {
                        snByteValue[i] = data[snItem.getPosition() + snItem.getLen() - 1 - i];
                    }
                } else if (snItem.getOder() == 0) {
                    for (int i = 0; i < snItem.getLen(); i++) {
                        snByteValue[i] = data[snItem.getPosition() + i];
                    }
                }
                snValue = TypeConvertUtils.bytesToHexString(snByteValue);
            }
            if (TextUtils.isEmpty(snValue)) {
                snValue = snItem.getDfStr();
            }
            if (!TextUtils.isEmpty(snValue)) {
                // The hex serial is stored as the device sn and is not appended to the name.
                deviceInfo.setDeviceSn(snValue);
            }
        }
        IotLog.d(TAG, " onScanResult deviceInfo:" + deviceInfo);
        // Posted whether or not the product lookup succeeded, so a device can appear with its
        // advertised name only.
        if (deviceInfo != null) {
            DevScanEvent event = new DevScanEvent(deviceInfo, 1, 0);
            RxBus.getInstance().post(event);
        }
    }

    /**
     * Maps adapter state codes to log labels. Any other code, including the ERROR default the
     * receiver passes when the extra is missing, is shown with its number.
     */
    private static String nameForState(int state) {
        switch (state) {
            case BluetoothAdapter.STATE_OFF:
                return "OFF";
            case BluetoothAdapter.STATE_TURNING_OFF:
                return "TURNING_OFF";
            case BluetoothAdapter.STATE_ON:
                return "ON";
            case BluetoothAdapter.STATE_TURNING_ON:
                return "TURNING_ON";
            default:
                return "?!?!? (" + state + ")";
        }
    }

    /**
     * Runs on the DeviceScanThread looper, so ad parsing and the connected-device pass are handled
     * one at a time and never overlap.
     */
    private class ParseHandler extends Handler {
        public ParseHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg == null) {
                return;
            }
            switch (msg.what) {
                // Clearing first lets names rejected by earlier parses pass the callback filter
                // again; this pass then refills the list with connected devices that matched no
                // rule.
                case TYPE_MESSAGE_PARSE_CONNETION_DEVICE:
                    synchronized (mLock) {
                        mNotMatchList.clear();
                    }
                    List<BluetoothDevice> deviceList = getConnectionDevices();
                    if (deviceList != null && !deviceList.isEmpty()) {
                        parseConnetionDevice(deviceList);
                    }
                    break;
                // Each ad parse also clears the list, so until the next message only the name
                // rejected by this parse, if any, filters later results.
                case TYPE_MESSAGE_PARSE:
                    synchronized (mLock) {
                        mNotMatchList.clear();
                    }
                    parseAdData((ScanResult)msg.obj);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Publishes one event for each connected device that resolved to a product, and records the
     * names that matched no rule so the callback drops advertisements from them.
     */
    private void parseConnetionDevice(List<BluetoothDevice> deviceList) {
        ParseResult result = parseDevices(deviceList);
        if (result == null) {
            return;
        }
        for (final DeviceInfo deviceInfo : result.deviceInfos) {
            DevScanEvent scanEvent = new DevScanEvent(deviceInfo, 1, 0);
            RxBus.getInstance().post(scanEvent);
        }
        synchronized (mLock) {
            mNotMatchList.addAll(result.notMatchList);
        }
    }

    /**
     * Applies the same name rules as parseAdData to each device but collects results instead of
     * posting them. The ads item is not consulted, so every matching rule is applied to the name
     * text. Devices with an empty name or address are skipped without being recorded, and empty
     * inputs return null.
     */
    private ParseResult parseDevices(Collection<BluetoothDevice> devices) {
        if (devices == null || devices.size() == 0) {
            return null;
        }
        List<BleScanRuleBean> bleRegexList = GlobalScanManager.getInstance().getBleListRegex();
        if (bleRegexList == null || bleRegexList.size() == 0) {
            IotLog.v(TAG, "[parseDevices] bleRegexList null." + (bleRegexList == null));
            return null;
        }
        ParseResult result = new ParseResult();
        for (BluetoothDevice device : devices) {
            String name = device.getName();
            String macAddress = device.getAddress();
            if (TextUtils.isEmpty(macAddress) || TextUtils.isEmpty(name)) {
                continue;
            }
            boolean fitted = false;
            for (BleScanRuleBean rule : bleRegexList) {
                String mainRegex = rule.getMainRegex();
                if (TextUtils.isEmpty(mainRegex)) {
                    continue;
                }
                if (name.matches(mainRegex)) {
                    if (IotLog.DEBUG) {
                        IotLog.d(TAG, "[parseConnetionDevice] match device name: " + name);
                    }
                    fitted = true;
                    DeviceInfo deviceInfo = new DeviceInfo();
                    deviceInfo.setName(name);
                    deviceInfo.setDeviceMac(macAddress);
                    deviceInfo.setDeviceSSID(name);
                    deviceInfo.setVendorCode(rule.getVendorCode());
                    BleItem typeItem = rule.getType();
                    BleItem configTypeItem = rule.getMode();
                    BleItem snItem = rule.getSn();
                    if (configTypeItem != null) {
                        deviceInfo.setConfigType(configTypeItem.getDfInt());
                    } else {
                        deviceInfo.setConfigType(5);
                    }
                    StringBuffer buffer = new StringBuffer(name);
                    String subTypeValue = null, typeValue = null, snValue = "";
                    if (snItem != null) {
                        int position = snItem.getPosition();
                        if (position >= 0) {
                            if (snItem.getLen() > 0 && buffer.length() >= position + snItem.getLen()) {
                                snValue = buffer.substring(position, position + snItem.getLen());
                            } else {
                                snValue = buffer.substring(position);
                            }
                        }
                        if (TextUtils.isEmpty(snValue)) {
                            snValue = snItem.getDfStr();
                        }
                    }
                    if (typeItem != null) {
                        int position = typeItem.getPosition();
                        if (position >= 0) {
                            if (typeItem.getLen() > 0 && buffer.length() >= position + typeItem.getLen()) {
                                typeValue = buffer.substring(position, position + typeItem.getLen());
                            } else {
                                typeValue = buffer.substring(position);
                            }
                        }
                        if (TextUtils.isEmpty(typeValue)) {
                            typeValue = typeItem.getDfStr();
                        }
                        BleItem subItem = rule.getSubtype();
                        if (subItem != null) {
                            int subPosition = subItem.getPosition();
                            if (subPosition >= 0) {
                                if (subItem.getLen() > 0 &&
                                        buffer.length() >= subPosition + subItem.getLen()) {
                                    subTypeValue = buffer.substring(subPosition,
                                            subPosition + subItem.getLen());
                                } else {
                                    subTypeValue = buffer.substring(subPosition);
                                }
                            }
                            if (TextUtils.isEmpty(subTypeValue)) {
                                subTypeValue = subItem.getDfStr();
                            }
                        }
                    }
                    // An empty type ends the rule loop with the device counted as matched but not
                    // added, so it lands in neither list.
                    if (TextUtils.isEmpty(typeValue)) {
                        IotLog.e(TAG, "ble scan device type is null ");
                        break;
                    }
                    ProductCodeInfo productCodeInfo = DbUtils.queryProductCodeInfo(rule.getVendorCode(),
                            typeValue, subTypeValue);
                    if (productCodeInfo != null) {
                        String vendorName = productCodeInfo.getVendorName();
                        // Class id is set whenever a product is found; category only when a sub or
                        // main name exists.
                        deviceInfo.setClassId(productCodeInfo.getMainCode());
                        if (!TextUtils.isEmpty(productCodeInfo.getSubName())) {
                            // 吻合二级分类，展示二级分类
                            deviceInfo.setName(vendorName + productCodeInfo.getSubName() + snValue);
                            deviceInfo.setCategory(productCodeInfo.getCategory());
                        } else if (!TextUtils.isEmpty(productCodeInfo.getMainName())) {
                            deviceInfo.setName(vendorName + productCodeInfo.getMainName() + snValue);
                            deviceInfo.setCategory(productCodeInfo.getCategory());
                        }
                        if (IotLog.DEBUG) {
                            IotLog.d(TAG, " device productCodeInfo: " + productCodeInfo);
                        }
                        result.deviceInfos.add(deviceInfo);
                    } else {
                        IotLog.e(TAG, "ble scan device product code is not exist ");
                    }
                    break;
                }
            }
            if (!fitted) {
                result.notMatchList.add(name);
            }
        }
        return result;
    }

    /**
     * Holds, for one pass, the devices to publish and the names that matched no rule.
     */
    private static class ParseResult {
        public List<String> notMatchList = new ArrayList<>();
        public List<DeviceInfo> deviceInfos = new ArrayList<>();
    }

    // 注册蓝牙状态广播
    private void registerBluetoothReceiver() {
        // Listens only for adapter state changes and is registered on the Constants context.
        IntentFilter filter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
        Constants.CONTEXT.registerReceiver(mReceiver, filter);
    }

    // 注销蓝牙状态广播
    private void unregisterBluetoothReceiver() {
        Constants.CONTEXT.unregisterReceiver(mReceiver);
    }

    /**
     * Filters results on the callback's thread and forwards the rest to the worker. Only single
     * results are handled; batch results and failures just reach the superclass.
     */
    private class LeScanCallback extends ScanCallback {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            super.onScanResult(callbackType, result);
            if (result == null || result.getScanRecord() == null
                    || result.getScanRecord().getDeviceName() == null) {
                return;
            }
            if (result.getDevice() == null || result.getDevice().getAddress() == null) {
                return;
            }
            String name = result.getScanRecord().getDeviceName();
            // The list check and the enqueue happen under mLock, so the worker cannot change the
            // list between them.
            synchronized (mLock) {
                if (mNotMatchList.contains(name)) {
                    if (IotLog.DEBUG) {
                        IotLog.d(TAG, " onScanResult not match return name: "
                                + result.getScanRecord().getDeviceName());
                    }
                    return;
                }
                // Devices that IotScanManager reports as already added, looked up by MAC address,
                // are not parsed again.
                if (IotScanManager.getInstance().isDeviceAdded(result.getDevice().getAddress())) {
                    if (IotLog.DEBUG) {
                        IotLog.d(TAG, " onScanResult device is added: "
                                + result.getDevice().getAddress());
                    }
                    return;
                }
                // The ScanResult travels in obj and is parsed by parseAdData on the worker. The
                // same device can be queued many times while its advertisements keep arriving.
                Message m = workHandler.obtainMessage();
                m.what = TYPE_MESSAGE_PARSE;
                m.obj = result;
                workHandler.sendMessage(m);
            }
        }

        @Override
        public void onBatchScanResults(List<ScanResult> results) {
            super.onBatchScanResults(results);
        }

        @Override
        public void onScanFailed(int errorCode) {
            super.onScanFailed(errorCode);
        }

    }

    /**
     * Uses reflection to call the adapter's getConnectionState and each bonded device's
     * isConnected, and returns the bonded devices that report being connected. An adapter that is
     * not in the connected state yields an empty list. Any exception ends the search and returns
     * what was collected so far, possibly nothing.
     */
    private ArrayList<BluetoothDevice> getConnectionDevices() {
        ArrayList<BluetoothDevice> list = new ArrayList<>();
        try {
            Method method2 = BluetoothAdapter.class.getDeclaredMethod("getConnectionState",
                    (Class[]) null);
            method2.setAccessible(true);
            int state = (int) method2.invoke(mBluetoothAdapter, (Object[]) null);
            if (state == BluetoothAdapter.STATE_CONNECTED) {
                IotLog.i(TAG, "BluetoothAdapter.STATE_CONNECTED");
                Set<BluetoothDevice> devices = mBluetoothAdapter.getBondedDevices();
                IotLog.i(TAG, "devices:" + devices.size());
                for (BluetoothDevice device : devices) {
                    Method isConnectedMethod = BluetoothDevice.class.getDeclaredMethod("isConnected",
                            (Class[]) null);
                    method2.setAccessible(true);
                    Boolean isConnected = (Boolean) isConnectedMethod.invoke(device,
                            (Object[]) null);
                    if (isConnected) {
                        IotLog.i(TAG, "connected:" + device.getName());
                        list.add(device);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Reacts to adapter state broadcasts while scanning. STATE_ON only refreshes the scanner
     * reference; off, turning on, turning off and any other state stop the scan and clear the
     * reference.
     */
    private class BluetoothSwitchBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }
            String action = intent.getAction();
            if (TextUtils.isEmpty(action)) {
                return;
            }
            if (action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
                final int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE,
                        BluetoothAdapter.ERROR);
                String stateStr = BleDeviceScanner.nameForState(state);
                switch (state) {
                    case BluetoothAdapter.STATE_ON:
                        IotLog.d(TAG, "STATE_ON");
                        // Refreshes the scanner reference without starting a scan.
                        mBluetoothLeScanner = mBluetoothAdapter.getBluetoothLeScanner();
                        break;
                    case BluetoothAdapter.STATE_OFF:
                        // The off state posts an end event and falls through, so stopScanning then
                        // posts a second one.
                        DevScanEvent scanEvent = new DevScanEvent(null, 1, 2);
                        RxBus.getInstance().post(scanEvent);
                        // fall through
                    case BluetoothAdapter.STATE_TURNING_ON:
                    case BluetoothAdapter.STATE_TURNING_OFF:
                        IotLog.d(TAG, "STATE_OTHER : " + stateStr);
                        // stopScanning unregisters this receiver, so later state changes are not
                        // seen until the next start.
                        stopScanning();
                        mBluetoothLeScanner = null;
                        break;
                    default:
                        IotLog.d(TAG, "STATE default");
                        stopScanning();
                        mBluetoothLeScanner = null;
                        break;
                }
            }
        }
    }

}
