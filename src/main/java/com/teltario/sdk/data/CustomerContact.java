package com.teltario.sdk.data;

/**
 * One customer service contact. Extends Link: href_type/href_link say how to reach it (e.g. "qq").
 */
public class CustomerContact extends Link {
    private String content;
    private String name;

    public String getContent() {
        return content;
    }

    public String getName() {
        return name;
    }
}
