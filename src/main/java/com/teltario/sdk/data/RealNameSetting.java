/*
 * Gson-mapped settings: strings for policy, popup content, top content, the setting itself and
 * certificate_before_pay, plus a game_type string and a user_agreement flag. The only logic is
 * isWelfareGame, which reads gameType. The other strings are stored raw and never parsed here.
 */
package com.teltario.sdk.data;

import com.google.gson.annotations.SerializedName;

public class RealNameSetting {
    /**
     * Kept as a String rather than a boolean, with no conversion done here.
     */
    @SerializedName("certificate_before_pay")
    private String certificateBeforePay;

    @SerializedName("game_type")
    private String gameType;

    @SerializedName("real_name_policy")
    private String realNamePolicy;

    @SerializedName("real_name_popup_content")
    private String realNamePopupContent;

    @SerializedName("real_name_set")
    private String realNameSet;

    @SerializedName("real_name_top_content")
    private String realNameTopContent;

    @SerializedName("user_agreement")
    private boolean userAgreement;

    public String getCertificateBeforePay() {
        return certificateBeforePay;
    }

    public String getGameType() {
        return gameType;
    }

    public String getRealNamePolicy() {
        return realNamePolicy;
    }

    public String getRealNamePopupContent() {
        return realNamePopupContent;
    }

    public String getRealNameSet() {
        return realNameSet;
    }

    public String getRealNameTopContent() {
        return realNameTopContent;
    }

    public boolean isUserAgreement() {
        return userAgreement;
    }

    /**
     * True when gameType is null or exactly "welfare". equals is case-sensitive, so "Welfare" or "
     * welfare" give false. A JSON without game_type leaves the field null and gives true. Calling
     * equals on the literal avoids dereferencing a null gameType.
     */
    public boolean isWelfareGame() {
        return gameType == null || "welfare".equals(gameType);

    }

    public void setCertificateBeforePay(String certificateBeforePay) {
        this.certificateBeforePay = certificateBeforePay;
    }

    public void setGameType(String gameType) {
        this.gameType = gameType;
    }

    public void setRealNamePolicy(String realNamePolicy) {
        this.realNamePolicy = realNamePolicy;
    }

    public void setRealNamePopupContent(String realNamePopupContent) {
        this.realNamePopupContent = realNamePopupContent;
    }

    public void setRealNameSet(String realNameSet) {
        this.realNameSet = realNameSet;
    }

    public void setRealNameTopContent(String realNameTopContent) {
        this.realNameTopContent = realNameTopContent;
    }

    public void setUserAgreement(boolean userAgreement) {
        this.userAgreement = userAgreement;
    }
}
