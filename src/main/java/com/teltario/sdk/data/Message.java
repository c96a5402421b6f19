package com.teltario.sdk.data;

import com.google.gson.annotations.SerializedName;

/**
 * One message of the message list. Extends Link, so a tap routes through the href_* fields.
 * status is "read" or "not_read"; time is in seconds.
 */
public class Message extends Link {
    @SerializedName("button_content")
    private String buttonContent;
    private String content;
    private String icon;
    @SerializedName("_id")
    private String id;
    private String name;
    private String status;
    private long time;

    public String getButtonContent() {
        return buttonContent;
    }

    public String getContent() {
        return content;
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

    public void setStatus(String status) {
        this.status = status;
    }
}
