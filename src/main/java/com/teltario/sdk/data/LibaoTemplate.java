package com.teltario.sdk.data;

/**
 * How the gift packs of a game are redeemed. Only the text is read.
 */
public class LibaoTemplate {
    private String content;

    public String getContent() {
        return content;
    }
}
