/*
 * Handles missing or empty scan results by showing a short toast near the top of the screen and
 * ending the flow as failed; it also runs offline.
 */
package com.vivo.scanner.scanqr.handler;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.Toast;

import com.alipay.mobile.mascanengine.MaScanResult;
import com.vivo.scanner.R;
import com.vivo.scanner.util.DisplayUtil;

public class UnrecognizedResultHandler extends ResultHandler {
    @Override
    public boolean canHandle(Activity activity, MaScanResult result) {
        return result == null || TextUtils.isEmpty(result.text);
    }

    @Override
    public void handle(Activity activity, MaScanResult result, Bundle extras) {
        Toast toast = Toast.makeText(activity, R.string.can_not_recognized_photo, Toast.LENGTH_SHORT);
        // The offset dimension is scaled by the real screen height over DisplayUtil.compatHeight:
        // a screen exactly that tall uses the dimension as is, and one twice as tall doubles it.
        toast.setGravity(Gravity.TOP, 0, (int)(((float) DisplayUtil.getRealScreenSize(activity).getHeight()
                / DisplayUtil.compatHeight) * activity.getResources().getDimension(R.dimen.unrecognized_tost_offset)));
        toast.show();
        notifyListener(false);
    }

    @Override
    protected boolean allowsOffline() {
        return true;
    }
}
