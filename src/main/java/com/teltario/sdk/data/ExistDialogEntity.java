/*
 * Dialog description parsed from JSON: title, content, the labels of a close and a jump button, a
 * repeat setting and a type, plus game and record ids. Extending Link puts the href fields at the
 * same level of the JSON object as these, so one flat object yields both the text and the jump
 * target.
 */
package com.teltario.sdk.data;

import com.google.gson.annotations.SerializedName;

public class ExistDialogEntity extends Link {
    @SerializedName("close_button")
    private String closeButton;
    private String content;
    @SerializedName("game_id")
    private String gameId;
    /**
     * The record id arrives under the key "_id".
     */
    @SerializedName("_id")
    private String id;
    @SerializedName("jump_button")
    private String jumpButton;
    /**
     * Kept as a raw string; nothing here parses or checks it.
     */
    private String repeat;
    private String title;
    private String type;

    public String getCloseButton() {
        return closeButton;
    }

    public String getContent() {
        return content;
    }

    public String getGameId() {
        return gameId;
    }

    public String getId() {
        return id;
    }

    public String getJumpButton() {
        return jumpButton;
    }

    public String getRepeat() {
        return repeat;
    }

    public String getTitle() {
        return title;
    }

    public String getType() {
        return type;
    }

    public void setCloseButton(String closeButton) {
        this.closeButton = closeButton;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setGameId(String gameId) {
        this.gameId = gameId;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setJumpButton(String jumpButton) {
        this.jumpButton = jumpButton;
    }

    public void setRepeat(String repeat) {
        this.repeat = repeat;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setType(String type) {
        this.type = type;
    }
}
