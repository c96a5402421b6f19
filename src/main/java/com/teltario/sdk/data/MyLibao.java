/*
 * Gson-mapped record of one item: its code, id, name and exchange content, the game's name and
 * icon, and a sub-user note string. Several field names differ from their JSON keys, and there is
 * no logic beyond get/set.
 */
package com.teltario.sdk.data;

import com.google.gson.annotations.SerializedName;

public class MyLibao {
    @SerializedName("exchange_content")
    private String exchangeContent;

    @SerializedName("game_icon")
    private String gameIcon;

    @SerializedName("game_name")
    private String gameName;

    /**
     * libaoCode is read from the key code and libaoName from the key name. The annotation carries
     * the key, so renaming either field leaves the JSON mapping unchanged.
     */
    @SerializedName("code")
    private String libaoCode;

    @SerializedName("libao_id")
    private String libaoId;

    @SerializedName("name")
    private String libaoName;

    /**
     * Free-form note string that may be null.
     */
    @SerializedName("sub_user_note")
    private String subUserNote;

    public String getExchangeContent() {
        return exchangeContent;
    }

    public String getGameIcon() {
        return gameIcon;
    }

    public String getGameName() {
        return gameName;
    }

    public String getLibaoCode() {
        return libaoCode;
    }

    public String getLibaoId() {
        return libaoId;
    }

    public String getLibaoName() {
        return libaoName;
    }

    public String getSubUserNote() {
        return subUserNote;
    }

    public void setExchangeContent(String exchangeContent) {
        this.exchangeContent = exchangeContent;
    }

    public void setGameIcon(String gameIcon) {
        this.gameIcon = gameIcon;
    }

    public void setGameName(String gameName) {
        this.gameName = gameName;
    }

    public void setLibaoCode(String libaoCode) {
        this.libaoCode = libaoCode;
    }

    public void setLibaoId(String libaoId) {
        this.libaoId = libaoId;
    }

    public void setLibaoName(String libaoName) {
        this.libaoName = libaoName;
    }

    public void setSubUserNote(String subUserNote) {
        this.subUserNote = subUserNote;
    }
}
