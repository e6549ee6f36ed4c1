package com.vivo.aisdk.base.request;

import com.vivo.aisdk.base.AiCallback;

/** A Request2 for the on-device service, with the priority of the request it belongs to. */
public class RequestTask extends Request2 {
    private int priority;

    public RequestTask(AiCallback callback, long timeout, Object... params) {
        super(callback, timeout, params);
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }
}
