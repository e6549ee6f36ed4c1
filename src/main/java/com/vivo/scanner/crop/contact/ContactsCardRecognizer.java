/*
 * Runs contact card recognition. process detects a region locally with the note engine.
 * processWithArgs rotates the crop, stores it in the DataManager instance chosen by count, and
 * sends it to the IR service's contactsCardAnalysis, passing the SDK callback straight to
 * notifyResult. init binds the IR service and stop unbinds it, so init must run before any
 * request.
 */
package com.vivo.scanner.crop.contact;

import android.content.Context;
import android.graphics.Bitmap;

import com.arcsoft.noteengine.DetectRegion;
import com.vivo.aisdk.AISdkManager;
import com.vivo.aisdk.base.request.ClientRequest;
import com.vivo.aisdk.ir.IRFrame;
import com.vivo.scanner.crop.engine.AbstractRecognizer;
import com.vivo.scanner.crop.geometry.NoteEngineUtils;
import com.vivo.scanner.util.BitmapUtil;
import com.vivo.scanner.util.DataManager;
import com.vivo.scanner.util.NetworkUtils2;

public class ContactsCardRecognizer extends AbstractRecognizer {
    private int count;

    private IRFrame irFrame;
    private ClientRequest request;

    static {
        // The native library is loaded when the class is first initialized, before any
        // detectRegion call.
        System.loadLibrary("NoteEngineLibrary");
    }

    public ContactsCardRecognizer(int count) {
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
            DetectRegion outRegion = new DetectRegion();
            int ret = NoteEngineUtils.detectRegion(bitmap, outRegion);
            if (ret == 0) {
                // Success carries the filled DetectRegion. Failure sends -1 with no payload.
                notifyResult(200, 10004, outRegion);
            } else {
                notifyResult(-1, 10004);
            }
    }

    @Override
    public void processWithArgs(Bitmap bitmap, Object... args) {
        if (NetworkUtils2.isOnline()) {
            if (bitmap != null) {
                // The rotation argument is DataManager's detect count for this count.
                bitmap = BitmapUtil.rotateBitmap(bitmap, DataManager.getInstance(count).getDetectCount());
                DataManager.getInstance(count).setCropBitmap(bitmap);
                // Cancelling any pending request before a new one replaces the handle keeps a
                // single live request.
                cancel();
                request = irFrame.contactsCardAnalysis(bitmap, (code, type, epo) -> {notifyResult(code, type, epo);}, 5000, null);
            } else {
                notifyResult(100, 216);
            }
        } else {
            notifyResult(-404, 216);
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
