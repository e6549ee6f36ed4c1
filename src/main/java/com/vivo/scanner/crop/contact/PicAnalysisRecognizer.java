/*
 * Runs picture analysis through the IR service. process only acknowledges with 200.
 * processWithArgs sends the bitmap to picAnalysis with a classes option. AiCallback turns the
 * reply into 200 with the SDK arguments on success. It reports 400 through reportFailure when the
 * code isn't 200 or no arguments came back. All outcomes of processWithArgs use request code
 * 10006. init only fetches the IR frame without binding the service, and stop does nothing.
 */
package com.vivo.scanner.crop.contact;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.ArrayMap;

import com.vivo.aisdk.AISdkApiCallback;
import com.vivo.aisdk.AISdkManager;
import com.vivo.aisdk.base.request.ClientRequest;
import com.vivo.aisdk.ir.IRFrame;
import com.vivo.scanner.crop.engine.AbstractRecognizer;
import com.vivo.scanner.util.Logger;
import com.vivo.scanner.util.NetworkUtils2;

import java.util.Map;

public class PicAnalysisRecognizer extends AbstractRecognizer {
    private final static String TAG = "k";

    private IRFrame irFrame;
    private ClientRequest request;

    @Override
    public void init(Context context) {
        super.init(context);
        irFrame = (IRFrame) AISdkManager.useIR();
    }

    @Override
    public void process(Bitmap bitmap) {
        notifyResult(200, 10005);
    }

    @Override
    public void processWithArgs(Bitmap bitmap, Object... args) {
        if (NetworkUtils2.isOnline()) {
            if (bitmap != null) {
                Map<String, String> map = new ArrayMap<>();
                map.put("classes", "13");
                cancel();
                request = irFrame.picAnalysis(bitmap, new AiCallback(), 1, 5000, map);
            } else {
                notifyResult(100, 10006);
            }
        } else {
            notifyResult(-404, 10006);
        }
    }

    class AiCallback implements AISdkApiCallback {
        @Override
        public void onAiResult(int resultCode, int type, Object... args) {
            // Arguments are checked first, so an empty array counts as a failure even when the
            // code is 200.
            if (args.length > 0) {
                Logger.debug(TAG, "result[0]: " + args[0]);
                if (resultCode != 200) {
                    reportFailure();
                    Logger.debug(TAG, "resultCode: " + resultCode);
                } else {
                    notifyResult(200, 10006, args);
                }
            } else {
                reportFailure();
                Logger.debug(TAG, "results is null");
            }
        }
    }

    /**Notifies the listener that the analysis failed*/
    private void reportFailure() {
        notifyResult(400, 10006);
    }


    @Override
    public void cancel() {
        if (request != null) {
            request.cancel();
            request = null;
        }
    }

    @Override
    public void stop() {}
}
