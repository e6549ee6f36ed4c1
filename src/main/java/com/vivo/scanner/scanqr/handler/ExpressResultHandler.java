/*
 * Sends courier barcodes to an online lookup and shows the answer on a card screen. canHandle
 * accepts express-type results unless the text is a twenty-digit code. handle starts a request
 * through NetworkHelper. Its callbacks either hand the result to the plain text handler through
 * fallbackHandle or, when data arrives, open ExpressResultCardActivity with the returned bean.
 */
package com.vivo.scanner.scanqr.handler;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.alipay.mobile.mascanengine.MaScanResult;
import com.alipay.mobile.mascanengine.MaScanType;
import com.vivo.scanner.scanqr.QRCodeUtils;
import com.vivo.scanner.scanqr.ScanCallback2;
import com.vivo.scanner.scanqr.express.ExpressBean;
import com.vivo.scanner.scanqr.express.ExpressResultCardActivity;
import com.vivo.scanner.scanqr.express.NetworkHelper;

import java.net.URL;

import okhttp3.Call;

public class ExpressResultHandler extends ResultHandler {
    /**
     * Created anew on each handle call and bound to that activity.
     */
    private NetworkHelper expressClient;

    @Override
    public boolean canHandle(Activity activity, MaScanResult result) {
        return result.type == MaScanType.EXPRESS && !QRCodeUtils.isTwentyDigitCode(result.text);
    }

    @Override
    public void handle(Activity activity, MaScanResult result, Bundle extras) {
        expressClient = new NetworkHelper(activity);
        URL url = expressClient.buildQueryUrl("http://express.example/search/express", result.text);
        expressClient.requestExpress(url, 1, result.text, new ScanCallback2() {
            @Override
            public void onStart() {
                fallbackHandle(activity, result, extras);
            }

            @Override
            public void onRequestCreated(Call okcall) {
                // A request already cancelled at this point does not trigger the fallback.
                if (!okcall.isCanceled()) {
                    fallbackHandle(activity, result, extras);
                }
            }

            @Override
            public <T> void onData(T data) {
                // The callback is generic; this cast relies on requestExpress delivering an
                // ExpressBean, and any other type throws ClassCastException.
                ExpressBean bean = (ExpressBean) data;
                Intent intent = new Intent(activity, ExpressResultCardActivity.class);
                intent.putExtra("data", bean);
                intent.putExtra("origin_express_id", result.text);
                intent.putExtra("fromAlbum", isFromAlbum(extras));
                activity.startActivity(intent);
                notifyListener(true);
            }
        });
    }
}
