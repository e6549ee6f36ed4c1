/*
 * Runs one image translation: it compresses the input image to a temporary file, records the
 * original and compressed dimensions, and sends the file with the direction to the online engine
 * through a Request2. The engine answers through ImageResultCallback, which leads to onResponse.
 * There the text JSON is rewritten against the recorded dimensions and delivered either directly
 * or through an ImageResultRunnable posted to the handler. The compressed file is deleted when a
 * response arrives and again when the request finishes. Only type 405 builds and sends an engine
 * request.
 */
package com.vivo.aisdk.nmt.translate;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.vivo.aisdk.base.request.Request;
import com.vivo.aisdk.base.request.Request2;
import com.vivo.aisdk.exception.AISdkInnerException;
import com.vivo.aisdk.exception.PendingException;
import com.vivo.aisdk.exception.ServerErrorException;
import com.vivo.aisdk.nmt.bean.ImgTranResult;
import com.vivo.aisdk.nmt.bean.ImgTranTextResult;
import com.vivo.aisdk.nmt.impl.OnlineNmt;
import com.vivo.aisdk.nmt.lifecycle.RequestHandler;
import com.vivo.aisdk.ocr.CompressInfo;
import com.vivo.aisdk.support.ImageCompressor;
import com.vivo.aisdk.support.Logger;
import com.vivo.aisdk.support.ParamUtils;
import com.vivo.aisdk.support.StringUtils;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public final class ImageTranslateRequest extends Request {

    private RequestHandler engine;

    private String imagePath;
    private Bitmap bitmap;
    private int direction;
    /**
     * Holds the compressor's output path, or "INVALID_PARAMS" when the bitmap was recycled before
     * execution.
     */
    private String compressedPath;
    /**
     * Holds the start time while the request runs; onFinished replaces it with the elapsed
     * milliseconds.
     */
    private long startTime;

    /**
     * Holds the original and compressed image sizes so that the result's text JSON can be
     * converted against them.
     */
    CompressInfo imageInfo;

    private Request2 request;


    protected ImageTranslateRequest(ImageTranslateBuilder builder) {
        super(builder);

        this.direction = builder.direction;
        // Only one source is kept, so onExecute uses the bitmap branch exactly when imagePath is
        // null.
        if (builder.fromFile) {
            this.imagePath = builder.imagePath;
        } else {
            this.bitmap = builder.bitmap;
        }

        engine = OnlineNmt.getInstance();
    }

    /**
     * Deletion is skipped when the compressor returned the caller's own file path, so the input
     * image is kept. A second call does nothing because the file no longer exists.
     */
    final void deleteCompressedFile() {
        if (compressedPath != null && !compressedPath.equals(imagePath)) {
            File file = new File(compressedPath);
            if (file.exists()) {
                file.delete();
            }
        }
    }

    @Override
    protected final void onExecute() {
        startTime = System.currentTimeMillis();
        compress: {
            long compressStart = System.currentTimeMillis();

            // Internal params can override the size and quality. A missing or unparsable value
            // falls back to 600 and 80, for example "abc" becomes 600.
            String compressSizeStr = ParamUtils.getParam(params, "_AISDK_INNER_compressSize");
            int compressSize = 600;
            if (compressSizeStr != null) {
                compressSize = StringUtils.parse2Int(compressSizeStr,
                        600);
            }

            String compressQualityStr = ParamUtils.getParam(params, "_AISDK_INNER_compressQuality");
            int compressQuality = 80;
            if (compressQualityStr != null) {
                compressQuality = StringUtils.parse2Int(compressQualityStr,
                        80);
            }
            Logger.debug(tag, "compressSize = " + compressSize + ", compressQuality = " + compressQuality);
            imageInfo = new CompressInfo();
            if (imagePath != null) {
                // A bounds-only decode reads the width and height without loading the pixels.
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(imagePath, options);
                imageInfo.originHeight = options.outHeight;
                imageInfo.originWidth = options.outWidth;
                compressedPath = ImageCompressor.compress(imagePath, compressSize, compressSize, compressQuality, false);
            } else {
                // The bitmap may have been recycled after the builder checked it. In that case the
                // dimensions are not recorded, and the placeholder path is sent on.
                if (bitmap.isRecycled()) {
                    compressedPath = "INVALID_PARAMS";
                    break compress;
                }
                imageInfo.originHeight = bitmap.getHeight();
                imageInfo.originWidth = bitmap.getWidth();
                compressedPath = ImageCompressor.compress(bitmap, compressSize, compressSize, compressQuality, 0, false);
            }
            // The compressed file is measured the same way, giving the second pair of dimensions
            // in imageInfo.
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(compressedPath, options);
            imageInfo.compressHeight = options.outHeight;
            imageInfo.compressWidth = options.outWidth;
            Logger.debug(tag, "compress Time = " + (System.currentTimeMillis() - compressStart) + ", compressPicInfo = " + imageInfo);
        }

        if (type == 405) {
            request = new Request2(new ImageResultCallback(this),
                    requestId, compressedPath, direction, params);
            request.setTimeout(timeout);
        }

        // Exceptions from the engine are only logged here. This method reports no error for them.
        try {
            if (type == 405) {
                engine.encode(request);
            }
        } catch (PendingException e) {
            Logger.info(tag, "pending error = " + e);
        } catch (AISdkInnerException e) {
            Logger.info(tag, "sdkInner error = " + e);
        } catch (ServerErrorException e) {
            Logger.info(tag, "server error = " + e);
        } catch (Exception e) {
            Logger.info(tag, "unexpected error = " + e);
            e.printStackTrace();
        }
    }

    @Override
    protected final void onTimeout() {

        if (!isActive()) {
            return;
        }

        Logger.info(tag, "onTimeout");
        notifyError(402);
    }

    @Override
    protected final void onCancel() {
        if (request != null) {
            request.cancel();
        }
    }


    @Override
    protected final void onFinished() {
        // For example, a start of 1000 and a finish at 1850 log a cost of 850.
        startTime = System.currentTimeMillis() - startTime;
        Logger.debug(tag, "Type = " + type + " cost = " + startTime  + ", mCompressImage = " + compressedPath);
        deleteCompressedFile();
        Logger.info(tag, "onFinished");
    }

    void onResponse(Object data) {
        Logger.verbose("onResponse " + data);
        if (type == 405) {
            // The temporary file is removed as soon as a response arrives, not only at finish.
            deleteCompressedFile();
            if (data instanceof ImgTranResult) {
                String textJson = ((ImgTranResult) data).textJson;
                if (!TextUtils.isEmpty(textJson)) {
                    try {
                        // The text JSON is replaced in place by ImgTranTextResult's conversion
                        // using imageInfo. If the JSON fails to parse, the original text is kept
                        // and only an error is logged.
                        JSONObject originObject = new JSONObject(textJson);
                        ImgTranTextResult transformResult = new ImgTranTextResult(originObject,
                                imageInfo);
                        ((ImgTranResult) data).textJson = transformResult.toJSONString();
                    } catch (JSONException e) {
                        Logger.error(tag,
                                "convert to json error " + e.getMessage());
                    }
                }
                if (isActive()) {
                    // Deliver directly when already on the worker looper, otherwise post to the handler
                    if (handler.getLooper() == workHandler.getLooper()) {
                        listener.onAiResult(200, type, data);
                        finish();
                    } else {
                        // When not on the worker looper, the delivery and the finish run later on
                        // the handler thread.
                        handler.post(new ImageResultRunnable(this, data));
                    }
                }
            } else {
                // A null response also reaches this branch, because instanceof fails for null.
                Logger.debug("result not ImgTranResult notify error!");
                notifyError(500);
            }
        }
    }

}
