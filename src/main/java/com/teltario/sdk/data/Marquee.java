package com.teltario.sdk.data;

import com.google.gson.annotations.SerializedName;

/**
 * Marquee shown beside the float ball. The id comes from the "_id" key, and repeat is kept as the
 * raw string that RepeatGate reads.
 */
public class Marquee {
    private String content;
    @SerializedName("_id")
    private String id;
    private String repeat;
    private String title;

    public String getContent() {
        return content;
    }

    public String getId() {
        return id;
    }

    public String getRepeat() {
        return repeat;
    }

    public String getTitle() {
        return title;
    }
}
