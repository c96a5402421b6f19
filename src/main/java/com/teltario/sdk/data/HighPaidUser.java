/*
 * Title, content and button label for a prompt, with the jump target inherited from Link so the
 * href keys sit alongside these in the same JSON object.
 */
package com.teltario.sdk.data;

import com.google.gson.annotations.SerializedName;

public class HighPaidUser extends Link {
    @SerializedName("button_content")
    private String buttonContent;
    private String content;
    private String title;

    public String getButtonContent() {
        return buttonContent;
    }

    public String getContent() {
        return content;
    }

    public String getTitle() {
        return title;
    }

    public void setButtonContent(String buttonContent) {
        this.buttonContent = buttonContent;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
