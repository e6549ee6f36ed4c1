/*
 * Callback behind NmtFrame's synchronous translate. On result 200 it parses obj[0] as a JSON
 * string and copies its "translate" array into the frame's mTranslateResult. The finally block
 * then wakes the waiting thread by calling notifyAll on the frame's mLock.
 */
package com.vivo.aisdk.nmt;

import com.vivo.aisdk.AISdkApiCallback;
import com.vivo.aisdk.support.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class TranslateCallback2 implements AISdkApiCallback {
    final NmtFrame frame;

    TranslateCallback2(NmtFrame nmtFrame) {
        this.frame = nmtFrame;
    }

    @Override
    public final void onAiResult(int result, int code, Object... obj) {
        try {
            Logger.debug("onAIResult");
            if (result == 200 && obj != null && obj.length > 0 && obj[0] != null) {
                JSONObject json = new JSONObject((String) obj[0]);
                JSONArray translations = json.optJSONArray("translate");
                if (translations != null) {
                    // A new array replaces the input texts; if getString fails partway, the array
                    // stays partly filled with nulls.
                    this.frame.mTranslateResult = new String[translations.length()];
                    for (int index = 0; index < translations.length(); index++) {
                        this.frame.mTranslateResult[index] = translations.getString(index);
                    }
                }
            }
        } catch (JSONException e) {
            Logger.warn("NmtFrame", "json parse error " + e);
        } catch (Exception e2) {
            Logger.warn("NmtFrame", "something error " + e2);
        } finally {
            // Runs on parse errors and non-200 results too, so the waiting caller returns at once
            // with the input texts or a partial result instead of waiting out the timeout.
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
