/*
 * Holds an event name and a long timestamp, set only by the constructor and exposed through no
 * accessor.
 */
package com.teltario.sdk.data;

public class EventInfo {
    private String event;
    private long ts;

    public EventInfo(String event, long ts) {
        this.event = event;
        this.ts = ts;
    }
}
