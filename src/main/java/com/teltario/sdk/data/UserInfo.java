/*
 * Holds a user profile as Gson maps it from JSON and carries part of it across Android Parcels.
 * getIdStatus hides the id status when no id card is set. The nested ZhiyueMember holds only an id
 * and a level.
 */
package com.teltario.sdk.data;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

public class UserInfo implements Parcelable {

    /**
     * nickname, score, mobile and coin have no annotation, so Gson maps them by their field names.
     */
    private String nickname;
    private int score;
    @SerializedName("username")
    private String userName;
    @SerializedName("icon")
    private String userIcon;
    @SerializedName("id_card")
    private String idCard;
    private String mobile;
    @SerializedName("real_name")
    private String realName;
    @SerializedName("set_password")
    private boolean setPassword;
    @SerializedName("id_status")
    private String idStatus;
    private int coin;
    @SerializedName("level_num")
    private int teltarioLevelNum;
    /**
     * The two level numbers come from "level_num" and "wealth_level_num"; a missing key leaves 0.
     */
    @SerializedName("wealth_level_num")
    private int wealthLevelNum;
    @SerializedName("zhiyue_member")
    private ZhiyueMember zhiyueMember;

    /**
     * Must mirror writeToParcel field by field. teltarioLevelNum, wealthLevelNum and zhiyueMember are
     * not parceled, so they come back as 0, 0 and null.
     */
    protected UserInfo(Parcel in) {
        userName = in.readString();
        userIcon = in.readString();
        nickname = in.readString();
        idCard = in.readString();
        idStatus = in.readString();
        realName = in.readString();
        mobile = in.readString();
        // The boolean comes back from the single byte writeToParcel writes; any nonzero byte reads
        // as true.
        setPassword = in.readByte() != 0;
        coin = in.readInt();
        score = in.readInt();
    }

    public static final Creator<UserInfo> CREATOR = new Creator<UserInfo>() {
        @Override
        public UserInfo createFromParcel(Parcel in) {
            return new UserInfo(in);
        }

        @Override
        public UserInfo[] newArray(int size) {
            return new UserInfo[size];
        }
    };

    public int getCoin() {
        return coin;
    }

    public String getIdCard() {
        return idCard;
    }

    /**
     * Returns "" when idCard is null or empty, whatever idStatus holds. Example: idCard "" with
     * idStatus "1" returns "", while idCard "X" with idStatus "1" returns "1".
     */
    public String getIdStatus() {
        if (TextUtils.isEmpty(idCard)) {
            return "";
        }
        return idStatus;
    }

    public String getMobile() {
        return mobile;
    }

    public String getNickname() {
        return nickname;
    }

    public String getRealName() {
        return realName;
    }

    public int getScore() {
        return score;
    }

    public String getUserIcon() {
        return userIcon;
    }

    public String getUserName() {
        return userName;
    }

    public int getWealthLevelNum() {
        return wealthLevelNum;
    }

    public int getTeltarioLevelNum() {
        return teltarioLevelNum;
    }

    public ZhiyueMember getZhiyueMember() {
        return zhiyueMember;
    }

    public boolean isSetPassword() {
        return setPassword;
    }

    public void setCoin(int coin) {
        this.coin = coin;
    }

    public void setIdCard(String idCard) {
        this.idCard = idCard;
    }

    public void setIdStatus(String idStatus) {
        this.idStatus = idStatus;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setRealName(String realName) {
        this.realName = realName;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public void setSetPassword(boolean setPassword) {
        this.setPassword = setPassword;
    }

    public void setUserIcon(String userIcon) {
        this.userIcon = userIcon;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setWealthLevelNum(int wealthLevelNum) {
        this.wealthLevelNum = wealthLevelNum;
    }

    public void setTeltarioLevelNum(int teltarioLevelNum) {
        this.teltarioLevelNum = teltarioLevelNum;
    }

    public void setZhiyueMember(ZhiyueMember zhiyueMember) {
        this.zhiyueMember = zhiyueMember;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes seven strings, one byte and two ints in the exact order the parcel constructor
        // reads them; a new field must be added at the same point on both sides.
        dest.writeString(userName);
        dest.writeString(userIcon);
        dest.writeString(nickname);
        dest.writeString(idCard);
        dest.writeString(idStatus);
        dest.writeString(realName);
        dest.writeString(mobile);
        dest.writeByte((byte) (setPassword ? 1 : 0));
        dest.writeInt(coin);
        dest.writeInt(score);
    }

    /**
     * A plain Gson-bound holder, not Parcelable: id comes from "_id", level maps by field name.
     */
    public static class ZhiyueMember {

        @SerializedName("_id")
        private String id;
        private int level;

        public String getId() {
            return id;
        }

        public int getLevel() {
            return level;
        }

        public void setId(String id) {
            this.id = id;
        }

        public void setLevel(int level) {
            this.level = level;
        }
    }
}
