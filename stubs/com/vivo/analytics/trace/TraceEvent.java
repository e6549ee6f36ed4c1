/*
 * Stand-in for the vendor analytics SDK's TraceEvent: an event id, its type and its parameters.
 */
package com.vivo.analytics.trace;

import java.util.HashMap;
import java.util.Map;

public class TraceEvent {
    private final String eventId;
    private final int type;
    private final Map<String, String> params;

    public TraceEvent(String eventId, int type, Map<String, String> params) {
        this.eventId = eventId;
        this.type = type;
        this.params = new HashMap<>(params);
    }

    @Override
    public String toString() {
        return "trace " + eventId + " type=" + type + " " + params;
    }
}
