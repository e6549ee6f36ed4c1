/*
 * Sends image-recognition requests to remote HTTP services and routes each reply to an
 * endpoint-specific parser through a ResponseDispatcher. Each Request2 method first checks the
 * network and fails with 302 if there is none. Most then require an existing file at parameter 0,
 * failing with 300 otherwise, and build a query of common params, caller params, a fallback
 * requestId and a token derived from the file. picAnalysis, ocrRecommend and ocrRecommendVnlp2
 * send nothing themselves: they hand the half-built query to a LocationFinder callback, which
 * appends location data and uploads. The singleton keeps no per-call state, and the static
 * uploadImg reports through a plain ResultCallback instead of a Request2.
 */
package com.vivo.aisdk.ir.analysis;

import android.graphics.BitmapFactory;
import android.graphics.RectF;
import android.text.TextUtils;

import com.vivo.aisdk.base.ResultCallback;
import com.vivo.aisdk.base.request.Request2;
import com.vivo.aisdk.http.builder.FileRequestBuilder;
import com.vivo.aisdk.http.builder.FormRequestBuilder;
import com.vivo.aisdk.http.builder.GetRequestBuilder;
import com.vivo.aisdk.http.builder.MultipartRequestBuilder;
import com.vivo.aisdk.http.convert.ResponseDispatcher;
import com.vivo.aisdk.ir.result.ContactsCardParser;
import com.vivo.aisdk.ir.result.ConfigResultParser;
import com.vivo.aisdk.ir.result.ExpAreaParser;
import com.vivo.aisdk.ir.result.GarbageRecognitionParser;
import com.vivo.aisdk.ir.result.IotResultParser;
import com.vivo.aisdk.ir.result.OcrResultParser;
import com.vivo.aisdk.ir.result.QuestionResultParser;
import com.vivo.aisdk.ir.result.SearchResultParser;
import com.vivo.aisdk.ir.result.SmartPetParser;
import com.vivo.aisdk.location.LocationFinder;
import com.vivo.aisdk.ocr.CompressInfo;
import com.vivo.aisdk.resource.ResourceResponseHandler;
import com.vivo.aisdk.support.AuthUtils;
import com.vivo.aisdk.support.ConvertUtils;
import com.vivo.aisdk.support.ImageUtils;
import com.vivo.aisdk.support.Logger;
import com.vivo.aisdk.support.ParamUtils;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class IrApiImpl implements IrApi {

    /**
     * Volatile so the double-checked locking in getInstance hands other threads a fully
     * constructed object.
     */
    private static volatile IrApiImpl instance;

    /**
     * The second null check inside the lock stops two threads that both saw null from each
     * creating an instance.
     */
    public static IrApiImpl getInstance() {
        if (instance == null) {
            synchronized (IrApiImpl.class) {
                if (instance == null) {
                    instance = new IrApiImpl();
                }
            }
        }
        return instance;
    }

    /**
     * Private, so getInstance is the only way to obtain the object.
     */
    private IrApiImpl() {

    }

    /**
     * Uploads the image named by parameter 0 to ocrContent.do on server key 201, adding parameter
     * 1 as extra query params. It returns before building anything when the network check or the
     * file check fails.
     */
    @Override
    public final void ocr(Request2 request) {
        Logger.info("online ir ocr start");
        if (!ConvertUtils.isNetworkAvailable()) {
            Logger.warn("network unavailable!, plz check your network!");
            request.fail(302);
            return;
        }

        // getParam takes a position and the expected type; a missing path comes back as null and
        // is rejected just below.
        String filePath = request.getParam(0, String.class);
        if (filePath == null) {
            request.fail(300);
            return;
        }
        File file = new File(filePath);
        // Only existence is checked; unlike uploadImg, the file is not verified as an image here.
        if (!file.exists()) {
            request.fail(300);
            return;
        }
        Map<String, String> params = request.getParam(1, Map.class);
        StringBuilder url = new StringBuilder();
        // The leading "?" lets the whole builder be appended straight after the endpoint path when
        // the final URL is assembled.
        url.append("?");
        ParamUtils.appendCommonParams(url);
        ParamUtils.appendParams(params, url);
        // A requestId the caller put in params takes precedence. The request's own id is added
        // only when the substring "requestId=" is absent, so the key is never sent twice.
        if (!url.toString().contains("requestId=")) {
            url.append("&requestId=").append(request.getRequestId());
        }
        // The token is computed from the file itself, so it has to come after the existence check,
        // and it is URL-encoded before being appended.
        url.append("&token=").append(ParamUtils.encode(AuthUtils.getFileToken(file)));
        // The URL is the base for key 201, then the path, then the query, giving the form
        // base/v2/picAnalysis/ocrContent.do?common…&requestId=…&token=….
        String finalUrl = ConvertUtils.getServerUrl(201) + "/v2/picAnalysis/ocrContent.do" + url.toString();
        // Connect and write timeouts both come from the request. The dispatcher pairs
        // OcrResultParser with this request, so the reply is parsed for this call.
        new FileRequestBuilder().
            setFile(file).
            setUrl(finalUrl).
            setDns("ocr").
            setConnectTimeout(request.getTimeout()).
            setWriteTimeout(request.getTimeout()).
            enqueue(new ResponseDispatcher(new OcrResultParser(), request));
    }

    /**
     * Parameter 0 is the image path, 1 the classes value and 2 the extra params. After building
     * the query it asks LocationFinder for a location, and PicAnalysisLocationCallback completes
     * the URL and performs the upload.
     */
    @Override
    public final void picAnalysis(Request2 request) {
        Logger.info("online ir picAnalysis start");
        if (!ConvertUtils.isNetworkAvailable()) {
            Logger.warn("network unavailable!, plz check your network!");
            request.fail(302);
            return;
        }

        String filePath = request.getParam(0, String.class);
        String classes = request.getParam(1, String.class);
        Map<String, String> params = request.getParam(2, Map.class);

        if (filePath == null) {
            request.fail(300);
            return;
        }
        File file = new File(filePath);
        if (!file.exists()) {
            request.fail(300);
            return;
        }
        StringBuilder url = new StringBuilder();
        url.append("?");
        ParamUtils.appendCommonParams(url);
        ParamUtils.appendParams(params, url);
        if (!url.toString().contains("requestId=")) {
            url.append("&requestId=").append(request.getRequestId());
        }
        // classes is appended exactly as passed, without encoding.
        url.append("&classes=").append(classes);
        url.append("&token=").append(ParamUtils.encode(AuthUtils.getFileToken(file)));
        url.append("&appstoreVersion=").append(ParamUtils.getAppStoreVersion());
        // With inJustDecodeBounds, decodeFile reads only the image header and fills outWidth and
        // outHeight without allocating pixels.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, options);
        int width = options.outWidth;
        int height = options.outHeight;
        // The long side is divided by the short side, so orientation does not matter: a 4000x3000
        // or a 3000x4000 image both give 4000/3000 = 1.3333334, which is sent as
        // extend=ratio:1.3333334.
        float ratio = Math.max(width, height) * 1.0f / Math.min(width, height);
        url.append("&extend=").append("ratio:").append(ratio);
        String path = "/v2/picAnalysis/general.do";
        // If the caller sets similarNecessary to a true value, the request goes to
        // /content/general.do. A null params map keeps the default path.
        if (params != null && ConvertUtils.isTrue(params.get("similarNecessary"))) {
            path = "/content/general.do";
        }

        // The same StringBuilder is handed to the callback, which appends to it later, so nothing
        // here should append to url after this call.
        new LocationFinder().requestLocation(new PicAnalysisLocationCallback(this, url, path, file, request));
    }

    /**
     * Same flow as ocr, but with server key 204, the question.do path, the DNS key
     * questionAnalysis and QuestionResultParser.
     */
    @Override
    public final void questionAnalysis(Request2 request) {
        Logger.info("online ir questionAnalysis start");
        if (!ConvertUtils.isNetworkAvailable()) {
            Logger.warn("network unavailable!, plz check your network!");
            request.fail(302);
            return;
        }

        String filePath = request.getParam(0, String.class);
        if (filePath == null) {
            request.fail(300);
            return;
        }
        File file = new File(filePath);
        if (!file.exists()) {
            request.fail(300);
            return;
        }
        Map<String, String> params = request.getParam(1, Map.class);
        StringBuilder url = new StringBuilder();
        url.append("?");
        ParamUtils.appendCommonParams(url);
        ParamUtils.appendParams(params, url);
        if (!url.toString().contains("requestId=")) {
            url.append("&requestId=").append(request.getRequestId());
        }
        url.append("&token=").append(ParamUtils.encode(AuthUtils.getFileToken(file)));
        String finalUrl = ConvertUtils.getServerUrl(204) + "/v2/picAnalysis/question.do" + url.toString();
        new FileRequestBuilder().
            setFile(file).
            setUrl(finalUrl).
            setDns("questionAnalysis").
            setConnectTimeout(request.getTimeout()).
            setWriteTimeout(request.getTimeout()).
            enqueue(new ResponseDispatcher(new QuestionResultParser(), request));
    }

    /**
     * Builds a picAnalysis-style query with classes fixed to "8" and the aspect ratio, then hands
     * sending to OcrRecommendLocationCallback, which posts to ocr.do.
     */
    @Override
    public final void ocrRecommend(Request2 request) {
        Logger.info("online ir ocrRecommend start");
        if (!ConvertUtils.isNetworkAvailable()) {
            Logger.warn("network unavailable!, plz check your network!");
            request.fail(302);
            return;
        }

        String filePath = request.getParam(0, String.class);
        if (filePath == null) {
            request.fail(300);
            return;
        }
        File file = new File(filePath);
        if (!file.exists()) {
            request.fail(300);
            return;
        }
        Map<String, String> params = request.getParam(1, Map.class);
        StringBuilder url = new StringBuilder();
        url.append("?");
        ParamUtils.appendCommonParams(url);
        ParamUtils.appendParams(params, url);
        if (!url.toString().contains("requestId=")) {
            url.append("&requestId=").append(request.getRequestId());
        }
        url.append("&classes=").append("8");
        url.append("&appstoreVersion=").append(ParamUtils.getAppStoreVersion());
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, options);
        int width = options.outWidth;
        int height = options.outHeight;
        float ratio = Math.max(width, height) * 1.0f / Math.min(width, height);
        url.append("&extend=").append("ratio:").append(ratio);
        // Here the token follows the ratio extension, whereas picAnalysis appends it earlier; this
        // only moves the pair within the query.
        url.append("&token=").append(ParamUtils.encode(AuthUtils.getFileToken(file)));
        new LocationFinder().requestLocation(new OcrRecommendLocationCallback(this, url, file, request));
    }

    /**
     * Identical to ocrRecommend except that no classes pair is added and the query goes to
     * OcrLocationCallback instead.
     */
    @Override
    public final void ocrRecommendVnlp2(Request2 request) {
        Logger.info("online ir ocrRecommend vnlp2 start");
        if (!ConvertUtils.isNetworkAvailable()) {
            Logger.warn("network unavailable!, plz check your network!");
            request.fail(302);
            return;
        }

        String filePath = request.getParam(0, String.class);
        if (filePath == null) {
            request.fail(300);
            return;
        }
        File file = new File(filePath);
        if (!file.exists()) {
            request.fail(300);
            return;
        }
        Map<String, String> params = request.getParam(1, Map.class);
        StringBuilder url = new StringBuilder();
        url.append("?");
        ParamUtils.appendCommonParams(url);
        ParamUtils.appendParams(params, url);
        if (!url.toString().contains("requestId=")) {
            url.append("&requestId=").append(request.getRequestId());
        }
        url.append("&appstoreVersion=").append(ParamUtils.getAppStoreVersion());
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, options);
        int width = options.outWidth;
        int height = options.outHeight;
        float ratio = Math.max(width, height) * 1.0f / Math.min(width, height);
        url.append("&extend=").append("ratio:").append(ratio);
        url.append("&token=").append(ParamUtils.encode(AuthUtils.getFileToken(file)));
        new LocationFinder().requestLocation(new OcrLocationCallback(this, url, file, request));
    }

    /**
     * A GET to getConfigParams on server key 299 that reads no parameters from the request.
     */
    @Override
    public final void loadConfig(Request2 request) {
        Logger.info("online ir loadConfig start");
        if (!ConvertUtils.isNetworkAvailable()) {
            Logger.warn("network unavailable!, plz check your network!");
            request.fail(302);
            return;
        }
        StringBuilder url = new StringBuilder();
        url.append("?");
        ParamUtils.appendCommonParams(url);
        // The requestId is appended unconditionally here, because there are no caller params that
        // could already carry one.
        url.append("&requestId=").append(request.getRequestId());
        String finalUrl = ConvertUtils.getServerUrl(299) + "/picAnalysis/getConfigParams" + url.toString();
        new GetRequestBuilder().
            setUrl(finalUrl).
            setDns("loadConfig").
            setConnectTimeout(request.getTimeout()).
            setWriteTimeout(request.getTimeout()).
            enqueue(new ResponseDispatcher(new ConfigResultParser(), request));
    }

    /**
     * Static multipart upload of an image together with its id and box string, reporting to a
     * ResultCallback. It requires Wi-Fi rather than any network and fails with 302 without it. It
     * fails with 300 when ImageUtils.isImage rejects the file.
     */
    public static void uploadImg(ResultCallback callback, String imgId, String imgPath, String boxStr) {
        Logger.info("online ir uploadImg start");
        if (!ConvertUtils.isWifiAvailable()) {
            Logger.info("wifi unavailable!, do not upload img");
            callback.onFail(302);
            return;
        }
        File file = new File(imgPath);
        if (!ImageUtils.isImage(file)) {
            Logger.info("file not exist or is not an image, return");
            callback.onFail(300);
            return;
        }
        Logger.info("file = " + file);
        StringBuilder url = new StringBuilder();
        url.append("?");
        ParamUtils.appendCommonParams(url);
        // The map holds Objects because the multipart builder receives the File itself under
        // "img", next to the string fields imgId and coord.
        Map<String, Object> params = new HashMap<>();
        params.put("imgId", imgId);
        params.put("img", file);
        params.put("coord", boxStr);
        String finalUrl;
        // With the image store enabled, the upload goes to the image server's /img/store and
        // carries a file token. Otherwise it goes to /picAnalysis/store on server key 203 with no
        // token.
        if (ParamUtils.isImageStoreEnabled()) {
            url.append("&token=").append(ParamUtils.encode(AuthUtils.getFileToken(file)));
            finalUrl = ConvertUtils.getImageServerUrl() + "/img/store" + url.toString();
        } else {
            finalUrl = ConvertUtils.getServerUrl(203) + "/picAnalysis/store" + url.toString();
        }
        // No timeouts are set here, unlike the Request2-based uploads.
        new MultipartRequestBuilder().setUrl(finalUrl).setParams(params).setDns("uploadImg").enqueue(callback);
    }

    /**
     * Fetches a resource identified by params["fileId"] from server key 213 as a form request. No
     * file is uploaded and no timeouts are set.
     */
    @Override
    public final void getAdRes(Request2 request) {
        Logger.info("online ir getAdRes start");
        if (!ConvertUtils.isNetworkAvailable()) {
            Logger.info("network unavailable!, do not getAdRes");
            request.fail(302);
            return;
        }
        Map<String, String> params = request.getParam(0, Map.class);
        // The map at parameter 0 must exist and contain fileId. A key that is present but maps to
        // null or "" is caught by the inner isEmpty check, so {fileId=""} also fails with 300.
        if (params == null || !params.containsKey("fileId")) {
            request.fail(300);
            return;
        } else {
            if (TextUtils.isEmpty(params.get("fileId"))) {
                Logger.info("resId should not be null! Return");
                request.fail(300);
                return;
            }
        }
        StringBuilder url = new StringBuilder();
        url.append("?");
        ParamUtils.appendCommonParams(url);
        // Every caller param, fileId included, goes into the query string.
        ParamUtils.appendParams(params, url);
        if (!url.toString().contains("requestId=")) {
            url.append("&requestId=").append(request.getRequestId());
        }

        String finalUrl = ConvertUtils.getServerUrl(213) + "/picAnalysis/file" + url.toString();
        Logger.info("url = " + finalUrl);
        new FormRequestBuilder().setUrl(finalUrl).setDns("getAdRes").
            enqueue(new ResponseDispatcher(new ResourceResponseHandler(2), request));
    }

    /**
     * Uploads the image at parameter 0 to the image server's /img/search, adding country, an
     * optional pixel box, auto_roi and the file token to the query.
     */
    @Override
    public final void searchImage(Request2 request) {
        Logger.info("online ir picAnalysis start");
        if (!ConvertUtils.isNetworkAvailable()) {
            Logger.warn("network unavailable!, plz check your network!");
            request.fail(302);
            return;
        }

        String imagePath = request.getParam(0, String.class);
        if (imagePath == null) {
            request.fail(300);
            return;
        }
        File file = new File(imagePath);
        if (!file.exists()) {
            request.fail(300);
            return;
        }
        Map<String, String> params = request.getParam(1, Map.class);
        StringBuilder url = new StringBuilder();
        url.append("?");
        ParamUtils.appendCommonParams(url);
        ParamUtils.appendParams(params, url);
        if (!url.toString().contains("requestId=")) {
            url.append("&requestId=").append(request.getRequestId());
        }
        // The country comes from ParamUtils.getCountry only when the caller did not already send
        // one, and an empty region adds nothing.
        if (!url.toString().contains("&country=")) {
            String region = ParamUtils.getCountry();
            if (!TextUtils.isEmpty(region)) {
                url.append("&country=").append(region);
            }
        }
        // 添加box相关的参数
        if (params != null && params.containsKey("coord")) {
            // The raw coord value is already in the query through appendParams; box carries a
            // pixel version of it. The parsed edges are multiplied by the image size and truncated
            // by the int cast: (0.1, 0.2, 0.5, 0.6) on a 1000x800 image gives box=100,160,500,480.
            String str = params.get("coord");
            RectF rectF = ConvertUtils.parseRect(str);
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(imagePath, options);
            str = (int) (rectF.left * options.outWidth) + "," +
                    (int) (rectF.top * options.outHeight) + "," +
                    (int) (rectF.right * options.outWidth) + "," +
                    (int) (rectF.bottom * options.outHeight);
            url.append("&box=").append(str);
        }

        // 默认添加该参数
        url.append("&auto_roi=true");
        String md5 = AuthUtils.getFileToken(file);
        url.append("&token=").append(ParamUtils.encode(md5));
        String finalUrl = ConvertUtils.getImageServerUrl() + "/img/search" + url.toString();
        new FileRequestBuilder().setFile(file).
            setUrl(finalUrl).
            setDns("OSIR-GR").
            setConnectTimeout(request.getTimeout()).
            setWriteTimeout(request.getTimeout()).
            enqueue(new ResponseDispatcher(new SearchResultParser(), request));
    }

    /**
     * Uploads the image to /img/iot on server key 215 and parses the reply with IotResultParser.
     */
    @Override
    public final void iotAnalysis(Request2 request) throws UnsupportedEncodingException {
        Logger.info("online ir picAnalysis start");
        if (!ConvertUtils.isNetworkAvailable()) {
            Logger.warn("network unavailable!, plz check your network!");
            request.fail(302);
            return;
        }

        String imagePath = request.getParam(0, String.class);
        if (imagePath == null) {
            request.fail(300);
            return;
        }
        File file = new File(imagePath);
        if (!file.exists()) {
            request.fail(300);
            return;
        }
        Map<String, String> params = request.getParam(1, Map.class);
        StringBuilder url = new StringBuilder();
        url.append("?");
        ParamUtils.appendCommonParams(url);
        // A missing map is replaced so the default can be set. When the caller did supply a map,
        // the default type goes into that same map.
        if (params == null) {
            params = new HashMap<>();
        }
        // The type defaults to "3" only when the caller gave none; a caller-supplied type is sent
        // unchanged.
        if (!params.containsKey("type")) {
            params.put("type", "3");
        }
        ParamUtils.appendParams(params, url);
        if (!url.toString().contains("requestId=")) {
            url.append("&requestId=").append(request.getRequestId());
        }

        String md5 = AuthUtils.getFileToken(file);
        // Encodes with URLEncoder and utf-8 instead of ParamUtils.encode, which is why this method
        // declares UnsupportedEncodingException.
        url.append("&token=").append(URLEncoder.encode(md5, "utf-8"));
        String finalUrl = ConvertUtils.getServerUrl(215) + "/img/iot" + url.toString();
        // The parser receives the request's own id, even when a different requestId was sent
        // through params.
        new FileRequestBuilder().setFile(file).
            setUrl(finalUrl).
            setDns("iot-analysis").
            setConnectTimeout(request.getTimeout()).
            setWriteTimeout(request.getTimeout()).
            enqueue(new ResponseDispatcher(new IotResultParser(request.getRequestId()), request));
    }

    /**
     * Same upload flow, sent to /img/bc on server key 216 and parsed by ContactsCardParser. The
     * token is encoded with URLEncoder, as in iotAnalysis.
     */
    @Override
    public final void contactsCardAnalysis(Request2 request) throws UnsupportedEncodingException {
        Logger.info("online ir contactsCardAnalysis start");
        if (!ConvertUtils.isNetworkAvailable()) {
            Logger.warn("network unavailable!, plz check your network!");
            request.fail(302);
            return;
        }

        String imagePath = request.getParam(0, String.class);
        if (imagePath == null) {
            request.fail(300);
            return;
        }
        File file = new File(imagePath);
        if (!file.exists()) {
            request.fail(300);
            return;
        }
        Map<String, String> params = request.getParam(1, Map.class);
        StringBuilder url = new StringBuilder();
        url.append("?");
        ParamUtils.appendCommonParams(url);
        ParamUtils.appendParams(params, url);
        if (!url.toString().contains("requestId=")) {
            url.append("&requestId=").append(request.getRequestId());
        }

        String md5 = AuthUtils.getFileToken(file);
        url.append("&token=").append(URLEncoder.encode(md5, "utf-8"));
        String finalUrl = ConvertUtils.getServerUrl(216) + "/img/bc" + url.toString();
        new FileRequestBuilder().setFile(file).
            setUrl(finalUrl).
            setDns("contactsCardAnalysis").
            setConnectTimeout(request.getTimeout()).
            setWriteTimeout(request.getTimeout()).
            enqueue(new ResponseDispatcher(new ContactsCardParser(), request));
    }

    /**
     * Uploads to /question/ocrCalc on server key 217. Parameter 1 is a CompressInfo and parameter
     * 2 holds the extra params, one position later than in most methods here.
     */
    @Override
    public final void questionCal(Request2 request) throws UnsupportedEncodingException {
        Logger.info("online ir questionCal start");
        if (!ConvertUtils.isNetworkAvailable()) {
            Logger.warn("network unavailable!, plz check your network!");
            request.fail(302);
            return;
        }

        String filePath = request.getParam(0, String.class);
        if (filePath == null) {
            request.fail(300);
            return;
        }
        File file = new File(filePath);
        if (!file.exists()) {
            request.fail(300);
            return;
        }

        // The CompressInfo is not sent in the request; it is only handed to ExpAreaParser, which
        // uses it when reading the response.
        CompressInfo compressInfo = request.getParam(1, CompressInfo.class);
        Map<String, String> params = request.getParam(2, Map.class);
        StringBuilder url = new StringBuilder();
        url.append("?");
        ParamUtils.appendCommonParams(url);
        ParamUtils.appendParams(params, url);
        if (!url.toString().contains("requestId=")) {
            url.append("&requestId=").append(request.getRequestId());
        }

        String md5 = AuthUtils.getFileToken(file);
        url.append("&token=").append(URLEncoder.encode(md5, "utf-8"));
        String finalUrl = ConvertUtils.getServerUrl(217) + "/question/ocrCalc" + url.toString();
        new FileRequestBuilder().
            setFile(file).
            setUrl(finalUrl).
            setDns("questionCal").
            setConnectTimeout(request.getTimeout()).
            setWriteTimeout(request.getTimeout()).
            enqueue(new ResponseDispatcher(new ExpAreaParser(compressInfo), request));
    }

    /**
     * Same flow as ocr, sent to /picAnalysis/smartpet on server key 219 and parsed by
     * SmartPetParser.
     */
    @Override
    public final void smartPet(Request2 request) {
        Logger.info("online ir smartPet start");
        if (!ConvertUtils.isNetworkAvailable()) {
            Logger.warn("network unavailable!, plz check your network!");
            request.fail(302);
            return;
        }

        String filePath = request.getParam(0, String.class);
        Map<String, String> params = request.getParam(1, Map.class);
        if (filePath == null) {
            request.fail(300);
            return;
        }
        File file = new File(filePath);
        if (!file.exists()) {
            request.fail(300);
            return;
        }
        StringBuilder url = new StringBuilder();
        url.append("?");
        ParamUtils.appendCommonParams(url);
        ParamUtils.appendParams(params, url);
        if (!url.toString().contains("requestId=")) {
            url.append("&requestId=").append(request.getRequestId());
        }

        url.append("&token=").append(ParamUtils.encode(AuthUtils.getFileToken(file)));
        String finalUrl = ConvertUtils.getServerUrl(219) + "/picAnalysis/smartpet" + url.toString();
        new FileRequestBuilder().
            setFile(file).
            setUrl(finalUrl).
            setDns("smartPet").
            setConnectTimeout(request.getTimeout()).
            setWriteTimeout(request.getTimeout()).
            enqueue(new ResponseDispatcher(new SmartPetParser(), request));
    }

    /**
     * Same flow as ocr, sent to /img/gc on server key 204, the same key questionAnalysis uses, and
     * parsed by GarbageRecognitionParser.
     */
    @Override
    public final void garbageRecognition(Request2 request) {
        Logger.info("online ir garbageRecognition start");
        if (!ConvertUtils.isNetworkAvailable()) {
            Logger.warn("network unavailable!, plz check your network!");
            request.fail(302);
            return;
        }

        String filePath = request.getParam(0, String.class);
        if (filePath == null) {
            request.fail(300);
            return;
        }
        File file = new File(filePath);
        if (!file.exists()) {
            request.fail(300);
            return;
        }
        Map<String, String> params = request.getParam(1, Map.class);
        StringBuilder url = new StringBuilder();
        url.append("?");
        ParamUtils.appendCommonParams(url);
        ParamUtils.appendParams(params, url);
        if (!url.toString().contains("requestId=")) {
            url.append("&requestId=").append(request.getRequestId());
        }
        url.append("&token=").append(ParamUtils.encode(AuthUtils.getFileToken(file)));
        String finalUrl = ConvertUtils.getServerUrl(204) + "/img/gc" + url.toString();
        new FileRequestBuilder().
            setFile(file).
            setUrl(finalUrl).
            setDns("garbageRecognition").
            setConnectTimeout(request.getTimeout()).
            setWriteTimeout(request.getTimeout()).
            enqueue(new ResponseDispatcher(new GarbageRecognitionParser(), request));
    }
}
