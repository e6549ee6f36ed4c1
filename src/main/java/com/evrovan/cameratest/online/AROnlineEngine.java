/*
 * Runs an online OCR request for a camera bitmap on the calling (worker) thread. transformBitmap
 * validates the config and network, cancels any request still tagged TAG, and scales the bitmap to
 * fit the configured width and height with its aspect ratio kept. It then JPEG-compresses the
 * result, posts it as a multipart form, and parses the response body with OcrConvert. Each runtime
 * failure is logged through showResultError and returns null, while a bad config throws. The
 * application context is cached in mContext on the first call and reused afterwards.
 */
package com.evrovan.cameratest.online;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.support.annotation.Nullable;
import android.support.annotation.WorkerThread;
import android.text.TextUtils;

import com.evrovan.photo_online.constant.ErrorCode;
import com.evrovan.header.LogUtil;
import com.evrovan.onlinebase.net.HttpClient;
import com.evrovan.onlinebase.utils.NetworkUtil;
import com.evrovan.photo_online.bean.OcrBean;
import com.evrovan.photo_online.bean.OcrConvert;
import com.evrovan.photo_online.bean.OnlineBitmapConfig;
import com.evrovan.photo_online.utils.MobileUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.internal.Util;

import okio.BufferedSink;
import okio.Okio;
import okio.Source;

/**
 * Uploads a camera bitmap for online OCR and translation.
 */
public class AROnlineEngine {
    /**
     * Labels each upload request on the shared HttpClient and is the key cancelRequest uses, so
     * both places must keep the same value.
     */
    public static final String TAG = "AROnlineEngine";
    /**
     * OCR upload endpoint
     */
    public static final String VR_UPLOAD_BITMAP_URL = "https://ocr-service.example/reventondc/ocr/json";

    /**
     * Set from the first caller's application context and never replaced, so later calls upload
     * with that same context.
     */
    private Context mContext;

    public AROnlineEngine() {}

    /**
     * Scales the bitmap to the configured bounds, uploads it and parses the result.
     *
     * @param context context
     * @param bitmapConfig {@link OnlineBitmapConfig}
     * @return parsed result, or null on failure
     */
    @WorkerThread
    public OcrBean transformBitmap(Context context, OnlineBitmapConfig bitmapConfig) {
        //check &  throw exception
        if (bitmapConfig == null) {
            throw new IllegalStateException("do not set a null OnlineBitmapConfig while transformBitmap(...)");
        }
        if (TextUtils.isEmpty(bitmapConfig.fromLoc)) {
            throw new IllegalStateException("plz set fromLoc's value from OnlineBitmapConfig");
        }
        //network error
        if (!NetworkUtil.checkWifiAndGPRS(context)) {
            // Returning here, before any scaling, leaves the caller's bitmap unrecycled and
            // usable.
            showResultError(ErrorCode.NO_NET);
            return null;
        }
        //zero or  <0
        if (bitmapConfig.width <= 0 || bitmapConfig.height <= 0) {
            // This check runs after the network check, so a zero-sized config with no network
            // returns null instead of throwing.
            throw new IllegalStateException("transformBitmap error,width or height <=0");
        }
        //cancel
        cancelRequest();
        // The application context is kept rather than the caller's context, so the engine does not
        // hold on to a short-lived component.
        if (mContext == null) mContext = context.getApplicationContext();

        //create a new bitmap that fits the viewfinder size
        //scale by width first
        final double mFitTransformReqWidth = bitmapConfig.width * 1.0 / bitmapConfig.bitmap.getWidth() * 1.0;
        // Fit by width first. For example, a 1000x500 bitmap with bounds 800x600 gives a ratio of
        // 0.8 and a height of 400, which fits, so the result is 800x400.
        int destBitmapHeight = (int) (bitmapConfig.bitmap.getHeight() * mFitTransformReqWidth);
        Bitmap destBitmap = null;
        //too tall: scale by height instead
        if (destBitmapHeight > bitmapConfig.height) {
            // Width-first was too tall, so fit by height. With bounds 800x300 the same 1000x500
            // bitmap gets height 300, ratio 0.6 and width 600, giving 600x300.
            destBitmapHeight = bitmapConfig.height;
            final double mFitTransformReqHeight = bitmapConfig.height * 1.0/ bitmapConfig.bitmap.getHeight() * 1.0;
            int destBitmapWidth = (int) (bitmapConfig.bitmap.getWidth() * mFitTransformReqHeight);
            destBitmap = Bitmap.createScaledBitmap(bitmapConfig.bitmap, destBitmapWidth, destBitmapHeight, true);
        } else {
            int destBitmapWidth = bitmapConfig.width;
            destBitmap = Bitmap.createScaledBitmap(bitmapConfig.bitmap, destBitmapWidth, destBitmapHeight, true);
        }
        // The identity check covers createScaledBitmap returning the input itself when no resize
        // is needed. In every other case the caller's bitmap is recycled, so the caller must not
        // draw it after this call.
        if (destBitmap != bitmapConfig.bitmap && !bitmapConfig.bitmap.isRecycled()) {
            bitmapConfig.bitmap.recycle();
        }
        String result;
        byte[] mByteBitmap;
        if (destBitmap != null) {
            // The compression runs at quality 100 (see compressImageToByteArray). A null or empty
            // array is reported as a decode error rather than being uploaded.
            mByteBitmap = compressImageToByteArray(destBitmap, Bitmap.CompressFormat.JPEG);
            if (mByteBitmap != null && mByteBitmap.length > 0) {
                //long time ,do not UI Thread
                result = uploadBitmap(mContext, mByteBitmap, bitmapConfig.fromLan, bitmapConfig.fromLoc);
                // An empty string stands for every upload failure: lost network, a non-2xx status
                // or an IOException. All of these are logged as ONLINE_ERROR_OCR.
                if (!TextUtils.isEmpty(result)) {
                    OcrConvert convert = new OcrConvert();
                    OcrBean mBean = convert.convert(result);
                    if (mBean != null) {
                        return mBean;
                    } else {
                        showResultError(ErrorCode.ONLINE_ERROR_OCR);
                    }
                } else {
                    showResultError(ErrorCode.ONLINE_ERROR_OCR);
                }
            } else {
                showResultError(ErrorCode.ONLINE_ERROR_DECODE_PNG);
            }
        } else {
            showResultError(ErrorCode.ONLINE_ERROR_DECODE_PNG);
        }
        return null;
    }

    /**
     * Uploads the image as a multipart request.
     * @param context {@see Context}
     * @param data jpeg bytes
     * @param fromLan language
     * @param fromLoc location used in the file name
     * @return response body, or "" on failure
     */
    private String uploadBitmap(Context context, byte[] data, String fromLan, String fromLoc) {
        // Starting from "" means every failure path returns an empty string rather than null,
        // which is what transformBitmap tests for.
        String result = "";
        if (NetworkUtil.checkWifiAndGPRS(context)) {
            // The bytes are wrapped in a stream-backed body, and its length is the stream's unread
            // byte count.
            RequestBody body = create(MultipartBody.FORM,new ByteArrayInputStream(data));

            // The part's file name is built from fromLoc, the current time and the device UUID;
            // the ".jpg" suffix is added in the header below.
            String picName = getUploadPictureFileName(context, fromLoc);
            // The lang field sends "zh-CHS" when fromLan is "en" and otherwise sends fromLan
            // unchanged. Because fromLan.equals is called, a null fromLan throws a
            // NullPointerException here.
            MultipartBody multipartBody = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addPart(Headers.of("Content-Disposition", "form-data;name=\"pic\";filename=\"" + picName + ".jpg\""), body)
                .addFormDataPart("version", String.valueOf(1.0)).addFormDataPart("appNum", "vivo_sdk")
                .addFormDataPart("channel_type", "10002").addFormDataPart("lang", fromLan.equals("en") ? "zh-CHS" : fromLan)
                .addFormDataPart("device_model", Build.MODEL).addFormDataPart("sys_version", Build.VERSION.RELEASE).build();

            Request.Builder requestBuilder = new Request.Builder();
            // The tag is what lets a later cancelRequest abort this call.
            requestBuilder.post(multipartBody).tag(TAG).url(VR_UPLOAD_BITMAP_URL);
            try {
                // This call is synchronous and blocks the current thread until the response
                // arrives, which is why the public entry point is marked @WorkerThread.
                Response response = HttpClient.getInstance().newCallSync(requestBuilder.build());
                if (response.isSuccessful()) {
                    // The body is read only for a successful status; otherwise result stays "".
                    result = response.body().string();
                }
                // Closing the response releases its connection whether or not the body was read.
                response.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * @param context {@see Context}
     * @param fromLoc location
     * @return "vivo_" + fromLoc + "_" + System.currentTimeMillis() + uuid + "_st"
     */
    private String getUploadPictureFileName(Context context, String fromLoc) {
        // The time and the UUID are joined with no separator between them, for example prefix,
        // then fromLoc, then "_", then the millisecond time, the UUID and "_st".
        return "vivo_" + fromLoc + "_" + System.currentTimeMillis() +
            MobileUtils.getUUID(context) + "_st";
    }
    /**
     * Builds a one-shot request body that streams content. A null stream is rejected at once
     * instead of failing later inside writeTo.
     */
    private RequestBody create(MediaType contentType, final InputStream content) {
        if (content == null) throw new NullPointerException("content == null");
        return new RequestBody() {
            @Override public MediaType contentType() {
                return contentType;
            }
            @Override public long contentLength() {
                try {
                    // For the ByteArrayInputStream passed in, available() is the number of unread
                    // bytes, which equals the full array length before writeTo runs. An
                    // IOException is reported as length 0.
                    return content.available();
                } catch (IOException e) {
                    return 0;
                }
            }
            @Override public void writeTo(BufferedSink sink) throws IOException {
                Source source = null;
                try {
                    // writeAll drains the stream into the sink, and the finally block closes the
                    // source even if writing throws.
                    source = Okio.source(content);
                    sink.writeAll(source);
                } finally {
                    Util.closeQuietly(source);
                }
            }
        };
    }

    /**
     * cancel request
     */
    public void cancelRequest() {
        // Asks the shared HttpClient to cancel requests carrying TAG. transformBitmap calls this
        // first, so an earlier upload from this engine does not keep running alongside the new
        // one.
        HttpClient.getInstance().cancelRequest(TAG);
    }

    /**
     * @param bitmap {@link Bitmap}
     * @param format {@link android.graphics.Bitmap.CompressFormat}
     * @return byte[]
     */
    @Nullable
    private byte[] compressImageToByteArray(Bitmap bitmap, Bitmap.CompressFormat format) {
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // Quality 100 is the highest JPEG setting. Writing to a ByteArrayOutputStream keeps
            // the whole encoded image in memory.
            bitmap.compress(format, 100, baos);
            byte[] result = baos.toByteArray();
            baos.close();
            return result;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * @param errorType code
     */
    private void showResultError(int errorType) {
        // Errors are only logged; callers learn of the failure from the null return of
        // transformBitmap.
        LogUtil.e(TAG,"transformError code: "+errorType);
    }
}
