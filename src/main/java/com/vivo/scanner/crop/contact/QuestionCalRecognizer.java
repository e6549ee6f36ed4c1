/*
 * Sends bitmaps to the IR service's questionCal and forwards its reply unchanged. process only
 * acknowledges with 200 and request code 10007. processWithArgs reports -404 when offline or 100
 * for a null bitmap, both with request code 217. Each new request cancels the pending one first.
 */
package com.vivo.scanner.crop.contact;

import android.content.Context;
import android.graphics.Bitmap;

import com.vivo.aisdk.AISdkManager;
import com.vivo.aisdk.base.request.ClientRequest;
import com.vivo.aisdk.ir.IRFrame;
import com.vivo.scanner.crop.engine.AbstractRecognizer;
import com.vivo.scanner.util.NetworkUtils2;

public class QuestionCalRecognizer extends AbstractRecognizer {
    private int requestType;

    private IRFrame irFrame;
    private ClientRequest request;

    public QuestionCalRecognizer(int requestType) {
        this.requestType = requestType;
    }

    @Override
    public void init(Context context) {
        super.init(context);
        irFrame = (IRFrame) AISdkManager.useIR();
    }

    @Override
    public void process(Bitmap bitmap) {
        notifyResult(200, 10007);
    }

    @Override
    public void processWithArgs(Bitmap bitmap, Object... args) {
        if (NetworkUtils2.isOnline()) {
            if (bitmap != null) {
                cancel();
                request = irFrame.questionCal(bitmap,  (int code, int type, Object... args1) -> {
                    forwardResult(code, type, args1);
                }, 5000L, null);
            } else {
                notifyResult(100, 217);
            }
        } else {
            notifyResult(-404, 217);
        }
    }

    @Override
    public void cancel() {
        if (request != null) {
            request.cancel();
            request = null;
        }
    }

    private void forwardResult(int resultCode, int opType, Object... args) {
        // The handle is cleared on any reply, so a later cancel does nothing for a finished
        // request.
        request = null;
        notifyResult(resultCode, opType, args);
    }
}
