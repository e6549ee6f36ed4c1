/*
 * Exposes the SDK's image-recognition calls. Each public method takes an image as a file path, a
 * Bitmap or, for document scans, raw YUV bytes, along with a callback, an optional Handler, a
 * timeout and often a parameter map. It builds a Request through one of several builders, tags it
 * with a numeric request code and hands it to the one IRProcessor field. Short overloads only fill
 * in defaults such as a null Handler, mode 4, type 1 or rotation 0, then forward to the full form.
 * Each method that takes a params map copies its "requestId" entry onto the built request before
 * processing. Apart from getRes's early null return, each request method returns a ClientRequest
 * wrapping the Request it processed; a static shared callback covers calls with no caller
 * callback, and isDocument may also queue a config refresh.
 */
package com.vivo.aisdk.ir;

import android.graphics.Bitmap;
import android.os.Handler;
import android.text.TextUtils;

import com.vivo.aisdk.AISdk;
import com.vivo.aisdk.AISdkApiCallback;
import com.vivo.aisdk.base.request.ClientRequest;
import com.vivo.aisdk.base.request.Request;
import com.vivo.aisdk.stats.ClassStats;
import com.vivo.aisdk.ir.docscan.ClassifyRequestBuilder;
import com.vivo.aisdk.ir.docscan.CompressRequestBuilder;
import com.vivo.aisdk.ir.docscan.DocumentScanBuilder;
import com.vivo.aisdk.ir.docscan.ImageAnalysisBuilder;
import com.vivo.aisdk.ir.offline.OfflineIrManager;
import com.vivo.aisdk.net.ResRequestBuilder;
import com.vivo.aisdk.router.IFrame;
import com.vivo.aisdk.support.ConvertUtils;
import com.vivo.aisdk.support.Logger;

import java.util.HashMap;
import java.util.Map;

/**
 * Implements IFrame, whose clearTasks is overridden below. The request methods share one pattern:
 * build, optionally re-tag with the caller's requestId, process, then wrap in a ClientRequest
 * holding the same Request the processor received.
 */
public class IRFrame implements IFrame {

    /**
     * One processor per frame instance. Every request built below, including the internal config
     * refresh, is passed to it, and clearTasks cancels through this same instance.
     */
    private IRProcessor mIRProcessor = new IRProcessor();
    /**
     * Static, so one callback instance is shared by all frames. It is attached to the requests
     * whose public methods take no callback (viewItemDetails, viewSearchList, loadMdl, clearMdl)
     * and to the code-299 config refresh in maybeUpdateConfig.
     */
    private static AISdkApiCallback sFakeCallback = new NoOpCallback();

    /**
     * Package-private, so only code in com.vivo.aisdk.ir can create a frame; nothing runs beyond
     * the field initialisers.
     */
    IRFrame() {
    }

    /**
     * Shortest path overload: forwards with mode 4 and a null Handler. Whether or not isValidType
     * accepts 4, the mode ends up as 4, so this always takes the classification branch with
     * request code 212.
     */
    public ClientRequest picAnalysis(String path, AISdkApiCallback callback, long timeout, Map<String, String> params) {
        return picAnalysis(path, callback, 4, null, timeout, params);
    }

    /**
     * Forwards with a null Handler; the mode is still checked, and may be replaced by 4, in the
     * full overload.
     */
    public ClientRequest picAnalysis(String path, AISdkApiCallback callback, int mode, long timeout, Map<String, String> params) {
        return picAnalysis(path, callback, mode, null, timeout, params);
    }

    /**
     * Full path form. It reads an optional requestId from params and normalises the mode. For
     * modes 1 and 4 it builds a classification request with code 212 and keeps the mode on the
     * request; for mode 2 it builds an ImageAnalysisBuilder request with code 202. Example: if
     * isValidType rejects a mode such as 9, it becomes 4 and yields a code-212
     * ClassifyRequestBuilder request.
     */
    public ClientRequest picAnalysis(String path, AISdkApiCallback callback, int mode, Handler handler, long timeout, Map<String, String> params) {
        // Stays null when params is null or lacks the key. A key mapped to null or to an empty
        // string also leaves the request's own id untouched, because of the isEmpty check below.
        String requestId = null;
        if (params != null && params.containsKey("requestId")) {
            requestId = params.get("requestId");
        }
        // Only modes rejected by isValidType fall back to 4; accepted modes reach the switch
        // unchanged.
        if (!ConvertUtils.isValidType(mode)) {
            mode = 4;
        }
        Request r = null;
        // modes 1 and 4 go to classification, mode 2 to OCR; other valid modes build no request
        switch (mode) {
            case 1:
            case 4:
                r = new ClassifyRequestBuilder().setImagePath(path).setCallback(callback)
                        .setHandler(handler).setRequestCode(212).setTimeout(timeout)
                        .setMode(mode).setParams(params).build();
                break;
            // The mode value itself becomes the ImageAnalysisBuilder request type, so the request
            // carries type 2. It uses code 202 rather than the 201 that ocr sends with the same
            // builder.
            case 2:
                r = new ImageAnalysisBuilder().setImagePath(path).setCallback(callback)
                        .setRequestType(mode).setHandler(handler).setRequestCode(202)
                        .setTimeout(timeout).setParams(params).build();
                break;
        }

        // The id is overridden after build but before process, so the processor and the returned
        // ClientRequest both see the caller's id. The r != null test matters here because r stays
        // null when no switch case matched.
        if (r != null && !TextUtils.isEmpty(requestId)) {
            r.setRequestId(requestId);
        }

        // Reached on every path through this method, including the one where r is still null; that
        // same value is then wrapped in the returned ClientRequest.
        mIRProcessor.process(r);
        return new ClientRequest(r);
    }

    /**
     * Bitmap counterpart of the short path overload: mode 4 and a null Handler.
     */
    public ClientRequest picAnalysis(Bitmap bitmap, AISdkApiCallback callback, long timeout, Map<String, String> params) {
        return picAnalysis(bitmap, callback, 4, null, timeout, params);
    }

    public ClientRequest picAnalysis(Bitmap bitmap, AISdkApiCallback callback, int mode, long timeout, Map<String, String> params) {
        return picAnalysis(bitmap, callback, mode, null, timeout, params);
    }

    /**
     * Same flow as the path form, except the builders receive the Bitmap through setBitmap. Codes
     * 212 and 202 and the fallback to mode 4 are identical, so the two forms differ only in the
     * image source.
     */
    public ClientRequest picAnalysis(Bitmap bitmap, AISdkApiCallback callback, int mode, Handler handler, long timeout, Map<String, String> params) {
        String requestId = null;
        if (params != null && params.containsKey("requestId")) {
            requestId = params.get("requestId");
        }
        if (!ConvertUtils.isValidType(mode)) {
            mode = 4;
        }
        Request r = null;
        switch (mode) {
            case 1:
            case 4:
                r = new ClassifyRequestBuilder().setBitmap(bitmap).setCallback(callback).setHandler(handler)
                        .setRequestCode(212).setTimeout(timeout).setMode(mode).setParams(params).build();
                break;
            case 2:
                r = new ImageAnalysisBuilder().setBitmap(bitmap).setCallback(callback).setRequestType(mode).setHandler(handler)
                        .setRequestCode(202).setTimeout(timeout).setParams(params).build();
                break;
        }

        if (r != null && !TextUtils.isEmpty(requestId)) {
            r.setRequestId(requestId);
        }

        mIRProcessor.process(r);
        return new ClientRequest(r);
    }

    /**
     * Defaults to type 1 and a null Handler.
     */
    public ClientRequest ocr(String path, AISdkApiCallback callback, long timeout, Map<String, String> params) {
        return ocr(path, callback, 1, null, timeout, params);
    }

    /**
     * Path OCR. Any type other than 1 or 2 is forced to 1, so 0 or 7 both become 1. That makes the
     * switch always match, so r is always built here with ImageAnalysisBuilder, the normalised
     * type and code 201.
     */
    public ClientRequest ocr(String path, AISdkApiCallback callback, int type, Handler handler, long timeout, Map<String, String> params) {
        String requestId = null;
        if (params != null && params.containsKey("requestId")) {
            requestId = params.get("requestId");
        }

        if (type != 2 && type != 1) {
            type = 1;
        }

        Request r = null;
        // Both cases share one body and the switch only mirrors the clamp above, so supporting
        // another type means changing both places.
        switch (type) {
            case 1:
            case 2:
                r = new ImageAnalysisBuilder().setImagePath(path).setCallback(callback).setRequestType(type).setHandler(handler)
                        .setRequestCode(201).setTimeout(timeout).setParams(params).build();
                break;
        }

        if (r != null && !TextUtils.isEmpty(requestId)) {
            r.setRequestId(requestId);
        }

        mIRProcessor.process(r);
        return new ClientRequest(r);
    }

    public ClientRequest ocr(Bitmap bitmap, AISdkApiCallback callback, long timeout, Map<String, String> params) {
        return ocr(bitmap, callback, 1, null, timeout, params);
    }

    /**
     * Bitmap OCR, with the same clamp to 1 or 2 and the same code 201 as the path form.
     */
    public ClientRequest ocr(Bitmap bitmap, AISdkApiCallback callback, int type, Handler handler, long timeout, Map<String, String> params) {
        String requestId = null;
        if (params != null && params.containsKey("requestId")) {
            requestId = params.get("requestId");
        }

        if (type != 2 && type != 1) {
            type = 1;
        }

        Request r = null;
        switch (type) {
            case 1:
            case 2:
                r = new ImageAnalysisBuilder().setBitmap(bitmap).setCallback(callback).setRequestType(type).setHandler(handler)
                        .setRequestCode(201).setTimeout(timeout).setParams(params).build();
                break;
        }

        if (r != null && !TextUtils.isEmpty(requestId)) {
            r.setRequestId(requestId);
        }

        mIRProcessor.process(r);
        return new ClientRequest(r);
    }

    /**
     * Forwards with a null Handler.
     */
    public ClientRequest ocrRecommend(String path, AISdkApiCallback callback, long timeout, Map<String, String> params) {
        return ocrRecommend(path, callback, null, timeout, params);
    }

    /**
     * Builds with CompressRequestBuilder and code 205 and passes params through unchanged; unlike
     * ocr, there is no type or mode to normalise.
     */
    public ClientRequest ocrRecommend(String path, AISdkApiCallback callback, Handler handler, long timeout, Map<String, String> params) {
        String requestId = null;
        if (params != null && params.containsKey("requestId")) {
            requestId = params.get("requestId");
        }

        Request r = new CompressRequestBuilder()
                .setImagePath(path)
                .setCallback(callback)
                .setHandler(handler)
                .setRequestCode(205)
                .setTimeout(timeout)
                .setParams(params)
                .build();

        if (r != null && !TextUtils.isEmpty(requestId)) {
            r.setRequestId(requestId);
        }

        mIRProcessor.process(r);
        return new ClientRequest(r);
    }

    public ClientRequest ocrRecommend(Bitmap bitmap, AISdkApiCallback callback, long timeout, Map<String, String> params) {
        return ocrRecommend(bitmap, callback, null, timeout, params);
    }

    /**
     * Bitmap form of ocrRecommend, again CompressRequestBuilder with code 205.
     */
    public ClientRequest ocrRecommend(Bitmap bitmap, AISdkApiCallback callback, Handler handler, long timeout, Map<String, String> params) {
        String requestId = null;
        if (params != null && params.containsKey("requestId")) {
            requestId = params.get("requestId");
        }
        Request r = new CompressRequestBuilder().setBitmap(bitmap).setCallback(callback)
                .setHandler(handler).setRequestCode(205).setTimeout(timeout)
                .setParams(params).build();

        if (r != null && !TextUtils.isEmpty(requestId)) {
            r.setRequestId(requestId);
        }

        mIRProcessor.process(r);
        return new ClientRequest(r);
    }

    /**
     * Path form, sent with code 214 and a fixed null Handler. Before building, it makes sure
     * params holds an apiVer entry: the caller's value if one is present, otherwise "2000". The
     * put goes into the caller's own map, so a map reused across calls keeps the entry afterwards.
     */
    public ClientRequest ocrRecommendByVNlp2(String filePath, AISdkApiCallback callback, long timeout, Map<String, String> params) {
        String requestId = null;
        String apiVer = "2000"; // 默认值
        // A key mapped to null copies null into apiVer. That null is written back by the put below
        // rather than being replaced with the default.
        if (params != null) {
            if (params.containsKey("apiVer")) {
                apiVer = params.get("apiVer");
            }

            if (params.containsKey("requestId")) {
                requestId = params.get("requestId");
            }
        } else {
            // With no caller map, a fresh HashMap gives the put below a target; in this branch
            // requestId stays null.
            params = new HashMap<>();
        }
        params.put("apiVer", apiVer);

        // The Handler is fixed to null, so callers of this method cannot choose one, unlike most
        // other entry points here.
        Request r = new CompressRequestBuilder()
                .setImagePath(filePath)
                .setCallback(callback)
                .setHandler(null)
                .setRequestCode(214)
                .setTimeout(timeout)
                .setParams(params)
                .build();

        if (r != null && !TextUtils.isEmpty(requestId)) {
            r.setRequestId(requestId);
        }

        mIRProcessor.process(r);
        return new ClientRequest(r);
    }

    /**
     * Bitmap form of ocrRecommendByVNlp2, with the same apiVer defaulting, map creation, null
     * Handler and code 214.
     */
    public ClientRequest ocrRecommendByVNlp2(Bitmap bitmap, AISdkApiCallback callback, long timeout, Map<String, String> params) {
        String requestId = null;
        String apiVer = "2000"; // 默认值
        if (params != null) {
            if (params.containsKey("apiVer")) {
                apiVer = params.get("apiVer");
            }

            if (params.containsKey("requestId")) {
                requestId = params.get("requestId");
            }
        } else {
            params = new HashMap<>();
        }
        params.put("apiVer", apiVer);

        Request r = new CompressRequestBuilder()
                .setBitmap(bitmap)
                .setCallback(callback)
                .setHandler(null)
                .setRequestCode(214)
                .setTimeout(timeout)
                .setParams(params)
                .build();

        if (r != null && !TextUtils.isEmpty(requestId)) {
            r.setRequestId(requestId);
        }

        mIRProcessor.process(r);
        return new ClientRequest(r);
    }

    /**
     * Forwards with a null Handler; path-based document scans never set a rotation.
     */
    public ClientRequest mdl(String filePath, AISdkApiCallback callback, long timeout) {
        return mdl(filePath, callback, null, timeout);
    }

    /**
     * Document scan from a file path, using DocumentScanBuilder and code 203. There is no params
     * map, so no requestId can be attached to any mdl request.
     */
    public ClientRequest mdl(String filePath, AISdkApiCallback callback, Handler handler, long timeout) {
        Request r = new DocumentScanBuilder().setImagePath(filePath)
                .setCallback(callback).setHandler(handler).setRequestCode(203)
                .setTimeout(timeout).build();

        mIRProcessor.process(r);
        return new ClientRequest(r);
    }

    /**
     * Forwards with rotation 0 and a null Handler.
     */
    public ClientRequest mdl(Bitmap bitmap, AISdkApiCallback callback, long timeout) {
        return mdl(bitmap, callback, null, timeout, 0);
    }

    /**
     * Forwards the caller's rotation with a null Handler.
     */
    public ClientRequest mdl(Bitmap bitmap, AISdkApiCallback callback, long timeout, int rotation) {
        return mdl(bitmap, callback, null, timeout, rotation);
    }

    /**
     * YUV overload without a Handler; width and height travel with the bytes to the full form.
     */
    public ClientRequest mdl(byte[] yuvData, int width, int height, AISdkApiCallback callback, long timeout) {
        return mdl(yuvData, width, height, callback, null, timeout);
    }

    /**
     * Bitmap scan with code 203, and the only mdl form that passes a rotation to the builder.
     */
    public ClientRequest mdl(Bitmap bitmap, AISdkApiCallback callback, Handler handler, long timeout, int rotation) {
        Request r = new DocumentScanBuilder().setBitmap(bitmap)
                .setCallback(callback).setHandler(handler).setRequestCode(203)
                .setTimeout(timeout).setRotation(rotation).build();

        mIRProcessor.process(r);
        return new ClientRequest(r);
    }


    /**
     * Raw YUV frame scan. The builder gets the bytes, their width and height through setSize, and
     * enableMemoryMode, then the same callback, Handler, code 203 and timeout setup as the other
     * mdl forms. No rotation is set.
     */
    public ClientRequest mdl(byte[] yuvData, int width, int height, AISdkApiCallback callback, Handler handler, long timeout) {
        DocumentScanBuilder builder = new DocumentScanBuilder();
        Request r = builder.setYuvData(yuvData)
                .setSize(width, height)
                .enableMemoryMode()
                .setCallback(callback).setHandler(handler).setRequestCode(203)
                .setTimeout(timeout).build();

        mIRProcessor.process(r);
        return new ClientRequest(r);
    }


    /**
     * Forwards with a null Handler.
     */
    public ClientRequest questionAnalysis(String path, AISdkApiCallback callback, long timeout, Map<String, String> params) {
        return questionAnalysis(path, callback, null, timeout, params);
    }

    /**
     * Path question analysis: ImageAnalysisBuilder with the request type fixed at 1, code 204, and
     * params passed through.
     */
    public ClientRequest questionAnalysis(String path, AISdkApiCallback callback, Handler handler, long timeout, Map<String, String> params) {
        String requestId = null;
        if (params != null && params.containsKey("requestId")) {
            requestId = params.get("requestId");
        }
        Request r = new ImageAnalysisBuilder().setImagePath(path)
                .setCallback(callback).setHandler(handler).setRequestType(1)
                .setRequestCode(204)
                .setTimeout(timeout).setParams(params).build();

        if (r != null && !TextUtils.isEmpty(requestId)) {
            r.setRequestId(requestId);
        }
        mIRProcessor.process(r);
        return new ClientRequest(r);
    }

    /**
     * Bitmap counterpart with the same type 1 and code 204.
     */
    public ClientRequest questionAnalysis(Bitmap bitmap, AISdkApiCallback callback, long timeout, Map<String, String> params) {
        return questionAnalysis(bitmap, callback, null, timeout, params);
    }

    public ClientRequest questionAnalysis(Bitmap bitmap, AISdkApiCallback callback, Handler handler, long timeout, Map<String, String> params) {
        String requestId = null;
        if (params != null && params.containsKey("requestId")) {
            requestId = params.get("requestId");
        }
        Request r = new ImageAnalysisBuilder().setBitmap(bitmap)
                .setCallback(callback).setHandler(handler).setRequestType(1)
                .setRequestCode(204)
                .setTimeout(timeout).setParams(params).build();

        if (r != null && !TextUtils.isEmpty(requestId)) {
            r.setRequestId(requestId);
        }
        mIRProcessor.process(r);
        return new ClientRequest(r);
    }

    /**
     * Forwards with a null Handler.
     */
    public ClientRequest osPicAnalysis(String path, AISdkApiCallback callback, long timeout, Map<String, String> params) {
        return osPicAnalysis(path, callback, null, timeout, params);
    }

    /**
     * The path form builds the same request questionAnalysis builds for a path
     * (ImageAnalysisBuilder, type 1, code 204), so the two calls reach the processor with
     * identical codes.
     */
    public ClientRequest osPicAnalysis(String path, AISdkApiCallback callback, Handler handler, long timeout, Map<String, String> params) {
        String requestId = null;
        if (null != params && params.containsKey("requestId")) {
            requestId = params.get("requestId");
        }
        Request r = new ImageAnalysisBuilder().setImagePath(path)
                .setCallback(callback).setHandler(handler).setRequestType(1).
                        setRequestCode(204)
                .setTimeout(timeout).setParams(params).build();

        if (r != null && !TextUtils.isEmpty(requestId)) {
            r.setRequestId(requestId);
        }
        mIRProcessor.process(r);
        return new ClientRequest(r);
    }

    /**
     * Forwards with a null Handler.
     */
    public ClientRequest osPicAnalysis(Bitmap bitmap, AISdkApiCallback callback, long timeout, Map<String, String> params) {
        return osPicAnalysis(bitmap, callback, null, timeout, params);
    }

    /**
     * The Bitmap form takes a different route from the path form: CompressRequestBuilder with code
     * 1001 and no request type. Path and Bitmap calls of osPicAnalysis therefore reach the
     * processor with different codes and builders.
     */
    public ClientRequest osPicAnalysis(Bitmap bitmap, AISdkApiCallback callback, Handler handler, long timeout, Map<String, String> params) {
        String requestId = null;
        if (null != params && params.containsKey("requestId")) {
            requestId = params.get("requestId");
        }
        Request r = new CompressRequestBuilder().setBitmap(bitmap)
                .setCallback(callback).setHandler(handler)
                .setRequestCode(1001)
                .setTimeout(timeout).setParams(params).build();

        if (r != null && !TextUtils.isEmpty(requestId)) {
            r.setRequestId(requestId);
        }
        mIRProcessor.process(r);
        return new ClientRequest(r);
    }

    /**
     * Forwards with a null Handler.
     */
    public ClientRequest iotAnalysis(String path, AISdkApiCallback callback, long timeout, Map<String, String> params) {
        return iotAnalysis(path, callback, null, timeout, params);
    }

    /**
     * Path form using CompressRequestBuilder and code 215, with params passed through.
     */
    public ClientRequest iotAnalysis(String path, AISdkApiCallback callback, Handler handler, long timeout, Map<String, String> params) {
        String requestId = null;
        if (null != params && params.containsKey("requestId")) {
            requestId = params.get("requestId");
        }
        Request r = new CompressRequestBuilder().setImagePath(path).setImagePath(path)
                .setCallback(callback).setHandler(handler)
                .setRequestCode(215)
                .setTimeout(timeout).setParams(params).build();

        if (r != null && !TextUtils.isEmpty(requestId)) {
            r.setRequestId(requestId);
        }
        mIRProcessor.process(r);
        return new ClientRequest(r);
    }

    /**
     * Forwards with a null Handler.
     */
    public ClientRequest iotAnalysis(Bitmap bitmap, AISdkApiCallback callback, long timeout, Map<String, String> params) {
        return iotAnalysis(bitmap, callback, null, timeout, params);
    }

    /**
     * Bitmap form, with the same builder and code 215 as the path form.
     */
    public ClientRequest iotAnalysis(Bitmap bitmap, AISdkApiCallback callback, Handler handler, long timeout, Map<String, String> params) {
        String requestId = null;
        if (null != params && params.containsKey("requestId")) {
            requestId = params.get("requestId");
        }
        Request r = new CompressRequestBuilder().setBitmap(bitmap)
                .setCallback(callback).setHandler(handler)
                .setRequestCode(215)
                .setTimeout(timeout).setParams(params).build();

        if (r != null && !TextUtils.isEmpty(requestId)) {
            r.setRequestId(requestId);
        }
        mIRProcessor.process(r);
        return new ClientRequest(r);
    }

    /**
     * Forwards with a null Handler.
     */
    public ClientRequest contactsCardAnalysis(String path, AISdkApiCallback callback, long timeout, Map<String, String> params) {
        return contactsCardAnalysis(path, callback, null, timeout, params);
    }

    /**
     * Path form using CompressRequestBuilder and code 216.
     */
    public ClientRequest contactsCardAnalysis(String path, AISdkApiCallback callback, Handler handler, long timeout, Map<String, String> params) {
        String requestId = null;
        if (null != params && params.containsKey("requestId")) {
            requestId = params.get("requestId");
        }
        Request r = new CompressRequestBuilder().setImagePath(path)
                .setRequestCode(216).setTimeout(timeout)
                .setCallback(callback).setHandler(handler)
                .setParams(params).build();

        if (r != null && !TextUtils.isEmpty(requestId)) {
            r.setRequestId(requestId);
        }
        mIRProcessor.process(r);
        return new ClientRequest(r);
    }

    /**
     * Forwards with a null Handler.
     */
    public ClientRequest contactsCardAnalysis(Bitmap bitmap, AISdkApiCallback callback, long timeout, Map<String, String> params) {
        return contactsCardAnalysis(bitmap, callback, null, timeout, params);
    }

    /**
     * Bitmap form, with the same builder and code 216 as the path form.
     */
    public ClientRequest contactsCardAnalysis(Bitmap bitmap, AISdkApiCallback callback, Handler handler, long timeout, Map<String, String> params) {
        String requestId = null;
        if (null != params && params.containsKey("requestId")) {
            requestId = params.get("requestId");
        }
        Request r = new CompressRequestBuilder().setBitmap(bitmap)
                .setRequestCode(216).setTimeout(timeout)
                .setCallback(callback).setHandler(handler)
                .setParams(params).build();

        if (r != null && !TextUtils.isEmpty(requestId)) {
            r.setRequestId(requestId);
        }
        mIRProcessor.process(r);
        return new ClientRequest(r);
    }

    /**
     * Forwards with a null Handler.
     */
    public ClientRequest questionCal(String path, AISdkApiCallback callback, long timeout, Map<String, String> params) {
        return questionCal(path, callback, null, timeout, params);
    }

    /**
     * Path form using CompressRequestBuilder and code 217.
     */
    public ClientRequest questionCal(String path, AISdkApiCallback callback, Handler handler, long timeout, Map<String, String> params) {
        String requestId = null;
        if (null != params && params.containsKey("requestId")) {
            requestId = params.get("requestId");
        }
        Request r = new CompressRequestBuilder().setImagePath(path).setImagePath(path)
                .setCallback(callback).setHandler(handler)
                .setRequestCode(217)
                .setTimeout(timeout).setParams(params).build();

        if (r != null && !TextUtils.isEmpty(requestId)) {
            r.setRequestId(requestId);
        }
        mIRProcessor.process(r);
        return new ClientRequest(r);
    }

    /**
     * Forwards with a null Handler.
     */
    public ClientRequest questionCal(Bitmap bitmap, AISdkApiCallback callback, long timeout, Map<String, String> params) {
        return questionCal(bitmap, callback, null, timeout, params);
    }

    /**
     * Bitmap form, with the same builder and code 217 as the path form.
     */
    public ClientRequest questionCal(Bitmap bitmap, AISdkApiCallback callback, Handler handler, long timeout, Map<String, String> params) {
        String requestId = null;
        if (null != params && params.containsKey("requestId")) {
            requestId = params.get("requestId");
        }
        Request r = new CompressRequestBuilder().setBitmap(bitmap)
                .setCallback(callback).setHandler(handler)
                .setRequestCode(217)
                .setTimeout(timeout).setParams(params).build();

        if (r != null && !TextUtils.isEmpty(requestId)) {
            r.setRequestId(requestId);
        }
        mIRProcessor.process(r);
        return new ClientRequest(r);
    }

    /**
     * Sends the caller's string as the data payload with code 206. It takes no callback, Handler
     * or timeout from the caller; the shared static callback is attached instead.
     */
    public ClientRequest viewItemDetails(String extra) {
        Request r = new DocumentScanBuilder().setDataString(extra)
                .setCallback(sFakeCallback).setRequestCode(206).build();

        mIRProcessor.process(r);
        return new ClientRequest(r);
    }

    /**
     * Same shape as viewItemDetails, with code 207 and the search string as payload.
     */
    public ClientRequest viewSearchList(String searchItems) {
        Request r = new DocumentScanBuilder().setDataString(searchItems)
                .setCallback(sFakeCallback).setRequestCode(207).build();

        mIRProcessor.process(r);
        return new ClientRequest(r);
    }

    /**
     * Carries no caller data: an empty data string, the shared callback and code 208, with no
     * timeout set.
     */
    public ClientRequest loadMdl() {
        Request r = new DocumentScanBuilder().setDataString("").setCallback(sFakeCallback).setRequestCode(208).build();

        mIRProcessor.process(r);
        return new ClientRequest(r);
    }

    /**
     * Same shape as loadMdl, with code 209.
     */
    public ClientRequest clearMdl() {
        Request r = new DocumentScanBuilder().setDataString("").setCallback(sFakeCallback).setRequestCode(209).build();

        mIRProcessor.process(r);
        return new ClientRequest(r);
    }

    /**
     * Forwards with a null Handler.
     */
    public ClientRequest imageClassify(Bitmap bitmap, AISdkApiCallback callback, long timeout) {
        return imageClassify(bitmap, callback, timeout, null);
    }

    /**
     * Bitmap classification with DocumentScanBuilder and code 210; unlike picAnalysis it takes no
     * mode, params or requestId. The Handler comes after the timeout, the reverse of most full
     * overloads here.
     */
    public ClientRequest imageClassify(Bitmap bitmap, AISdkApiCallback callback, long timeout, Handler handler) {
        Request r = new DocumentScanBuilder().setBitmap(bitmap)
                .setCallback(callback).setHandler(handler)
                .setRequestCode(210)
                .setTimeout(timeout).build();

        mIRProcessor.process(r);
        return new ClientRequest(r);
    }


    /**
     * Forwards with a null Handler.
     */
    public ClientRequest imageClassify(String imagePath, AISdkApiCallback callback, long timeout) {
        return imageClassify(imagePath, callback, timeout, null);
    }

    /**
     * Path form, with the same code 210 and the same argument order as the Bitmap form.
     */
    public ClientRequest imageClassify(String imagePath, AISdkApiCallback callback, long timeout, Handler handler) {
        Request r = new DocumentScanBuilder().setImagePath(imagePath)
                .setCallback(callback).setHandler(handler)
                .setRequestCode(210)
                .setTimeout(timeout).build();

        mIRProcessor.process(r);
        return new ClientRequest(r);
    }

    /**
     * Bitmap document check with code 211 and no Handler or params.
     */
    public ClientRequest isDocument(Bitmap bitmap, AISdkApiCallback callback, long timeout) {
        // The config check runs here before building and again after processing; the path overload
        // has only the later check.
        maybeUpdateConfig();
        Request r = new DocumentScanBuilder().setBitmap(bitmap)
                .setCallback(callback)
                .setRequestCode(211)
                .setTimeout(timeout).build();

        mIRProcessor.process(r);
        maybeUpdateConfig();
        return new ClientRequest(r);
    }

    /**
     * Path document check with code 211; the config refresh check runs only after processing.
     */
    public ClientRequest isDocument(String imagePath, AISdkApiCallback callback, long timeout) {
        Request r = new DocumentScanBuilder().setImagePath(imagePath)
                .setCallback(callback)
                .setRequestCode(211)
                .setTimeout(timeout).build();

        mIRProcessor.process(r);
        maybeUpdateConfig();
        return new ClientRequest(r);
    }

    /**
     * Resource request. If params is null or lacks resType, no request is built and null is
     * returned. With resType present, it builds through ResRequestBuilder with code 218, no
     * Handler, and the usual requestId override.
     */
    public ClientRequest getRes(AISdkApiCallback callback, long timeout, Map<String, String> params) {
        String requestId = null;

        if (params == null || !params.containsKey("resType")) {
            if (callback != null) {
                // The error runner is posted to the SDK's main handler rather than run directly,
                // so it executes on that handler's thread. With a null callback nothing is posted
                // and the caller only sees the null return.
                AISdk.getInstance().getMainHandler().post(new ErrorCallbackRunner(this, callback));
            }
            return null;
        }

        if (params != null && params.containsKey("requestId")) {
            requestId = params.get("requestId");
        }

        Request r = new ResRequestBuilder().setRequestCode(218).setTimeout(timeout)
                .setCallback(callback).setParams(params).build();

        if (r != null && !TextUtils.isEmpty(requestId)) {
            r.setRequestId(requestId);
        }

        mIRProcessor.process(r);
        return new ClientRequest(r);
    }

    /**
     * Deprecated. Stores uniqueId under fileId in params, overwriting any caller value and writing
     * into the caller's own map when one is given. It then builds an empty-path
     * CompressRequestBuilder request with code 213.
     */
    @Deprecated
    public ClientRequest getAdRes(String uniqueId, AISdkApiCallback callback, long timeout, Map<String, String> params) {
        String requestId = null;
        // A null map is replaced so fileId has somewhere to go; requestId is read only from a
        // caller-supplied map.
        if (params == null) {
            params = new HashMap<>();
        } else if (params.containsKey("requestId")) {
            requestId = params.get("requestId");
        }

        params.put("fileId", uniqueId);
        Logger.log("getAdRes");
        Request r = new CompressRequestBuilder().setImagePath("").setRequestCode(213)
                .setTimeout(timeout).setCallback(callback).setParams(params).build();

        if (r != null && !TextUtils.isEmpty(requestId)) {
            r.setRequestId(requestId);
        }

        mIRProcessor.process(r);
        return new ClientRequest(r);
    }

    /**
     * Reads the last config time from ClassStats and treats 0 as not initialised, sending nothing.
     * Past the threshold it sends a code-299 request with an empty image path, a fixed timeout of
     * 10000 and the shared callback. Nothing here records that a refresh was sent, so each
     * qualifying call sends another request for as long as getConfigTime returns the same value.
     */
    private void maybeUpdateConfig() {
        long updateConfigTime = ClassStats.getInstance().getConfigTime();
        Logger.log("updateConfigTime = " + updateConfigTime);
        if (updateConfigTime == 0) {
            Logger.log("get config time is 0, not init yet!");
            return;
        }

        // refresh once the stored config is at least three days old
        if (System.currentTimeMillis() - updateConfigTime >= 259200000L) {
            Logger.log("update config");
            // Example: a stored time of 1,000 and a current time of 259,201,000 give a difference
            // of exactly 259,200,000. That meets the >= test and triggers the request; one
            // millisecond earlier it would not.
            Request req = new CompressRequestBuilder().setImagePath("").setRequestCode(299)
                    .setTimeout(10000L).setCallback(sFakeCallback).build();
            mIRProcessor.process(req);
        }
    }

    /**
     * Forwards with a null Handler.
     */
    public ClientRequest smartPetFood(String path, AISdkApiCallback callback, long timeout, Map<String, String> params) {
        return smartPetFood(path, callback, null, timeout, params);
    }

    /**
     * Path form using CompressRequestBuilder and code 219, with the usual requestId override.
     */
    public ClientRequest smartPetFood(String path, AISdkApiCallback callback, Handler handler, long timeout, Map<String, String> params) {
        String requestId = null;
        if (null != params && params.containsKey("requestId")) {
            requestId = params.get("requestId");
        }
        Request r = new CompressRequestBuilder().setImagePath(path)
                .setCallback(callback).setHandler(handler)
                .setRequestCode(219)
                .setTimeout(timeout).setParams(params).build();

        if (r != null && !TextUtils.isEmpty(requestId)) {
            r.setRequestId(requestId);
        }
        mIRProcessor.process(r);
        return new ClientRequest(r);
    }

    /**
     * Forwards with a null Handler.
     */
    public ClientRequest smartPetFood(Bitmap bitmap, AISdkApiCallback callback, long timeout, Map<String, String> params) {
        return smartPetFood(bitmap, callback, null, timeout, params);
    }

    /**
     * Bitmap form, with the same builder and code 219 as the path form.
     */
    public ClientRequest smartPetFood(Bitmap bitmap, AISdkApiCallback callback, Handler handler, long timeout, Map<String, String> params) {
        String requestId = null;
        if (null != params && params.containsKey("requestId")) {
            requestId = params.get("requestId");
        }
        Request r = new CompressRequestBuilder().setBitmap(bitmap)
                .setCallback(callback).setHandler(handler)
                .setRequestCode(219)
                .setTimeout(timeout).setParams(params).build();

        if (r != null && !TextUtils.isEmpty(requestId)) {
            r.setRequestId(requestId);
        }
        mIRProcessor.process(r);
        return new ClientRequest(r);
    }

    /**
     * Forwards with a null Handler.
     */
    public ClientRequest garbageRecognition(String path, AISdkApiCallback callback, long timeout, Map<String, String> params) {
        return garbageRecognition(path, callback, null, timeout, params);
    }

    /**
     * Path form using CompressRequestBuilder and code 220.
     */
    public ClientRequest garbageRecognition(String path, AISdkApiCallback callback, Handler handler, long timeout, Map<String, String> params) {
        String requestId = null;
        if (null != params && params.containsKey("requestId")) {
            requestId = params.get("requestId");
        }
        Request r = new CompressRequestBuilder().setImagePath(path)
                .setCallback(callback).setHandler(handler)
                .setRequestCode(220)
                .setTimeout(timeout).setParams(params).build();

        if (r != null && !TextUtils.isEmpty(requestId)) {
            r.setRequestId(requestId);
        }
        mIRProcessor.process(r);
        return new ClientRequest(r);
    }

    /**
     * Forwards with a null Handler.
     */
    public ClientRequest garbageRecognition(Bitmap bitmap, AISdkApiCallback callback, long timeout, Map<String, String> params) {
        return garbageRecognition(bitmap, callback, null, timeout, params);
    }

    /**
     * Bitmap form, with the same builder and code 220 as the path form.
     */
    public ClientRequest garbageRecognition(Bitmap bitmap, AISdkApiCallback callback, Handler handler, long timeout, Map<String, String> params) {
        String requestId = null;
        if (null != params && params.containsKey("requestId")) {
            requestId = params.get("requestId");
        }
        Request r = new CompressRequestBuilder().setBitmap(bitmap)
                .setCallback(callback).setHandler(handler)
                .setRequestCode(220)
                .setTimeout(timeout).setParams(params).build();

        if (r != null && !TextUtils.isEmpty(requestId)) {
            r.setRequestId(requestId);
        }
        mIRProcessor.process(r);
        return new ClientRequest(r);
    }

    @Override
    public void clearTasks() {
        // Cancels through the one processor that every method of this frame feeds, including the
        // shared-callback and config-refresh requests.
        mIRProcessor.cancelAll();
    }

    /**
     * Static, so binding goes through the OfflineIrManager singleton and does not depend on any
     * IRFrame instance.
     */
    public static void bindService() {
        OfflineIrManager.getInstance().bindService();
    }

    /**
     * Counterpart of bindService, through the same singleton.
     */
    public static void unbindService() {
        OfflineIrManager.getInstance().unbindService();
    }
}
