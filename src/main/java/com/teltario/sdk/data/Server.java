package com.teltario.sdk.data;

/**
 * One game server in the opening schedule. time is the opening time in milliseconds.
 */
public class Server {
    private String name;
    private long time;

    public String getName() {
        return name;
    }

    public long getTime() {
        return time;
    }
}
