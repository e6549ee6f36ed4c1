/*
 * Sends bitmaps to the IR service. process runs mdl when AI service support is present.
 * processWithArgs dispatches on the constructor's requestType: 202 runs picAnalysis after rotating
 * the crop and storing it in DataManager, and 204 runs questionAnalysis. Each request cancels the
 * previous one first, keeping one live ClientRequest. Every SDK reply goes through forwardResult.
 * init binds the service and stop unbinds it.
 */
package com.vivo.scanner.crop.contact;

import android.content.Context;
import android.graphics.Bitmap;

import com.vivo.aisdk.AISdkManager;
import com.vivo.aisdk.base.request.ClientRequest;
import com.vivo.aisdk.ir.IRFrame;
import com.vivo.scanner.crop.engine.AbstractRecognizer;
import com.vivo.scanner.util.AppUtils;
import com.vivo.scanner.util.BitmapUtil;
import com.vivo.scanner.util.DataManager;
import com.vivo.scanner.util.NetworkUtils2;

public class IrRecognizer extends AbstractRecognizer {
    private int requestType;
    private int count;

    private IRFrame irFrame;
    private ClientRequest request;

    public IrRecognizer(int requestType, int count) {
        this.requestType = requestType;
        this.count = count;
    }

    @Override
    public void init(Context context) {
        super.init(context);
        IRFrame.bindService();
        irFrame = (IRFrame) AISdkManager.useIR();
    }

    @Override
    public void stop() {
        IRFrame.unbindService();
    }

    @Override
    public void process(Bitmap bitmap) {
        if (AppUtils.isAiServiceSupported(appContext)) {
            cancel();
            request = irFrame.mdl(bitmap, (code, type, epo) -> {
                forwardResult(code, type, epo);
            }, 5000L);
        } else {
            // Without AI service support the callback gets 404 with request code 203.
            notifyResult(404, 203);
        }
    }

    @Override
    public void processWithArgs(Bitmap bitmap, Object... args) {
        // A null bitmap is checked before connectivity, so it reports 100 even when offline.
        if (bitmap != null) {
            if (NetworkUtils2.isOnline()) {
                switch (requestType) {
                    case 202:
                        bitmap = BitmapUtil.rotateBitmap(bitmap, DataManager.getInstance(count).getDetectCount());
                        DataManager.getInstance(count).setCropBitmap(bitmap);
                        runPicAnalysis(bitmap);
                        break;

                    case 204:
                        runQuestionAnalysis(bitmap);
                        break;

                    // Any other requestType starts nothing and reports no result.
                    default:
                        break;
                }
            } else {
                notifyResult(-404, requestType);
            }
        } else {
            notifyResult(100, requestType);
        }
    }


    private void runPicAnalysis(Bitmap bitmap) {
        cancel();
        request = irFrame.picAnalysis(bitmap, (code, type, epo) -> {
            forwardResult(code, type, epo);
        }, 1, 5000, null);
    }

    private void runQuestionAnalysis(Bitmap bitmap) {
        cancel();
        request = irFrame.questionAnalysis(bitmap, (code, type, epo) -> {
            forwardResult(code, type, epo);
        }, 5000, null);
    }

    private void forwardResult(int resultCode, int type, Object ... args) {
        // An Object[] passed to the varargs parameter is used as the array itself, so the listener
        // sees the SDK arguments unchanged.
        notifyResult(resultCode, type, args);
    }

    @Override
    public void cancel() {
        if (request != null) {
            request.cancel();
            request = null;
        }
    }
}
