/*
 * Account record filled from JSON by Gson, using either field names or @SerializedName keys, with
 * getters and setters over the same fields. Identity rests on account alone: equals and hashCode
 * both read only that field. Two records with the same account therefore match in sets and maps,
 * even when token, expiry or any other data differ.
 */
package com.teltario.sdk.data;

import com.google.gson.annotations.SerializedName;

public class AccountInfo {
    private String account;
    @SerializedName("game_id")
    private String gameId;
    private String nickname;
    private long expire;
    private String gameName;
    private String gameNameIgnoreBox;
    private String icon;
    /**
     * Maps the JSON key "getMobile" onto this flag; the getter keeps that name too, getMobile.
     */
    @SerializedName("getMobile")
    private boolean isMobile;
    private String phone;
    private String token;
    @SerializedName("last_login_time")
    private long lastLoginTime;

    /**
     * Starts at -1 and stays there unless a setter or a JSON value replaces it, because Gson keeps
     * field initializers when it can use the implicit no-arg constructor.
     */
    private int zhiyueLevelMember = -1;

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        // Exact class comparison means an instance of a subclass never equals an AccountInfo, even
        // with the same account.
        if (getClass() != obj.getClass()) {
            return false;
        }
        AccountInfo accountInfo = (AccountInfo) obj;
        // account is dereferenced here and in hashCode, so it must be set before either is called.
        return this.account.equals(accountInfo.account);
    }

    public String getAccount() {
        return account;
    }

    public long getExpire() {
        return expire;
    }

    public String getGameId() {
        return gameId;
    }

    public String getGameName() {
        return gameName;
    }

    public String getGameNameIgnoreBox() {
        return gameNameIgnoreBox;
    }

    public String getIcon() {
        return icon;
    }

    public long getLastLoginTime() {
        return lastLoginTime;
    }

    public boolean getMobile() {
        return isMobile;
    }

    public String getNickname() {
        return nickname;
    }

    public String getPhone() {
        return phone;
    }

    public String getToken() {
        return token;
    }

    public int getZhiyueLevelMember() {
        return zhiyueLevelMember;
    }

    @Override
    public int hashCode() {
        return account.hashCode();
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public void setExpire(long expire) {
        this.expire = expire;
    }

    public void setGameId(String gameId) {
        this.gameId = gameId;
    }

    public void setGameName(String gameName) {
        this.gameName = gameName;
    }

    /**
     * Keeps the previous value when given null or text containing the fixed marker string; Gson
     * writes the field directly and does not pass through this filter.
     */
    public void setGameNameIgnoreBox(String gameNameIgnoreBox) {
        if (gameNameIgnoreBox == null) {
            return;
        }

        if (gameNameIgnoreBox.contains("示例应用")) {
            return;
        }
        this.gameNameIgnoreBox = gameNameIgnoreBox;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setLastLoginTime(long lastLoginTime) {
        this.lastLoginTime = lastLoginTime;
    }

    public void setMobile(boolean mobile) {
        isMobile = mobile;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setZhiyueLevelMember(int zhiyueLevelMember) {
        this.zhiyueLevelMember = zhiyueLevelMember;
    }
}
