/*
 * Holds the sub-user startup settings that Gson reads from JSON, including the last sub-user used,
 * and carries them across Android Parcels. Fields are written and read in one fixed order: status,
 * auto-login flag, then the nested SubUserInfo.
 */
package com.teltario.sdk.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class SubUserSettings implements Parcelable {

    @SerializedName("startup_status")
    private String startupStatus;
    @SerializedName("cancel_auto_login")
    private boolean cancelAutoLogin;
    @SerializedName("last_sub_user")
    private SubUserInfo lastSubUser;

    protected SubUserSettings(Parcel in) {
        startupStatus = in.readString();
        // The boolean travels as one byte; any nonzero byte reads back as true.
        cancelAutoLogin = in.readByte() != 0;
        // Unpacks the nested SubUserInfo through its CREATOR, found with this class loader; a null
        // written by writeParcelable reads back as null.
        lastSubUser = in.readParcelable(SubUserInfo.class.getClassLoader());
    }

    public static final Creator<SubUserSettings> CREATOR = new Creator<SubUserSettings>() {
        @Override
        public SubUserSettings createFromParcel(Parcel in) {
            return new SubUserSettings(in);
        }

        @Override
        public SubUserSettings[] newArray(int size) {
            return new SubUserSettings[size];
        }
    };

    public SubUserInfo getLastSubUser() {
        return lastSubUser;
    }

    public String getStartupStatus() {
        return startupStatus;
    }

    public boolean isCancelAutoLogin() {
        return cancelAutoLogin;
    }

    public void setCancelAutoLogin(boolean cancelAutoLogin) {
        this.cancelAutoLogin = cancelAutoLogin;
    }

    public void setLastSubUser(SubUserInfo lastSubUser) {
        this.lastSubUser = lastSubUser;
    }

    public void setStartupStatus(String startupStatus) {
        this.startupStatus = startupStatus;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(startupStatus);
        dest.writeByte((byte) (cancelAutoLogin ? 1 : 0));
        // Writes the nested object with its class name, which is what readParcelable needs on the
        // read side.
        dest.writeParcelable(lastSubUser, flags);
    }
}
