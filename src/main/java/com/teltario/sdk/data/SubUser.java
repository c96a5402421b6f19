/*
 * Holds the sub-user list and sub-user settings that Gson reads from JSON, and carries both across
 * Android Parcels. The parcel constructor and writeToParcel must keep the same field order.
 */
package com.teltario.sdk.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class SubUser implements Parcelable {

    @SerializedName("sub_users")
    private ArrayList<SubUserInfo> subUsers;
    @SerializedName("sub_user_settings")
    private SubUserSettings subUserSettings;

    /**
     * Has no annotation, so Gson maps it by field name. It is not written to the Parcel, so a copy
     * rebuilt from a Parcel always has false here.
     */
    private boolean registerLogin;

    /**
     * Reads the list, then the settings, in the same order writeToParcel writes them; changing
     * either side alone shifts every later read.
     */
    protected SubUser(Parcel in) {
        // Builds the list with SubUserInfo.CREATOR, matching writeTypedList on the write side.
        subUsers = in.createTypedArrayList(SubUserInfo.CREATOR);
        // The class loader lets Parcel find the SubUserSettings creator when it unpacks the nested
        // object.
        subUserSettings = in.readParcelable(SubUserSettings.class.getClassLoader());
    }

    public static final Creator<SubUser> CREATOR = new Creator<SubUser>() {
        @Override
        public SubUser createFromParcel(Parcel in) {
            return new SubUser(in);
        }

        @Override
        public SubUser[] newArray(int size) {
            return new SubUser[size];
        }
    };

    public SubUserSettings getSubUserSettings() {
        return subUserSettings;
    }

    public ArrayList<SubUserInfo> getSubUsers() {
        return subUsers;
    }

    public boolean isRegisterLogin() {
        return registerLogin;
    }

    public void setRegisterLogin(boolean registerLogin) {
        this.registerLogin = registerLogin;
    }

    public void setSubUserSettings(SubUserSettings subUserSettings) {
        this.subUserSettings = subUserSettings;
    }

    public void setSubUsers(ArrayList<SubUserInfo> subUsers) {
        this.subUsers = subUsers;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(subUsers);
        dest.writeParcelable(subUserSettings, flags);
    }
}
