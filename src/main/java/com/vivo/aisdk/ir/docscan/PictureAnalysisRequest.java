/*
 * Runs two lookups on one compressed image for service 202 and merges them: IrApiImpl.picAnalysis
 * answers through AnalysisCallback and the offline searchSimilarProducts through OcrCallback.
 * Whichever answers first has its code and result parked in pendingCode and pendingResult. When
 * the second arrives, handleResponse merges the pair and convertAndRespond groups product beans
 * into one JSON string for notifyResult. Both callbacks and onTimeout share the received flags,
 * timedOut and the parked pair, and onFinish deletes the compressed copy.
 */
package com.vivo.aisdk.ir.docscan;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.vivo.aisdk.base.ResultCallback;
import com.vivo.aisdk.base.request.Request;
import com.vivo.aisdk.base.request.Request2;
import com.vivo.aisdk.exception.AISdkInnerException;
import com.vivo.aisdk.exception.PendingException;
import com.vivo.aisdk.exception.ServerErrorException;
import com.vivo.aisdk.ir.analysis.AnalysisChannel;
import com.vivo.aisdk.ir.analysis.IrApiImpl;
import com.vivo.aisdk.ir.analysis.IrPendingApi;
import com.vivo.aisdk.ir.offline.OfflineIrManager;
import com.vivo.aisdk.ir.product.ProductsRecResult;
import com.vivo.aisdk.ocr.ProductResult;
import com.vivo.aisdk.ocr.RecommendBean;
import com.vivo.aisdk.support.ConvertUtils;
import com.vivo.aisdk.support.ImageCompressor;
import com.vivo.aisdk.support.Logger;
import com.vivo.aisdk.support.ParamUtils;
import com.vivo.aisdk.support.StringUtils;

import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class PictureAnalysisRequest extends Request {

    /**
     * Each callback holds this request and reports into onOcrResult or onAnalysisResult.
     */
    private ResultCallback ocrCallback = new OcrCallback(this);
    private ResultCallback analysisCallback = new AnalysisCallback(this);

    protected String imagePath;
    protected Bitmap bitmap;

    private String extraTag;

    protected IrPendingApi ocrChannel;
    protected AnalysisChannel analysisChannel;

    private Request2 httpRequest;
    private Request2 secondRequest;
    long startTime;

    private int rotation;
    protected String compressedPath;

    /**
     * Set by onOcrResult and onAnalysisResult respectively, so each side can tell whether the
     * other has already answered.
     */
    boolean firstResultReceived;
    boolean secondResultReceived;
    boolean timedOut;
    // result of whichever callback answered first, kept until the other one arrives
    int pendingCode;
    /**
     * pendingCode stays 0 until a reply is parked; onTimeout reads 0 as nothing received.
     */
    Object pendingResult;

    /**
     * The OCR side always uses the offline manager and the analysis side IrApiImpl; startTime
     * marks creation for the cost log.
     */
    protected PictureAnalysisRequest(PictureAnalysisBuilder builder) {
        super(builder);
        this.imagePath = builder.imagePath;
        this.bitmap = builder.bitmap;
        this.extraTag = builder.extraTag;
        ocrChannel = OfflineIrManager.getInstance();
        analysisChannel = IrApiImpl.getInstance();
        startTime = System.currentTimeMillis();
    }

    /**
     * Merges the arriving result with pendingResult. ocrFirst says the OCR reply came first, so
     * pendingResult is the OCR one and the arriving result the analysis one; otherwise the other
     * way round. With no OCR result, the analysis result goes out alone.
     */
    final void handleResponse(ProductResult result, boolean ocrFirst) {
        Logger.info("responsePicAnalysisResult");

        ProductResult ocrResult;
        ProductResult analysisResult;

        if (ocrFirst) {
            ocrResult = pendingResult == null ? null : (ProductResult) pendingResult;
            analysisResult = result;
        } else {
            ocrResult = result;
            analysisResult = pendingResult == null ? null : (ProductResult) pendingResult;
        }

        // With no OCR result, the analysis result is sent alone; if that is also null, only "{}"
        // or the extra tag goes out.
        if (ocrResult == null) {
            convertAndRespond(analysisResult);
            return;
        }

        Logger.info("response online hasProduct = " + ocrResult.hasProduct());
        // When OCR found products and analysis found nothing, the first bean with typeId "4000" is
        // dropped from the OCR list, editing a copy so the iterated list stays intact.
        if (ocrResult.hasProduct() && (analysisResult == null || analysisResult.isEmpty())) {
            List<RecommendBean> beans = ocrResult.getBeans();
            if (beans != null && beans.size() != 0) {
                List<RecommendBean> nbeans = new ArrayList<>(beans);
                Iterator iterator = beans.iterator();
                while (iterator.hasNext()) {
                    RecommendBean recommendBean = (RecommendBean) iterator.next();
                    Logger.debug(tag, "bean.typeId = " + recommendBean.getTypeId());
                    if ("4000".equals(recommendBean.getTypeId())) {
                        nbeans.remove(recommendBean);
                        break;
                    }
                }
                ocrResult.setBeans(nbeans);
            }
        }
        // Also the path from onTimeout when only OCR answered, since the arriving result is then
        // null.
        if (analysisResult == null) {
            convertAndRespond(ocrResult);
            return;
        }
        try {
            // With OCR products, analysis beans are appended after OCR beans, e.g. OCR [p1] and
            // analysis [a1, a2] give [p1, a1, a2]; a null OCR bean list instead sends the analysis
            // result with its beans replaced by ocrResult.getProducts(). Without OCR products, the
            // OCR result goes out and analysis beans are left out.
            if (ocrResult.hasProduct()) {
                if (ocrResult.getBeans() != null) {
                    List<RecommendBean> beans = ocrResult.getBeans();
                    beans.addAll(analysisResult.getBeans());
                    ocrResult.setBeans(beans);
                    convertAndRespond(ocrResult);
                    return;
                }

                analysisResult.setBeans(ocrResult.getProducts());
                convertAndRespond(analysisResult);
                return;
            }

            convertAndRespond(ocrResult);
        } catch (Exception e) {
            // Any failure while merging, such as a null analysis bean list passed to addAll,
            // reports 400.
            Logger.warn(tag, "response picAnalysis result error " + e);
            notifyError(400);
        }
    }

    private void convertAndRespond(ProductResult productResult) {
        Logger.debug(tag, " onResponse ");
        Logger.warn(tag, " convertProductResult ");
        if (productResult != null) {
            List<RecommendBean> beans = productResult.getBeans();
            if (beans != null && beans.size() != 0) {
                // Same grouping as ImageAnalysisRequest.separateProducts: product-type beans leave
                // the list for one ProductsRecResult, which is appended only when isKnownType()
                // holds.
                ProductsRecResult productsRecResult = new ProductsRecResult();
                Iterator iterator = beans.iterator();
                while (iterator.hasNext()) {
                    RecommendBean bean = (RecommendBean) iterator.next();
                    if (bean != null) {
                        if (ConvertUtils.isProductType(bean.getTypeId())) {
                            JSONObject object = bean.toJsonObject();
                            if (object != null) {
                                String imageUrl = object.optString("imageUrl");
                                if (TextUtils.isEmpty(imageUrl)) {
                                    productsRecResult.addProducts(bean);
                                } else {
                                    productsRecResult.parseShelf(bean);
                                }
                            }
                            // Removed even when its JSON is null, so such a bean is dropped.
                            iterator.remove();
                        }
                    }
                }

                if (productsRecResult.isKnownType()) {
                    beans.add(productsRecResult);
                    productResult.setBeans(beans);
                }
            } else {
                Logger.warn(tag, "convertProductResult vertical is empty");
            }
        }

        // A non-empty extraTag is always sent, with an empty ProductResult created to carry it if
        // needed.
        if (!TextUtils.isEmpty(extraTag)) {
            if (productResult == null) {
                productResult = new ProductResult();
            }
            productResult.setExtraTag(extraTag);
        }

        notifyResult(productResult == null ? "{}" : productResult.toJson().toString());
    }

    void onOcrResult(int code, Object result) {

        // Set before the active check, so the flag holds even when this reply is then ignored.
        firstResultReceived = true;

        if (!isActive()) {
            return;
        }

        // With analysis already answered, an error goes out only when both codes differ from 200,
        // and it is the parked analysis code; otherwise service 202 merges, e.g. OCR 500 with
        // analysis 200 passes a null OCR result and sends the analysis result alone. With analysis
        // still pending, this reply is parked.
        if (secondResultReceived) {
            if (code != 200
                    && pendingCode != 200) {
                notifyError(pendingCode);
            } else {
                if (serviceId == 202) {
                    handleResponse((ProductResult) result, false);
                }
            }
        } else {
            pendingResult = result;
            pendingCode = code;
        }
    }

    void onAnalysisResult(int code, Object result) {

        // Set before the active check, like firstResultReceived in onOcrResult.
        secondResultReceived = true;

        if (!timedOut || startTime >= 2000L) {
            timedOut = true;
        }

        if (!isActive()) {
            return;
        }

        // An analysis result without products is sent at once without waiting for OCR; a null
        // result goes on to the pairing below.
        ProductResult tresult = (ProductResult) result;
        if (tresult != null && !tresult.hasProduct()) {
            convertAndRespond(tresult);
            return;
        }

        // Mirrors onOcrResult, but the error reported is this reply's code, and with OCR parked
        // handleResponse gets ocrFirst true.
        if (firstResultReceived) {
            if (code != 200
                    && pendingCode != 200) {
                notifyError(code);
            } else {
                if (serviceId == 202) {
                    handleResponse(tresult, true);
                }
            }
        } else {
            pendingResult = result;
            pendingCode = code;
        }
    }

    @Override
    protected void onExecute() {
        try {
            long startTime = System.currentTimeMillis();
            // Compression defaults are 600 and 80 as in ImageAnalysisRequest, and the gif flag is
            // always false here.
            String compressSize = ParamUtils.getParam(params, "_AISDK_INNER_compressSize");
            int intCompressSize = 600;
            if (compressSize != null) {
                intCompressSize = StringUtils.parse2Int(compressSize, 600);
            }

            String compressQuality = ParamUtils.getParam(params, "_AISDK_INNER_compressQuality");
            int intCompressQuality = 80;
            if (compressQuality != null) {
                intCompressQuality = StringUtils.parse2Int(compressQuality, 80);
            }

            Logger.debug(tag, "compressSize = " + intCompressSize + ", compressQuality = " + intCompressQuality);

            if (this.bitmap != null) {
                if (params != null) {
                    rotation = ConvertUtils.toInt(params.get("rotation"));
                }

                compressedPath = ImageCompressor.compressBitmap(bitmap, intCompressSize, intCompressSize, intCompressQuality, rotation, false);

                Logger.debug(tag, "compress Time = " + (System.currentTimeMillis() - startTime));
            } else { // compress image to local file
                compressedPath = ImageCompressor.compressFile(this.imagePath, intCompressSize, intCompressSize, intCompressQuality, false);

                Logger.debug(tag, "compress Time = " + (System.currentTimeMillis() - startTime));
            }
            Logger.debug(tag, "compress file path = " + compressedPath);

            // Both Request2 objects carry the compressed path and this request's timeout; the
            // analysis one also carries extraTag and params, the OCR one the path only.
            this.httpRequest = new Request2(analysisCallback, callbackHandler, compressedPath, extraTag, params);
            this.httpRequest.setTimeout(this.timeout);

            this.secondRequest = new Request2(ocrCallback, callbackHandler, compressedPath);
            this.secondRequest.setTimeout(this.timeout);
            // Both lookups start only for service 202; for any other id nothing is sent.
            if (serviceId == 202) {
                this.analysisChannel.picAnalysis(this.httpRequest);
                this.ocrChannel.searchSimilarProducts(this.secondRequest);
            }
        } catch (PendingException e) {
            // These catches only log and call no notifyError, so a failure here reaches the caller
            // only if onTimeout later runs.
            Logger.warn(tag, "pending error = " + e);
        } catch (AISdkInnerException e) {
            Logger.warn(tag, "sdkInner error = " + e);
        } catch (ServerErrorException e) {
            Logger.warn(tag, "server error = " + e);
        } catch (Exception e) {
            Logger.error(tag, "unexpected error = ", e);
        }
    }

    @Override
    protected void onTimeout() {
        if (!isActive()) {
            return;
        }
        Logger.warn(tag, "on request timeout!! tempCode = " + pendingCode);
        timedOut = true;
        // A parked 200 goes through handleResponse with a null arriving result, where ocrFirst is
        // true if analysis has not answered, so the parked value is read as the OCR one.
        // pendingCode 0 means nothing arrived and gives 402; any other parked code is reported as
        // is.
        if (pendingCode == 200) {
            handleResponse(null, !secondResultReceived);
        } else if (pendingCode == 0) {
            notifyError(402);
        } else {
            notifyError(pendingCode);
        }
    }

    @Override
    protected void onCancel() {
        // Both inner requests are cancelled; either may still be null if onExecute failed early.
        if (this.httpRequest != null) {
            this.httpRequest.cancel();
        }
        if (this.secondRequest != null) {
            secondRequest.cancel();
        }
    }

    @Override
    protected void onFinish() {
        Logger.debug(tag, "onFinish");
        // startTime now holds the elapsed milliseconds for the log.
        this.startTime = System.currentTimeMillis() - this.startTime;
        Logger.debug(tag, "Type = " + this.serviceId + " cost = " + this.startTime + ", mCompressImage = " + compressedPath);

        // As in ImageAnalysisRequest, the copy is deleted only when it differs from the input
        // path, so the caller's own file is kept.
        if (compressedPath != null && !compressedPath.equals(this.imagePath)) {
            File file = new File(this.compressedPath);
            if (file.exists()) {
                file.delete();
            }
        }
    }
}
