package com.teltario.sdk.data;

import com.google.gson.annotations.SerializedName;

/**
 * One article card. classify is a code mapped to a display name; time is in seconds.
 */
public class Article {
    private String classify;
    private String desc;
    @SerializedName("_id")
    private String id;
    private String thumbnail;
    private long time;
    private String title;

    public String getClassify() {
        return classify;
    }

    public String getDesc() {
        return desc;
    }

    public String getId() {
        return id;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public long getTime() {
        return time;
    }

    public String getTitle() {
        return title;
    }
}
