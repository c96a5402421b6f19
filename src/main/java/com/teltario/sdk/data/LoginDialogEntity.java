/*
 * Gson-mapped data for a dialog: title, content, two button strings, a type, a repeat value, a
 * game id and an id. It also has whatever it inherits from Link. There is no logic, and each field
 * stays null when the JSON lacks its key.
 */
package com.teltario.sdk.data;

import com.google.gson.annotations.SerializedName;

public class LoginDialogEntity extends Link {
    @SerializedName("close_button")
    private String closeButton;

    private String content;

    @SerializedName("game_id")
    private String gameId;

    /**
     * id is read from the key _id, while the getter and setter use the plain name.
     */
    @SerializedName("_id")
    private String id;

    @SerializedName("jump_button")
    private String jumpButton;

    /**
     * repeat is kept as a raw String and is never parsed or checked here.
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
