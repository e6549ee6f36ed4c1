/*
 * Builds the key/value parameters attached to analytics events sent through DataCollector,
 * translating in-app codes such as launch source, page ids, error codes and view ids into the
 * short string codes the events carry. Some values sit in static fields set earlier in the session
 * (the source, page, card type, accumulated use time and cached screen resolution) and are read
 * back when an event is built. Others are read from the DataManager instance for a given id.
 * reportResult and reportTextEvent assemble and send whole events.
 */
package com.vivo.scanner.util;

import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Size;

import com.vivo.scanner.R;
import com.vivo.scanner.ScanApplication;

public class ReportParams {

    /**
     * Empty until setPage receives one of the ids 101 to 104.
     */
    private static String page = "";

    private static String from = "";

    private static boolean isReported = false;

    private static String cardType = "";

    private static long useTime = 0;

    private static boolean isTiming = false;

    private static long startTime = 0;

    private static boolean running = false;

    /**
     * A cached "WIDTHxHEIGHT" string, filled in by the first resolutionParam call that succeeds.
     */
    private static String resolution = null;

    /**
     * Maps a launch source, either an extra value or a calling package name, to its report code;
     * an unmapped source gives an empty string. Switching on a null String throws
     * NullPointerException, and parseFromIntent only passes a non-empty value.
     */
    private static String mapFromToCode(String from) {
        String code = "";
        switch (from) {
            case "takepicture":
                code = "0-2";
                break;
            case "fromFrequently":
                code = "0-1";
                break;
            case "fromHiBoard":
                code = "0";
                break;
            case "fromSystemUI":
                code = "1";
                break;
            case "fromLauncher":
                code = "2";
                break;
            case "fromSuggested":
                code = "2-1";
                break;
            case "com.vivo.upslide":
                code = "3";
                break;
            case "com.vivo.SmartKey":
                code = "4";
                break;
            case "com.vivo.floatingball":
                code = "5";
                break;
            case "fromSmartSence":
                code = "6";
                break;
            case "fromNote":
                code = "7";
                break;
            case "fromWallet":
                code = "8";
                break;
            case "fromAIKey":
                code = "9";
                break;
            case "fromIOTKey":
                code = "10";
                break;
            case "com.vivo.Tips":
                code = "11";
                break;
            case "fromContact":
                code = "12";
                break;
            case "fromChildMode":
                code = "14";
                break;
        }
        return code;
    }

    /**
     * Lookup order is the "come_from" extra, then "fromPkg". Only when both are empty can a "mode"
     * int extra of 201 set the code "15"; if neither key nor that mode is present, from keeps its
     * previous value. A null intent, or one with no extras, clears it.
     */
    public static void parseFromIntent(Intent intent) {
        if (intent == null || intent.getExtras() == null) {
            resetFrom();
            return;
        }
        Bundle bundle = intent.getExtras();
        String fromPkg = bundle.getString("come_from");
        if (TextUtils.isEmpty(fromPkg)) {
            fromPkg = bundle.getString("fromPkg");
        }

        if (TextUtils.isEmpty(fromPkg)) {
            final int vivoFaceStartMode = intent.getIntExtra("mode", 0);
            final int VIVO_FACE_MODE = 201;
            if (vivoFaceStartMode == VIVO_FACE_MODE) {
                from = "15";
            }
        } else {
            from = mapFromToCode(fromPkg);
        }
    }

    public static void resetFrom() {
        from = "";
    }

    public static DataCollector.EventParam fromParam() {
        return new DataCollector.EventParam("from", from);
    }

    /**
     * Page ids 101 to 104 become "0" to "3", and any other id clears the page. This numbering
     * differs from peSeCode, where 103 maps to "4".
     */
    public static void setPage(int page) {
        switch (page) {
            case 101:
                ReportParams.page = "0";
                break;
            case 102:
                ReportParams.page = "1";
                break;
            case 103:
                ReportParams.page = "2";
                break;
            case 104:
                ReportParams.page = "3";
                break;
            default:
                ReportParams.page = "";
                break;
        }
    }

    public static DataCollector.EventParam pageParam() {
        return new DataCollector.EventParam("page", page);
    }

    public static void startTiming() {
        isTiming = true;
    }

    public static boolean isTiming() {
        return isTiming;
    }

    /**
     * Adds up across calls until resetTiming. The unit is whatever the callers pass in.
     */
    public static void addUseTime(long time) {
        useTime += time;
    }

    public static boolean hasUseTime() {
        return useTime != 0L;
    }

    /**
     * Uses the same "usetime" key as useTimeParam, but carries the accumulated total instead of a
     * value given by the caller.
     */
    public static DataCollector.EventParam totalUseTimeParam() {
        return new DataCollector.EventParam("usetime", String.valueOf(useTime));
    }

    public static void resetTiming() {
        useTime = 0L;
        isTiming = false;
    }

    public static DataCollector.EventParam resultParam(boolean success) {
        return new DataCollector.EventParam("result", success ? "success" : "fail");
    }

    /**
     * Only error code 2 reports a failtype of "1"; every other code reports "0".
     */
    public static DataCollector.EventParam failTypeParam(int error) {
        final int PRON_FAIL = 2;
        final int NO_PRON_FAIL = 1;
        return new DataCollector.EventParam("failtype", String.valueOf(error == PRON_FAIL ? NO_PRON_FAIL : 0));
    }

    /**
     * Codes 0 and 404, and any code not listed, all produce the same no-result text.
     */
    public static DataCollector.EventParam reasonParam(int error) {
        String reason;
        switch (error) {
            case 0:
                reason = "无结果";
                break;
            case 300:
                reason = "请求参数不合法";
                break;
            case 301:
                reason = "鉴权不成功";
                break;
            case 302:
                reason = "网络不可用";
                break;
            case 400:
                reason = "SDK内部错误，数据解析出错等";
                break;
            case 401:
                reason = "远程服务不可用";
                break;
            case 402:
                reason = "请求超时";
                break;
            case 403:
                reason = "远程服务不支持";
                break;
            case 404:
                reason = "无结果";
                break;
            case 405:
                reason = "请求太频繁";
                break;
            case 406:
                reason = "重复请求";
                break;
            case 407:
                reason = "请求被取消";
                break;
            case 500:
                reason = "服务器异常";
                break;
            case 600:
                reason = "未知异常";
                break;
            default:
                reason = "无结果";
                break;
        }
        return new DataCollector.EventParam("reason", reason);
    }

    public static DataCollector.EventParam durationParam(long duration) {
        return new DataCollector.EventParam("duration", String.valueOf(duration));
    }

    public static DataCollector.EventParam useTimeParam(long useTime) {
        return new DataCollector.EventParam("usetime", String.valueOf(useTime));
    }

    /**
     * Stored as a decimal string, so 3 becomes "3". resetCardType restores the empty string.
     */
    public static void setCardType(int cardType) {
        ReportParams.cardType = String.valueOf(cardType);
    }

    public static DataCollector.EventParam cardTypeParam() {
        return new DataCollector.EventParam("cardtype", cardType);
    }

    public static void resetCardType() {
        ReportParams.cardType = "";
    }

    /**
     * Computed once from the real screen size and then cached, for example "1080x2400". If the
     * application instance is not available yet, this returns null and tries again on the next
     * call.
     */
    public static DataCollector.EventParam resolutionParam() {
        if (resolution == null) {
            ScanApplication application = ScanApplication.getInstance();
            if (application != null) {
                Size size = ScreenUtils.getRealScreenSize(application);
                resolution = size.getWidth() + "x" + size.getHeight();
            }
        }

        if (resolution != null) {
            return new DataCollector.EventParam("resolution", resolution);
        } else {
            return null;
        }
    }

    /**
     * Collapses the adjust state to a flag: 0 stays "0", and any other value, such as 3, becomes
     * "1". As with the other id-based params, an id with no DataManager yet gets a fresh instance
     * with default values.
     */
    public static DataCollector.EventParam adjustParam(int id) {
        return new DataCollector.EventParam("adjust",
                String.valueOf(DataManager.getInstance(id).getAdjustState() == 0 ? 0 : 1));
    }

    public static DataCollector.EventParam typeParam(boolean isIdCard) {
        return new DataCollector.EventParam("type", String.valueOf(isIdCard ? 1 : 0));
    }

    public static DataCollector.EventParam algorithmTypeParam(int dataId) {
        return new DataCollector.EventParam("type", String.valueOf(DataManager.getInstance(dataId).getType()));
    }

    /**
     * A null or empty previous page is reported as "-1".
     */
    public static DataCollector.EventParam prePageParam(String prePage) {
        if (TextUtils.isEmpty(prePage)) {
            prePage = "-1";
        }
        return new DataCollector.EventParam("prepage", prePage);
    }

    public static DataCollector.EventParam tonesKeyParam(int id) {
        return new DataCollector.EventParam("toneskey",
                String.valueOf(DataManager.getInstance(id).getToneKey()));
    }

    /**
     * Reports the raw adjust state, so 3 stays "3", unlike the 0/1 flag from adjustParam.
     */
    public static DataCollector.EventParam adjustTimesParam(int id) {
        return new DataCollector.EventParam("adjustimes",
                String.valueOf(DataManager.getInstance(id).getAdjustState()));
    }

    public static DataCollector.EventParam shiftParamById(int id) {
        return shiftParam(DataManager.getInstance(id).getCorners(), id);
    }

    /**
     * Returns null if either corner set is missing, and both sets need four entries. Corners are
     * indexed 0 top-left, 1 top-right, 2 lower-right and 3 lower-left, which is why the string
     * lists index 3 before index 2. Each value is current minus last: corners[0]=(110,205) against
     * lastCorners[0]=(100,200) gives topleftcor=(10,5).
     */
    public static DataCollector.EventParam shiftParam(Point[] corners, int id) {
        if (DataManager.getInstance(id).getLastCorners() == null || corners == null) {
            return null;
        }
        Point[] lastCorners = DataManager.getInstance(id).getLastCorners();
        String shift = "{topleftcor=(" + (corners[0].x - lastCorners[0].x) + "," + (corners[0].y - lastCorners[0].y) + ")"
                + "&toprightcor=(" + (corners[1].x - lastCorners[1].x) + "," + (corners[1].y - lastCorners[1].y) + ")"
                + "&lowleftcor=(" + (corners[3].x - lastCorners[3].x) + "," + (corners[3].y - lastCorners[3].y) + ")"
                + "&lowrightcor=(" + (corners[2].x - lastCorners[2].x) + "," + (corners[2].y - lastCorners[2].y) + ")}";
        return new DataCollector.EventParam("shift", shift);
    }

    public static DataCollector.EventParam pageScanParam(String pageScan) {
        return new DataCollector.EventParam("page_scan", pageScan);
    }

    public static DataCollector.EventParam gotoParam(String gotoPage) {
        return new DataCollector.EventParam("goto", gotoPage);
    }

    public static DataCollector.EventParam isUpdateParam(boolean isUpdate) {
        return new DataCollector.EventParam("isupdate", isUpdate ? "1" : "0");
    }

    public static DataCollector.EventParam versionParam(String version) {
        return new DataCollector.EventParam("version", version);
    }

    /**
     * A process-wide flag toggled by startRunning and stopRunning. Within this class it is only
     * read here.
     */
    public static boolean isRunning() {
        return running;
    }

    public static void startRunning() {
        running = true;
    }

    public static void stopRunning() {
        running = false;
    }

    public static DataCollector.EventParam contentParam(String content) {
        return new DataCollector.EventParam("content", content);
    }

    public static DataCollector.EventParam rtNdParam(String rtNd) {
        return new DataCollector.EventParam("rt_nd", rtNd);
    }

    /**
     * pe_se uses the peSeCode mapping, not the page field set by setPage.
     */
    public static DataCollector.EventParam peSeParam(int pageId) {
        return new DataCollector.EventParam("pe_se", peSeCode(pageId));
    }

    public static DataCollector.EventParam bnNdParam(String bnNd) {
        return new DataCollector.EventParam("bn_nd", bnNd);
    }

    /**
     * Sends a complete result event, taking the source code from whatever parseFromIntent stored
     * last.
     */
    public static void reportResult(int pageId, String bnNd) {
        DataCollector.getInstance().traceEvent("022|002|01|039",
                fromParam(),
                peSeParam(pageId),
                bnNdParam(bnNd));
    }

    /**
     * The banner check only runs for page 101, and only there does ScanApplication.getInstance()
     * have to be non-null, because its context is used.
     */
    public static void reportTextEvent(int page, String vtTe) {
        boolean showBanner = page == 101
                && AppUtils.shouldShowBanner(ScanApplication.getInstance().getApplicationContext());
        // if_br=0 代表banner为show,if_br=1 代表banner为hide
        DataCollector.getInstance().traceEvent("001|006|28|039",
                ReportParams.fromParam(),
                new DataCollector.EventParam("vt_te", vtTe),
                ReportParams.peSeParam(page),
                new DataCollector.EventParam("if_br", showBanner ? "0" : "1"));
    }

    /**
     * Any view id other than the three listed gives an empty area.
     */
    public static DataCollector.EventParam clickAreaParam(int resId) {
        String area = "";
        switch (resId) {
            case R.id.terms_service_item:
                area = "0";
                break;
            case R.id.upgrade_view:
                area = "1";
                break;
            case R.id.auto_take_switch:
                area = "2";
                break;
        }
        return new DataCollector.EventParam("cl_ae",area);
    }

    /**
     * 自动调整开关上报只需要上报开关状态
     * @param status 开关状态，true-on,false-off
     * @return Event Param
     */
    public static DataCollector.EventParam autoAdjustParam(boolean status) {
        // The mapping is inverted: on (true) reports "0" and off reports "1".
        return new DataCollector.EventParam("aa_ss", status ? "0" : "1");
    }

    public static DataCollector.EventParam idNdParam(String value) {
        return new DataCollector.EventParam("id_nd",value);
    }

    public static DataCollector.EventParam trNdParam(String value) {
        return new DataCollector.EventParam("tr_nd",value);
    }

    public static DataCollector.EventParam codeValueParam(String value) {
        return new DataCollector.EventParam("codevalue",value);
    }

    /**
     * Page ids 101 and 201 share the code "0". An unlisted id, such as 105, gives an empty string.
     */
    public static String peSeCode(int pageId) {
        String peSe = "";
        switch(pageId) {
            case 101:
            case 201:
                peSe = "0";
                break;
            case 102:
                peSe = "1";
                break;
            case 107:
                peSe = "2";
                break;
            case 104:
                peSe = "3";
                break;
            case 103:
                peSe = "4";
                break;
            case 108:
                peSe = "5";
                break;
            case 106:
                peSe = "6";
                break;
            case 110:
                peSe = "7";
                break;
            case 111:
                peSe = "8";
                break;
        }
        return peSe;
    }
}
