/*
 * Recognizer that sends a rotated bitmap to IRFrame's contacts-card analysis and forwards its
 * callbacks through notifyResult. init binds the service and obtains the IRFrame, and stop unbinds
 * it. At most one request is held at a time, and it is cancelled when a new one starts or when
 * cancel is called.
 */
package com.vivo.scanner.crop.contact;

import android.content.Context;
import android.graphics.Bitmap;

import com.vivo.aisdk.AISdkManager;
import com.vivo.aisdk.base.request.ClientRequest;
import com.vivo.aisdk.ir.IRFrame;
import com.vivo.scanner.crop.engine.AbstractRecognizer;
import com.vivo.scanner.util.BitmapUtil;
import com.vivo.scanner.util.DataManager;
import com.vivo.scanner.util.NetworkUtils2;

public class ContactsCardAnalyzer extends AbstractRecognizer {
    private ClientRequest request;
    private int scene;

    static {
        System.loadLibrary("NoteEngineLibrary");
    }

    private IRFrame irFrame;

    public ContactsCardAnalyzer(int scene) {
        this.scene = scene;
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
        // The plain entry point reports the fixed codes -1 and 10004 at once, without analysing
        // the bitmap.
        notifyResult(-1, 10004);
    }

    @Override
    public void processWithArgs(Bitmap bitmap, Object... args) {
        // Without a network no request is made; -404 and 216 are reported instead.
        if (!NetworkUtils2.isNetworkConnected()) {
            notifyResult(-404, 216);
            return;

        }

        if (null != bitmap) {
            // The scene's detect count is passed as the rotation, and the rotated bitmap is stored
            // for that scene before the request is sent.
            bitmap = BitmapUtil.rotateBitmap(bitmap, DataManager.getInstance(scene).getDetectCount());
            DataManager.getInstance(scene).setCropBitmap(bitmap);
            if (request != null) {
                request.cancel();
                request = null;
            }
            // Needs init to have run first, since irFrame is assigned only there.
            request = irFrame.contactsCardAnalysis(bitmap, (code, status, results) -> notifyResult(code, status, results), 5000L, null);

        } else {
            notifyResult(100, 216);
        }
    }

    @Override
    public void cancel() {
        if (request != null) {
                request.cancel();
                request = null;
        }
    }
}
