package com.teltario.sdk.data;

/**
 * Server clock from "util/time". current is in epoch seconds.
 */
public class Time {
    private long current;

    public long getCurrent() {
        return current;
    }
}
