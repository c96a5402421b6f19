package com.teltario.sdk.data;

import com.google.gson.annotations.SerializedName;

/**
 * Login notice of a game. Extends Link, so its button routes through the href_* fields.
 */
public class LoginNoticeInfo extends Link {
    @SerializedName("button_content")
    private String buttonContent;
    private String content;
    /**
     * An emergency notice is shown as a dialog before the login view.
     */
    private boolean emergency;

    public String getButtonContent() {
        return buttonContent;
    }

    public String getContent() {
        return content;
    }

    public boolean isEmergency() {
        return emergency;
    }
}
