/*
 * Runs one image analysis. onExecute compresses the bitmap or file to a temporary image, packs it
 * with the parameters into a Request2 and sends it to the channel by service id: 201 OCR, 202
 * picture analysis, 204 question analysis. ImageAnalysisCallback brings the reply to
 * handleSuccess, which reshapes it per service into a JSON string for notifyResult. Failures
 * become code 400 for SDK or unexpected errors, 500 for server errors and 402 on timeout. onFinish
 * deletes the compressed copy unless it is the caller's own file.
 */
package com.vivo.aisdk.ir.docscan;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.vivo.aisdk.base.request.Request;
import com.vivo.aisdk.base.request.Request2;
import com.vivo.aisdk.exception.AISdkInnerException;
import com.vivo.aisdk.exception.PendingException;
import com.vivo.aisdk.exception.ServerErrorException;
import com.vivo.aisdk.ir.analysis.AnalysisChannel;
import com.vivo.aisdk.ir.analysis.IrApiImpl;
import com.vivo.aisdk.ir.offline.OfflineIrManager;
import com.vivo.aisdk.ir.product.ProductsRecResult;
import com.vivo.aisdk.ocr.ProductResult;
import com.vivo.aisdk.ocr.RecommendBean;
import com.vivo.aisdk.support.ConvertUtils;
import com.vivo.aisdk.support.ImageCompressor;
import com.vivo.aisdk.support.Logger;
import com.vivo.aisdk.support.ParamUtils;
import com.vivo.aisdk.support.StringUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class ImageAnalysisRequest extends Request {

    private String imagePath;
    private Bitmap bitmap;
    private int requestType;

    /**
     * Chosen once in the constructor: request type 2 selects the offline manager, any other value
     * IrApiImpl.
     */
    private AnalysisChannel channel;

    private Request2 httpRequest;
    /**
     * Holds the creation time until onFinish overwrites it with the elapsed milliseconds.
     */
    private long startTime;

    private int rotation;
    /**
     * Path of the image actually sent; handleSuccess reads its size for OCR and onFinish deletes
     * it.
     */
    String compressedPath;
    String extraTag;

    protected ImageAnalysisRequest(ImageAnalysisBuilder builder) {
        super(builder);
        this.imagePath = builder.imagePath;
        this.bitmap = builder.bitmap;
        this.requestType = builder.requestType;
        this.extraTag = builder.extraTag;
        switch (requestType) {
            case 1:
                channel = IrApiImpl.getInstance();
                break;
            case 2:
                OfflineIrManager offlineIrManager = OfflineIrManager.getInstance();
                channel = offlineIrManager;
                break;
            default:
                channel = IrApiImpl.getInstance();
                break;
        }
        startTime = System.currentTimeMillis();
    }

    @Override
    protected void onExecute() {
        try {
            long startTime = System.currentTimeMillis();
            boolean isGif = false;
            // Only service 204 compresses with the gif flag set.
            switch (serviceId) {
                case 204:
                    isGif = true;
                    break;
                default:
                    break;
            }
            // Size and quality come from inner params and default to 600 and 80; the same default
            // is passed to parse2Int as its fallback for text it cannot parse.
            String compressSize = ParamUtils.getParam(params,
                    "_AISDK_INNER_compressSize");
            int intCompressSize = 600;
            if (compressSize != null) {
                intCompressSize = StringUtils.parse2Int(compressSize,
                        600);
            }

            String compressQuality = ParamUtils.getParam(params,
                    "_AISDK_INNER_compressQuality");
            int intCompressQuality = 80;
            if (compressQuality != null) {
                intCompressQuality = StringUtils.parse2Int(compressQuality,
                        80);
            }

            Logger.debug(tag,
                    "compressSize = " + intCompressSize + ", compressQuality = " + intCompressQuality);

            if (bitmap != null) {
                if (params != null) {
                    // Rotation is read only for bitmaps; a file path is compressed without it.
                    rotation = ConvertUtils.toInt(params.get("rotation"));
                }
                // One size bounds both width and height, e.g. 600 by 600 with the default.
                compressedPath = ImageCompressor.compressBitmap(bitmap,
                        intCompressSize,
                        intCompressSize,
                        intCompressQuality,
                        rotation,
                        isGif);

                Logger.debug(tag, "compress Time = " + (System.currentTimeMillis() - startTime));
            } else {
                // compress image to local file
                compressedPath = ImageCompressor.compressFile(imagePath,
                        intCompressSize,
                        intCompressSize,
                        intCompressQuality,
                        isGif);

                Logger.debug(tag, "compress Time = " + (System.currentTimeMillis() - startTime));
            }

            Logger.debug(tag, "compress file path = " + compressedPath);

            // Argument layout per service: path and params for 201 and 204; path, extraTag and
            // params for 202; any other id leaves it null.
            Object[] requestParams = null;
            switch (serviceId) {
                case 201:
                case 204:
                    requestParams = new Object[2];
                    requestParams[0] = compressedPath;
                    requestParams[1] = params;
                    break;
                case 202:
                    requestParams = new Object[3];
                    requestParams[0] = compressedPath;
                    requestParams[1] = extraTag;
                    requestParams[2] = params;
                    break;
                default:
                    break;
            }
            // Replies come back through callbackHandler, and the inner request gets the same
            // timeout as this one.
            httpRequest = new Request2(new ImageAnalysisCallback(this), callbackHandler, requestParams);
            httpRequest.setTimeout(timeout);
            switch (serviceId) {
                case 201:
                    channel.ocr(httpRequest);
                    break;
                case 202:
                    // The offline manager takes service 202 through searchSimilarProducts rather
                    // than picAnalysis.
                    if (channel instanceof OfflineIrManager) {
                        ((OfflineIrManager) channel).searchSimilarProducts(httpRequest);
                    } else {
                        channel.picAnalysis(httpRequest);
                    }
                    break;
                case 204:
                    channel.questionAnalysis(httpRequest);
                    break;
                default:
                    break;
            }
        } catch (PendingException e) {
            // queued by the service: its result comes later
            Logger.warn(tag, "pending error = " + e);
        } catch (AISdkInnerException e) {
            // AISdkInnerException and any other exception report 400, ServerErrorException reports
            // 500, while a PendingException reports nothing and leaves the outcome to the callback
            // or the timeout.
            Logger.warn(tag, "sdk error = " + e);
            notifyError(400);
        } catch (ServerErrorException e) {
            Logger.warn(tag, "server error = " + e);
            notifyError(500);
        } catch (Exception e) {
            Logger.warn(tag, "unexpected error = " + e);
            notifyError(400);
        }
    }

    @Override
    protected void onTimeout() {
        // Skipped once the request is no longer active, so a result already sent is not followed
        // by a 402.
        if (!isActive()) {
            return;
        }
        Logger.warn(tag, "on base request timeout type = " + serviceId);
        notifyError(402);
    }

    @Override
    protected void onCancel() {
        // Still null if onExecute failed before building the Request2.
        if (httpRequest != null) {
            httpRequest.cancel();
        }
    }

    @Override
    protected void onFinish() {
        Logger.debug(tag, "onFinish");
        // startTime is reused to hold the total elapsed milliseconds for the log.
        startTime = System.currentTimeMillis() - startTime;
        Logger.debug(tag,
                "Type = "
                        + serviceId
                        + " cost = "
                        + startTime
                        + ", mCompressImage = "
                        + compressedPath);

        // Deletion is skipped when the compressed path equals the input path, so a compressor that
        // returns the input file leaves the caller's original in place.
        if (compressedPath != null
                && !compressedPath.equals(imagePath)) {
            try {
                File file = new File(compressedPath);
                if (file.exists()) {
                    file.delete();
                    Logger.debug(tag, "delete compress image path = " + compressedPath);
                }
            } catch (Exception e) {
                Logger.warn(tag, "delete compress image fail! " + e);
            }
        }
    }

    void handleSuccess(Object result) {
        Logger.info("onSuccess");

        ProductResult ocrProductResult;
        String gifOcrProductResult;

        // Each service replies in its own shape: 201 a JSON array string, 202 a ProductResult, 204
        // a plain string.
        switch (serviceId) {
            case 201:
                String response = (String) result;
                // Only the bounds of the compressed image are decoded, so the result carries the
                // width and height of the image that was actually sent.
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(compressedPath, options);
                JSONObject ocrTextObj = new JSONObject();
                try {
                    ocrTextObj.put("width", options.outWidth);
                    ocrTextObj.put("height", options.outHeight);
                    // If the reply is not a JSON array, the exception is logged and the object
                    // goes out with width and height only.
                    ocrTextObj.put("ocrResult", new JSONArray(response));
                } catch (JSONException e) {
                    Logger.warn(tag, "ocr response error!!" + e);
                    e.printStackTrace();
                }

                notifyResult(ocrTextObj.toString() == null ? "{}" : ocrTextObj.toString());
                break;
            case 202:
                ocrProductResult = (ProductResult) result;
                // Removes only the first bean with typeId "4000", editing a copy so the list being
                // iterated is not changed mid-loop.
                if (ocrProductResult != null && ocrProductResult.hasProduct()) {
                    List<RecommendBean> beans = ocrProductResult.getBeans();
                    if (beans != null && beans.size() != 0) {
                        List<RecommendBean> nbeans = new ArrayList<>(beans);
                        Iterator iterator = beans.iterator();
                        while (iterator.hasNext()) {
                            RecommendBean recommendBean = (RecommendBean) iterator.next();
                            if ("4000".equals(recommendBean.getTypeId())) {
                                nbeans.remove(recommendBean);
                                break;
                            }
                        }
                        ocrProductResult.setBeans(nbeans);
                    }
                }
                // Product beans are grouped before the extra tag is attached.
                separateProducts(ocrProductResult);
                // A non-empty extraTag is always returned, even with a null result, by creating an
                // empty ProductResult to carry it.
                if (!TextUtils.isEmpty(extraTag)) {
                    if (ocrProductResult == null) {
                        ocrProductResult = new ProductResult();
                    }
                    ocrProductResult.setExtraTag(extraTag);
                }
                notifyResult(ocrProductResult == null ? "{}" : ocrProductResult.toJson().toString());
                break;
            case 204:
                gifOcrProductResult = (String) result;

                // The string passes through unchanged, or "[]" when null.
                notifyResult(gifOcrProductResult == null ? "[]" : gifOcrProductResult);
                break;
            default:
                break;
        }
    }

    /**
     * Moves each product-type bean out of the list into one ProductsRecResult: a bean whose JSON
     * lacks an imageUrl is added as a product, one with an imageUrl is parsed as a shelf. The
     * combined entry is appended and set back only when isKnownType() holds. E.g. beans [text A,
     * product B] become [A, group holding B].
     */
    private static void separateProducts(ProductResult result) {
        if (result == null) {
            return;
        }
        List<RecommendBean> beans = result.getBeans();
        if (beans == null || beans.size() == 0) {
            return;
        }

        ProductsRecResult productsRecResult = new ProductsRecResult();
        Iterator beanIterator = beans.iterator();
        while (beanIterator.hasNext()) {
            RecommendBean bean = (RecommendBean) beanIterator.next();
            if (bean != null && ConvertUtils.isProductType(bean.getTypeId())) {
                JSONObject object = bean.toJsonObject();
                if (object != null) {
                    String imageUrl = object.optString("imageUrl");
                    if (TextUtils.isEmpty(imageUrl)) {
                        productsRecResult.addProducts(bean);
                    } else {
                        productsRecResult.parseShelf(bean);
                    }
                }
                // Removed even when its JSON is null, so such a bean is not carried into the
                // group.
                beanIterator.remove();
            }
        }

        if (productsRecResult.isKnownType()) {
            beans.add(productsRecResult);
            result.setBeans(beans);
        }
    }
}
