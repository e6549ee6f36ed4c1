/*
 * Carries out the document operations using image utilities and an AI SDK, and reports outcomes
 * through a ResultCallback. onResult carries a bitmap, a string or parsed OCR content; onMessage
 * carries localized failure text. binarize, autoEnhance and saveImage call the listener inside the
 * call itself. recognize sends the bitmap to the SDK's OCR and answers later from the SDK
 * callback. The IR frame obtained in the constructor is shared by recognize and cancelTasks, while
 * bindService and unbindService use IRFrame's static methods.
 */
package com.vivo.scanner.document;

import android.content.Context;
import android.graphics.Bitmap;

import com.tencent.view.Photo;
import com.vivo.aisdk.AISdkApiCallback;
import com.vivo.aisdk.AISdkManager;
import com.vivo.aisdk.base.request.ClientRequest;
import com.vivo.aisdk.ir.IRFrame;
import com.vivo.scanner.R;
import com.vivo.scanner.common.OCRContent;
import com.vivo.scanner.common.ResultCallback;
import com.vivo.scanner.util.BitmapUtil;
import com.vivo.scanner.util.ImageFilter;
import com.vivo.scanner.util.ImageSaver;
import com.vivo.scanner.util.JsonParser2;
import com.vivo.scanner.util.Logger;
import com.vivo.scanner.util.NetworkUtils2;

public class ChooseStyleActionImpl implements ChooseStyleAction {
    /**
     * Handle of the latest OCR request, kept so the next recognize call can cancel it first.
     */
    private ClientRequest ocrRequest;
    private IRFrame irFrame;
    private Context context;
    private AISdkApiCallback ocrCallback;

    public ChooseStyleActionImpl(Context context) {
        this.context = context;
        //用于ocr
        irFrame = (IRFrame) AISdkManager.useIR();
    }

    @Override
    public void binarize(Bitmap bitmap, ResultCallback listener) {
        // A null from toGrayscale is the only failure signal checked; it becomes the
        // black-and-white failure text.
        Bitmap result = BitmapUtil.toGrayscale(bitmap);
        if (result != null) {
            listener.onResult(result);
        } else {
            listener.onMessage(context.getResources().getString(R.string.failed_to_convert_black_white));
        }
    }

    @Override
    public void autoEnhance(Bitmap bitmap, ResultCallback listener) {
        // A recycled bitmap's pixels can no longer be read, so it is rejected before Photo wraps
        // it.
        if (bitmap == null || bitmap.isRecycled()) {
            Logger.debug("ChooseStyleActionImpl", "bitmap is null or isRecycled");
            listener.onMessage(context.getResources().getString(R.string.failed_to_convert_to_auto));
            return;
        }
        Photo photoSrc = Photo.createWithoutRecycle(bitmap);
        // Bad input, a null Photo and a null saved result all end in the same auto-enhance failure
        // message; only the debug log tells them apart.
        if (photoSrc != null) {
            ImageFilter group = new ImageFilter(1);
            group.process(photoSrc, bitmap);
            Bitmap result = photoSrc.save();
            if (result != null) {
                listener.onResult(result);
            } else {
                Logger.debug("ChooseStyleActionImpl","result is null");
                listener.onMessage(context.getResources().getString(R.string.failed_to_convert_to_auto));
            }
        } else {
            Logger.debug("ChooseStyleActionImpl", "photoSrc is null");
            listener.onMessage(context.getResources().getString(R.string.failed_to_convert_to_auto));
        }
    }

    @Override
    public void saveImage(Bitmap bitmap, boolean showImagePath, ResultCallback listener) {
        try {
            Logger.debug("ChooseStyleActionImpl", "bitmap count: " + bitmap.getByteCount());
            Logger.debug("ChooseStyleActionImpl", "getAvailableInternalMemorySize: " + ImageSaver.getAvailableStorageBytes());
            // Uses the bitmap's in-memory size as the space estimate; 3000x4000 ARGB_8888 is
            // 48,000,000 bytes. When that exceeds free storage, nothing is written.
            if (bitmap.getByteCount() > ImageSaver.getAvailableStorageBytes()) {
                listener.onMessage(context.getResources().getString(R.string.storage_space_is_full));
            } else {
                String content = ImageSaver.saveBitmapToMediaStore(bitmap, context, "Scan");
                // The string returned by the save reaches the listener only when showImagePath is
                // true; otherwise the fixed save tip is sent.
                if (showImagePath) {
                    listener.onResult(content);
                } else {
                    listener.onResult(context.getResources().getString(R.string.save_tips));
                }
            }
        } catch (Exception e) {
            listener.onMessage(context.getResources().getString(R.string.failed_to_save_image));
            e.printStackTrace();
        }
    }

    @Override
    public void recognize(Bitmap bitmap, ResultCallback listener) {
        // A pending request is cancelled before a new one is built.
        if (ocrRequest != null) {
            ocrRequest.cancel();
        }
        // When offline, no request is made and the listener receives the plain text "no network".
        if (NetworkUtils2.isOnline()) {
            ocrCallback = new AISdkApiCallback() {
                @Override
                public void onAiResult(int resultCode, int extra, Object... result) {
                    // The SDK delivers results as varargs; an empty array is treated as a
                    // recognition failure.
                    if (result.length > 0) {
                        Logger.debug("ChooseStyleActionImpl", "result[0]: " + result[0]);
                        try {
                            // For 200, result[0] is parsed as a JSON string into OCRContent. 402
                            // is reported with the timeout message, and any other code gets the
                            // no-result message.
                            switch (resultCode) {
                                case 200:
                                    JsonParser2 jsonParser2 = new JsonParser2();
                                    OCRContent content = jsonParser2.fromJson(((String) result[0]), OCRContent.class);
                                    // A null parse returns without calling the listener at all.
                                    if (content == null) {
                                        return;
                                    }
                                    Logger.debug("ChooseStyleActionImpl", "recognizeDocument result: " + content.toString());
                                    // Success requires a non-empty ocrResult list; a parsed but
                                    // empty result gets the no-result message.
                                    if (content.getOcrResult() != null && content.getOcrResult().size() > 0) {
                                        listener.onResult(content);
                                    } else {
                                        listener.onMessage(context.getResources().getString(R.string.ocr_no_result));
                                    }
                                    break;
                                case 402:
                                    Logger.debug("ChooseStyleActionImpl", "timeout");
                                    listener.onMessage(context.getResources().getString(R.string.request_timeout));
                                    break;
                                default:
                                    listener.onMessage(context.getResources().getString(R.string.ocr_no_result));
                                    Logger.debug("ChooseStyleActionImpl", "resultCode: " + resultCode);
                                    break;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            listener.onMessage(context.getResources().getString(R.string.failed_to_recognize_document));
                            Logger.debug("ChooseStyleActionImpl", "json exception resultCode: " + resultCode);
                        }
                    } else {
                        Logger.debug("ChooseStyleActionImpl", "results is null");
                        listener.onMessage(context.getResources().getString(R.string.failed_to_recognize_document));
                    }
                }
            };
            // The returned request handle is what the next recognize call cancels.
            ocrRequest = irFrame.ocr(bitmap, ocrCallback, 20000L, null);
        } else {
            listener.onMessage("no network");
        }
    }

    @Override
    public void cancelTasks() {
        // clearTasks is skipped when no IR frame was obtained in the constructor.
        if (irFrame != null) {
            irFrame.clearTasks();
        }
    }

    @Override
    public void bindService() {
        // Binding goes through IRFrame's static method, not the irFrame field.
        IRFrame.bindService();
    }

    @Override
    public void unbindService() {
        IRFrame.unbindService();
    }

}
