/*
 * Turns an array of texts into one payload and sends it with the direction to a translation
 * engine. Mode 2 selects the offline engine with a JSON array of lines; any other mode selects the
 * online engine with a newline-joined string. Execution for type 401 wraps the payload in a
 * Request2. Results return through TextResultCallback into onResponse.
 */
package com.vivo.aisdk.nmt.translate;

import android.text.TextUtils;

import com.vivo.aisdk.base.request.Request;
import com.vivo.aisdk.base.request.Request2;
import com.vivo.aisdk.exception.AISdkInnerException;
import com.vivo.aisdk.exception.PendingException;
import com.vivo.aisdk.exception.ServerErrorException;
import com.vivo.aisdk.nmt.impl.OfflineNmt;
import com.vivo.aisdk.nmt.impl.OnlineNmt;
import com.vivo.aisdk.nmt.lifecycle.TaskLifecycle;
import com.vivo.aisdk.support.Logger;

import org.json.JSONArray;

public final class TextTranslateRequest extends Request {
    private TaskLifecycle engine;
    private int direction;
    private int requestMode;
    private String text;
    private Request2 request;

    protected TextTranslateRequest(TextTranslateBuilder builder) {
        super(builder);
        final String[] texts = builder.texts;
        this.direction = builder.direction;
        this.requestMode = builder.requestMode;

        if (this.requestMode != 2) {
            engine = OnlineNmt.getInstance();
            if (texts != null) {
                // Join all texts into one newline-separated string
                StringBuilder textBuilder = new StringBuilder();
                // A newline is added only between texts that do not already end with one. For
                // example, ["a", "b\n", "c"] becomes "a\nb\nc", with no trailing separator.
                for (int i = 0; i < texts.length; i++) {
                    textBuilder.append(texts[i]);
                    if (!texts[i].endsWith("\n") && i != texts.length - 1) {
                        textBuilder.append("\n");
                    }
                }

                this.text = textBuilder.toString();
            }
        } else {
            engine = OfflineNmt.getInstance();
            if (texts != null) {
                // Send every line as a separate entry of a JSON array
                try {
                    JSONArray array = new JSONArray();
                    // Multi-line texts are split into separate entries, so ["a\nb", "c"] becomes
                    // ["a","b","c"]. Split drops trailing empty strings, so "a\n" adds only "a".
                    for (String text : texts) {
                        if (text.contains("\n")) {
                            String[] newTexts = text.split("\n");
                            for (String newText : newTexts) {
                                array.put(newText);
                            }
                        } else {
                            array.put(text);
                        }
                    }
                    this.text = array.toString();
                } catch (Exception e) {
                    Logger.info(tag, "parse text error!");
                }
            }
        }
    }

    @Override
    protected final void onExecute() {
        if (type == 401) {
            this.request = new Request2(new TextResultCallback(this),
                    requestId, text, direction);
        }
        Logger.debug(tag, "mText = " + text);
        try {
            if (type == 401) {
                // Null text reports error 400. Whitespace-only text, such as the joined result of
                // [" "], is answered with "{}" without calling the engine.
                if (text == null) {
                    notifyError(400);
                    return;
                } else if (TextUtils.isEmpty(text.trim())) {
                    notifyResult("{}");
                    return;
                }

                engine.execute(request);
            }
        } catch (PendingException e) {
            // Engine exceptions are only logged. This method reports no error for them.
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
        if (type == 401) {
            // A null response is delivered as "{}". Any other value is cast to String.
            if (data == null) {
                notifyResult("{}");
            } else {
                notifyResult((String) data);
            }
        }
    }

}
