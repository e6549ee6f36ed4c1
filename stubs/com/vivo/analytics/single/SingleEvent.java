/*
 * Stand-in for the vendor analytics SDK's SingleEvent: an event id, its start time and duration
 * (as the SDK takes them, text) and its parameters.
 */
package com.vivo.analytics.single;

import java.util.HashMap;
import java.util.Map;

public class SingleEvent {
    private final String eventId;
    private final String startTime;
    private final String duration;
    private final Map<String, String> params;

    public SingleEvent(String eventId, String startTime, String duration, Map<String, String> params) {
        this.eventId = eventId;
        this.startTime = startTime;
        this.duration = duration;
        this.params = new HashMap<>(params);
    }

    @Override
    public String toString() {
        return "single " + eventId + " at=" + startTime + " duration=" + duration + " " + params;
    }
}
