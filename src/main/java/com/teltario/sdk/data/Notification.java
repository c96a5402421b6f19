package com.teltario.sdk.data;

import com.google.gson.annotations.SerializedName;

/**
 * One notification. Extends Link, so a tap routes through the href_* fields. status is "read" or
 * "not_read"; type is customer_service, event_libao or rebate; time is in seconds.
 */
public class Notification extends Link {
    private String content;
    @SerializedName("game_id")
    private String gameId;
    private String icon;
    @SerializedName("_id")
    private String id;
    private String name;
    private String status;
    private long time;
    private String type;

    public String getContent() {
        return content;
    }

    public String getGameId() {
        return gameId;
    }

    public String getIcon() {
        return icon;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getStatus() {
        return status;
    }

    public long getTime() {
        return time;
    }

    public String getType() {
        return type;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
