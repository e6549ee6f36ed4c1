/*
 * Runs one image-recognition request against the offline dispatcher and turns its raw output into
 * the result the caller receives. onExecute prepares input by request type: image types (203, 210,
 * 211) get a compressed file path or, in memory mode, a shared-memory descriptor; types 206 to 209
 * get a plain task with no callback. ResultCallback sends the dispatcher's answer through
 * handleResult, which measures cost and may upload the image for type 203, and then through
 * deliverResult, which shapes the JSON per type. Temporary files and the memory file are released
 * by cleanup, either at once or, when an upload starts, from UploadCallback.
 */
package com.vivo.aisdk.ir.docscan;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.MemoryFile;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;

import com.vivo.aisdk.base.AiCallback;
import com.vivo.aisdk.base.request.Request;
import com.vivo.aisdk.base.request.RequestTask;
import com.vivo.aisdk.stats.ClassStats;
import com.vivo.aisdk.exception.AISdkInnerException;
import com.vivo.aisdk.exception.PendingException;
import com.vivo.aisdk.exception.ServerErrorException;
import com.vivo.aisdk.ir.analysis.IrApiImpl;
import com.vivo.aisdk.ir.analysis.IrPendingApi;
import com.vivo.aisdk.ir.offline.OfflineIrManager;
import com.vivo.aisdk.support.ConvertUtils;
import com.vivo.aisdk.support.ImageCompressor;
import com.vivo.aisdk.support.Logger;
import com.vivo.aisdk.support.ParamUtils;
import com.vivo.aisdk.support.StringUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileDescriptor;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class DocumentScanRequest extends Request {
    private static final String KEY_COMPRESS_QUALITY = "_AISDK_INNER_compressQuality";
    private static final String KEY_COMPRESS_SIZE = "_AISDK_INNER_compressSize";
    /**
     * Path actually sent for recognition; it equals imagePath when the caller's file is used
     * unchanged.
     */
    protected String compressedPath;
    /**
     * Set once a bitmap has been written to a new file, so cleanup deletes that file even if its
     * path happens to match imagePath.
     */
    private boolean compressed;
    private boolean memoryMode;
    private MemoryFile memoryFile;
    private ParcelFileDescriptor fileDescriptor;
    protected String inputData;
    protected String imagePath;
    protected Bitmap bitmap;
    private byte[] yuvData;
    private int width;
    private int height;
    private int rotation;
    protected IrPendingApi dispatcher;
    /**
     * Holds the creation time until handleResult replaces it with the elapsed milliseconds.
     */
    private long startTime;
    /**
     * Id returned by the upload for type 203; deliverResult adds it to the response as imgId.
     */
    String imageId;
    /**
     * True only when this request created the current bitmap, so only such bitmaps are recycled
     * and a caller's bitmap is left alone.
     */
    private boolean ownsBitmap;
    private RequestTask requestTask;

    protected DocumentScanRequest(DocumentScanBuilder builder) {
        super(builder);
        this.imagePath = builder.imagePath;
        this.bitmap = builder.bitmap;
        this.yuvData = builder.yuvData;
        this.inputData = builder.dataString;
        this.rotation = builder.rotation;
        this.width = builder.width;
        this.height = builder.height;
        this.memoryMode = builder.memoryMode;
        this.dispatcher = OfflineIrManager.getInstance();
        this.startTime = System.currentTimeMillis();
    }

    /**
     * Copies the bytes into an anonymous shared-memory file and keeps a duplicated descriptor in
     * fileDescriptor for the dispatcher. Any exception is printed and turned into false; the
     * caller then reports error 400.
     */
    private boolean writeToMemoryFile(byte[] data) {
        Logger.info(TAG, "yuv size = " + data.length);

        try {
            this.memoryFile = new MemoryFile("aiSdk-mf", data.length);
            this.memoryFile.writeBytes(data, 0, 0, data.length);
            // The descriptor of a MemoryFile is only reachable through reflection.
            Method getFileDescriptor = android.os.MemoryFile.class.getDeclaredMethod("getFileDescriptor");
            FileDescriptor fileDescriptor = (FileDescriptor) getFileDescriptor.invoke(this.memoryFile);
            // dup gives the request a descriptor of its own that can be handed over independently
            // of the MemoryFile object.
            this.fileDescriptor = ParcelFileDescriptor.dup(fileDescriptor);
            return true;
        } catch (IOException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Uploads the recognised image with its detection coordinates through IrApiImpl and returns
     * the image id read after the upload call. When uploading is not allowed, the callback gets
     * error 302 at once and null is returned.
     */
    private String uploadImage(Object result, AiCallback callback) {
        String uploadedId;
        String imageKey;
        if (ConvertUtils.canUpload()) {
            imageKey = ConvertUtils.getImageId();
            String coordinates = "";
            if (result != null) {
                try {
                    // The result must be a JSON string; its predicts array is joined with commas,
                    // so ["a","b"] gives "a,b" and the trailing comma is removed. A parse error
                    // leaves coordinates empty.
                    JSONObject jsonObject = new JSONObject((String) result);
                    JSONArray jsonArray = jsonObject.optJSONArray("predicts");

                    String predicts = "";
                    for (int i = 0; jsonArray != null && i < jsonArray.length(); ++i) {
                        predicts = predicts + jsonArray.optString(i) + ",";
                    }

                    if (predicts.length() != 0) {
                        predicts = predicts.substring(0, predicts.length() - 1);
                    }

                    coordinates = predicts;
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            String str = coordinates;
            // A null result, a missing or empty predicts array, or a parse error all send the
            // fixed text "detect error!" instead of coordinates.
            if (TextUtils.isEmpty(coordinates)) {
                str = "detect error!";
            }

            Logger.info(TAG, "coord = " + str);
            // Recompress when no separate file exists yet: compressedPath is null while imagePath
            // is set, or it still points at the caller's original file. The new 600x600,
            // quality-80 copy differs from imagePath, so cleanup deletes it later.
            if (this.compressedPath == null ? this.imagePath != null : this.compressedPath.equals(this.imagePath)) {
                this.compressedPath = ImageCompressor.compressFile(this.imagePath, 600, 600, 80, true);
            }

            IrApiImpl.getInstance();
            IrApiImpl.uploadImg(callback, imageKey, this.compressedPath, str);
            uploadedId = ConvertUtils.getImageId();
        } else {
            callback.onError(302);
            uploadedId = null;
        }

        return uploadedId;
    }

    /**
     * Only type 203 uploads. True means an upload was started, and UploadCallback then owns
     * cleanup; false tells handleResult to clean up itself.
     */
    private boolean tryUpload(Object result) {
        if (this.requestType == 203) {
            UploadCallback uploadCallback = new UploadCallback(this);
            try {
                // If uploading is refused, uploadImage calls onError(302) before returning, which
                // already runs cleanup, and this still returns true, so cleanup is not repeated.
                this.imageId = this.uploadImage(result, uploadCallback);
                return true;
            } catch (Exception e) {
                Logger.error("upload error ! " + e);
                e.printStackTrace();
                return false;
            }
        }

        return false;
    }

    void handleResult(Object result) {
        // Duration is measured from construction, so it includes preprocessing, compression and
        // dispatch time.
        this.startTime = System.currentTimeMillis() - this.startTime;
        Logger.info(TAG, "Type = " + this.requestType + " compress file path = " + this.compressedPath + " cost = " + this.startTime);
        if (!this.tryUpload(result)) {
            this.cleanup();
        }
    }

    /**
     * Deletes the sent file only when this request made it, that is when it differs from imagePath
     * or came from a bitmap, so the caller's own image file survives. The memory file is closed
     * only in memory mode.
     */
    final void cleanup() {
        if (this.compressedPath != null && (!this.compressedPath.equals(this.imagePath) || this.compressed)) {
            File f = new File(this.compressedPath);
            if (f.exists()) {
                f.delete();
            }
        }

        if (this.memoryMode && this.memoryFile != null) {
            this.memoryFile.close();
        }

    }

    /**
     * Produces {"isDocument":"yes"} only when classifyResult is a JSON array with exactly one
     * entry whose label matches the expected label and whose confidence is at least the threshold
     * from ClassStats. Null input, more or fewer entries, or a parse failure give "no".
     */
    final String buildDocumentResult(String classifyResult) {
        JSONObject jsonObject = new JSONObject();
        String isDocument = "no";

        try {
            if (classifyResult != null) {
                JSONArray jsonArray = new JSONArray(classifyResult);
                if (jsonArray.length() == 1) {
                    JSONObject jsonObject1 = jsonArray.getJSONObject(0);
                    String label = jsonObject1.optString("label");
                    // A missing confidence reads as NaN, which fails the threshold comparison and
                    // keeps "no".
                    double confidence = jsonObject1.optDouble("confidence");
                    if ("文档".equals(label) && confidence >= ClassStats.getInstance().getDocumentThreshold()) {
                        isDocument = "yes";
                    }
                }
            }

            jsonObject.put("isDocument", isDocument);
        } catch (Exception e) {
            Logger.info(TAG, "onResponse parse imageClassify error!");
            e.printStackTrace();
        }

        return jsonObject.toString();
    }

    /**
     * Shapes the dispatcher's string per request type before notifying the caller; it is called
     * after handleResult, so imageId is already known for type 203.
     */
    void deliverResult(Object result) {
        String response = (String) result;
        int i = this.requestType;

        switch (i) {
            case 203:
                if (this.imageId != null) {
                    JSONObject json = null;

                    try {
                        // A null response becomes an empty object carrying only imgId; if the
                        // response is not valid JSON, json stays null and the raw response is sent
                        // unchanged.
                        json = response == null ? new JSONObject() : new JSONObject(response);
                        json.put("imgId", this.imageId);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    this.notifyResult(json != null ? json.toString() : response);
                    break;
                }

                // Without an upload id, a null response is replaced by an empty JSON object so the
                // caller never receives null.
                if (response == null) {
                    response = "{}";
                }

                this.notifyResult(response);
                break;

            default:
                switch (i) {
                    case 206:
                    case 207:
                    case 208:
                    case 209:
                        // These types are dispatched with a null callback, so nothing is delivered
                        // through this path.
                        break;

                    case 210:
                        if (response == null) {
                            // Classification results are arrays, so null is replaced by an empty
                            // array.
                            response = "[]";
                        }

                        this.notifyResult(response);
                        break;

                    case 211:
                        this.notifyResult(this.buildDocumentResult(response));
                        break;
                }
        }

    }

    @Override
    protected final void onExecute() {
        try {
            int i = this.requestType;
            switch (i) {
                case 203:
                case 210:
                case 211:
                    Object[] params;
                    // Memory mode sends raw bytes through shared memory instead of a file path;
                    // YUV data is preferred over the bitmap.
                    if (this.memoryMode) {
                        boolean written = false;
                        if (this.yuvData != null) {
                            written = this.writeToMemoryFile(this.yuvData);
                        } else if (this.bitmap != null) {
                            // The bitmap is rotated first, then encoded as a full-quality JPEG,
                            // and only those bytes reach the memory file; the rotated copy is
                            // recycled in finally.
                            Bitmap bitmap = ImageCompressor.rotateBitmap(this.bitmap, this.rotation);
                            if (bitmap != null && !bitmap.isRecycled()) {
                                ByteArrayOutputStream byteArrayOutputStream = null;
                                try {
                                    byteArrayOutputStream = new ByteArrayOutputStream();
                                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, byteArrayOutputStream);
                                    written = this.writeToMemoryFile(byteArrayOutputStream.toByteArray());
                                } catch (Exception e) {
                                    // reported as an error below
                                } finally {
                                    if (byteArrayOutputStream != null) {
                                        try {
                                            byteArrayOutputStream.close();
                                        } catch (Exception ignored) {
                                        }
                                    }
                                    if (!bitmap.isRecycled()) {
                                        bitmap.recycle();
                                    }
                                }
                            }
                        }

                        // This also covers memory mode with neither yuvData nor a usable bitmap.
                        // The early return still runs finally, where image types do not call
                        // finish.
                        if (!written) {
                            Logger.warn(TAG, "Something error! plz check sdk inside!");
                            this.notifyError(400);
                            this.cleanup();
                            return;
                        }

                        // Only in this mode do width and height go to the dispatcher, since raw
                        // bytes carry no dimensions.
                        params = new Object[]{this.fileDescriptor, this.width, this.height};
                    } else {
                        // Only document classification preprocesses the image, and only when it is
                        // taller than 1.5 times its width.
                        if (this.requestType == 211) {
                            long preprocessStart;
                            float ratio;
                            preprocess:
                            {
                                preprocessStart = System.currentTimeMillis();
                                if (this.bitmap != null) {
                                    if (this.bitmap.isRecycled()) {
                                        // Leaving the labelled block skips the crop and keeps the
                                        // input as it is: a recycled bitmap, a missing file or a
                                        // failed decode.
                                        break preprocess;
                                    }

                                    ratio = this.bitmap.getHeight() * 1.0F / this.bitmap.getWidth();
                                } else {
                                    if (TextUtils.isEmpty(this.imagePath) || !new File(this.imagePath).exists()) {
                                        break preprocess;
                                    }

                                    BitmapFactory.Options options = new BitmapFactory.Options();
                                    // Bounds-only decoding fills outWidth and outHeight without
                                    // loading pixels, so the ratio is cheap to get for a file.
                                    options.inJustDecodeBounds = true;
                                    BitmapFactory.decodeFile(this.imagePath, options);
                                    ratio = options.outHeight * 1.0F / options.outWidth;
                                }

                                Logger.info(TAG, "preprocess image, ratio = " + ratio);
                                // Tall images are cropped around their centre to a height of 1.5 times the width.
                                if (ratio > 1.5F) {
                                    // A non-empty imagePath is decoded in full even when a bitmap
                                    // was also given, and this request then owns the decoded
                                    // bitmap.
                                    if (!TextUtils.isEmpty(this.imagePath)) {
                                        this.bitmap = BitmapFactory.decodeFile(this.imagePath);
                                        if (this.bitmap == null) {
                                            break preprocess;
                                        }

                                        this.ownsBitmap = true;
                                    }

                                    float cropHeight = this.bitmap.getWidth() * 1.5F;
                                    Bitmap cropped = Bitmap.createBitmap(this.bitmap, 0, (int) ((this.bitmap.getHeight() - cropHeight) / 2.0F), this.bitmap.getWidth(), (int) cropHeight);
                                    // Bitmap.createBitmap can return its source unchanged, so the
                                    // old bitmap is recycled only when it is owned and a distinct
                                    // crop exists.
                                    if (this.ownsBitmap
                                            && cropped != null
                                            && cropped != this.bitmap
                                            && !this.bitmap.isRecycled()) {
                                        this.bitmap.recycle();
                                    }

                                    this.bitmap = cropped;
                                    this.ownsBitmap = true;
                                }

                                Logger.info(TAG, "preprocess cost = " + (System.currentTimeMillis() - preprocessStart));
                            }
                        }

                        // Size and quality default to 600 and 80 and can be overridden through the
                        // request params; a value that does not parse falls back to the same
                        // default passed to parse2Int.
                        String sizeParam = ParamUtils.getParam(this.params, KEY_COMPRESS_SIZE);
                        int compressSize = 600;
                        if (sizeParam != null) {
                            compressSize = StringUtils.parse2Int(sizeParam, 600);
                        }

                        String qualityParam = ParamUtils.getParam(this.params, KEY_COMPRESS_QUALITY);
                        int compressQuality = 80;
                        if (qualityParam != null) {
                            compressQuality = StringUtils.parse2Int(qualityParam, 80);
                        }

                        Logger.info(TAG, "compressSize = " + compressSize + ", compressQuality = " + compressQuality);
                        long compressStart = System.currentTimeMillis();
                        if (this.bitmap != null) {
                            // Bitmaps are always written to a new file, rotated and scaled to fit
                            // the compress size; compressed marks that file for deletion.
                            this.compressedPath = ImageCompressor.compressBitmap(this.bitmap, compressSize, compressSize, compressQuality, this.rotation, false);
                            this.compressed = true;
                            if (this.ownsBitmap && !this.bitmap.isRecycled()) {
                                this.bitmap.recycle();
                            }
                        } else {
                            // A path input is sent as it is, without compression or rotation, and
                            // cleanup will not delete it.
                            this.compressedPath = this.imagePath;
                        }

                        Logger.debug("file exist = " + new File(this.compressedPath).exists());
                        Logger.info(TAG, "compress file path = " + this.compressedPath + " cost = " + (System.currentTimeMillis() - compressStart));
                        params = new Object[]{this.compressedPath};
                    }

                    // Only image types get a result callback and the request timeout.
                    this.requestTask = new RequestTask(new ResultCallback(this), this.timeout, params);
                    break;

                case 206:
                case 207:
                    // These types carry only the data string and no callback, so the caller hears
                    // nothing back through ResultCallback.
                    this.requestTask = new RequestTask(null, 0L, this.inputData);
                    break;

                case 208:
                case 209:
                    this.requestTask = new RequestTask(null, 0L);
                    break;

                default:
                    break;
            }

            if (this.requestTask != null) {
                this.requestTask.setPriority(this.priority);
            }

            i = this.requestType;
            switch (i) {
                case 203:
                    this.dispatcher.mdl(this.requestTask);
                    break;

                case 206:
                    this.dispatcher.viewItemDetails(this.requestTask);
                    break;

                case 207:
                    this.dispatcher.viewSearchList(this.requestTask);
                    break;

                case 208:
                    this.dispatcher.loadMdl(this.requestTask);
                    break;

                case 209:
                    this.dispatcher.clearMdl(this.requestTask);
                    break;

                case 210:
                // Both classification types use the same dispatcher call; type 211 differs only in
                // the preprocessing above and in buildDocumentResult.
                case 211:
                    this.dispatcher.imageClassify(this.requestTask);
                    break;

                default:
                    break;
            }
        } catch (PendingException e) {
            Logger.warn(TAG, "pending error = " + e);
        } catch (AISdkInnerException e) {
            Logger.warn(TAG, "sdkInner error = " + e);
        } catch (ServerErrorException e) {
            Logger.warn(TAG, "server error = " + e);
        } catch (Exception e) {
            Logger.warn(TAG, "unexpected error = " + e);
        } finally {
            // Server types have no result callback, so they are finished here right after
            // dispatch, even when dispatch threw.
            if (this.isServerType()) {
                this.finish();
            }
        }

    }

    private boolean isServerType() {
        switch (requestType) {
            case 206:
            case 207:
            case 208:
            case 209:
                return true;
            default:
                return false;
        }
    }

    @Override
    protected final void onStop() {
        // Both branches release resources through handleResult, which for type 203 may still start
        // an upload, with "detect error!" as the coordinates; only a timeout also reports error
        // 402.
        if (!this.isTimeout()) {
            this.handleResult(null);
        } else {
            Logger.warn(TAG, "on offline request timeout");
            this.handleResult(null);
            this.notifyError(402);
        }

    }

    @Override
    protected final void onCancel() {
        // requestTask is null when onExecute failed before building it or the type matched no
        // case.
        if (this.requestTask != null) {
            this.requestTask.cancel();
        }

    }

    @Override
    protected final void onFinished() {
        Logger.warn(TAG, "onFinished");
    }
}
