/*
 * Sends a single text to the online engine as a Request2, choosing between the engine's start call
 * for type 406 and its finish call for type 407. Blank or null text is rejected with error 300
 * before any engine call. Results come back through TextModeCallback into onResponse, which
 * delivers them as strings.
 */
package com.vivo.aisdk.nmt.translate;

import android.text.TextUtils;

import com.vivo.aisdk.base.request.Request;
import com.vivo.aisdk.base.request.Request2;
import com.vivo.aisdk.exception.AISdkInnerException;
import com.vivo.aisdk.exception.PendingException;
import com.vivo.aisdk.exception.ServerErrorException;
import com.vivo.aisdk.nmt.impl.OnlineNmt;
import com.vivo.aisdk.nmt.lifecycle.RequestHandler;
import com.vivo.aisdk.support.Logger;

public final class TextModeRequest extends Request {

    private RequestHandler engine;

    private String text;

    private Request2 request;

    protected TextModeRequest(TextModeBuilder builder) {
        super(builder);
        engine = OnlineNmt.getInstance();
        this.text = builder.text;
    }

    @Override
    protected final void onExecute() {
        // The Request2 is built for every type, so onCancel can cancel it even when no engine call
        // was made.
        request = new Request2(new TextModeCallback(this),
                requestId, text, params);
        Logger.debug(tag, "mText = " + text);

        try {
            // Types other than 406 and 407 make no engine call and report nothing from here.
            switch (type) {
                case 406:
                    // Whitespace-only text such as "  " trims to empty and is rejected like null.
                    if (text == null || TextUtils.isEmpty(text.trim())) {
                        notifyError(300);
                        return;
                    } else {
                        engine.start(request);
                    }
                    break;
                case 407:
                    if (text == null || TextUtils.isEmpty(text.trim())) {
                        notifyError(300);
                        return;
                    } else {
                        engine.finish(request);
                    }
                    break;
            }
        } catch (PendingException e) {
            Logger.info(tag, "pending error = " + e);
        } catch (AISdkInnerException e) {
            Logger.info(tag, "sdkInner error = " + e);
        } catch (ServerErrorException e) {
            Logger.info(tag, "server error = " + e);
        } catch (Exception e) {
            Logger.info(tag, "unexpected error = " + e);
            e.printStackTrace();
        }
    }

    @Override
    protected final void onTimeout() {

        // A request that is no longer active ignores the timeout, so it does not report a second
        // outcome.
        if (!isActive()) {
            return;
        }

        Logger.info(tag, "onTimeout");
        notifyError(402);
    }

    @Override
    protected final void onCancel() {
        if (request != null) {
            request.cancel();
        }
    }


    @Override
    protected final void onFinished() {
        Logger.info(tag, "onFinished");
    }

    void onResponse(Object data) {
        Logger.verbose("onResponse " + data);
        switch (type) {
            case 406:
            case 407:
                // A null response is delivered as the empty JSON object "{}". Any other value is
                // cast to String.
                if (data == null) {
                    notifyResult("{}");
                } else {
                    notifyResult((String) data);
                }
                break;
            default:
                break;
        }
    }
}
