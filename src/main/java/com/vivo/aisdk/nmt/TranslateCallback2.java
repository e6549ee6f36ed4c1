package com.vivo.aisdk.nmt;

import com.vivo.aisdk.AISdkApiCallback;
import com.vivo.aisdk.support.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Completes the synchronous translate in NmtFrame by filling its result array and waking the
 * waiting thread.
 */
final class TranslateCallback2 implements AISdkApiCallback {
    final NmtFrame frame;

    TranslateCallback2(NmtFrame nmtFrame) {
        this.frame = nmtFrame;
    }

    @Override
    public final void onAiResult(int i, int i2, Object... objArr) {
        try {
            Logger.debug("onAIResult");
            // Anything other than code 200 with a first argument leaves the frame's input texts as
            // the result.
            if (i == 200 && objArr != null && objArr.length > 0 && objArr[0] != null) {
                JSONObject jSONObject = new JSONObject((String) objArr[0]);
                JSONArray optJSONArray = jSONObject.optJSONArray("translate");
                if (optJSONArray != null) {
                    this.frame.mTranslateResult = new String[optJSONArray.length()];
                    for (int i3 = 0; i3 < optJSONArray.length(); i3++) {
                        this.frame.mTranslateResult[i3] = optJSONArray.getString(i3);
                    }
                }
            }
        } catch (JSONException e) {
            Logger.warn("NmtFrame", "json parse error " + e);
        } catch (Exception e2) {
            Logger.warn("NmtFrame", "something error " + e2);
        } finally {
            // Notifying in finally wakes the waiter on every outcome, including parse errors,
            // instead of leaving it to wait out the timeout.
            synchronized (this.frame.mLock) {
                try {
                    this.frame.mLock.notifyAll();
                } catch (Exception e3) {
                    Logger.error("notify error ! " + e3);
                }
            }
        }
    }
}
