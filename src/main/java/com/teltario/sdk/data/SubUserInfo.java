/*
 * Holds one sub-user's id, name, status and metadata as Gson maps them from JSON, and carries them
 * across Android Parcels. The parcel constructor reads the four strings and the optional operate
 * time in the same order writeToParcel writes them.
 */
package com.teltario.sdk.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class SubUserInfo implements Parcelable {

    @SerializedName("sub_user_id")
    private String subId;
    @SerializedName("name")
    private String subName;
    @SerializedName("status")
    private String status;

    @SerializedName("metadata")
    private String meta;
    /**
     * Boxed Long so it can be null when unset; it has no annotation, so Gson maps it by field
     * name.
     */
    private Long operateTime;

    public SubUserInfo(String subId, String subName, String status, String meta) {
        this.subId = subId;
        this.subName = subName;
        this.status = status;
        this.meta = meta;
    }

    public String getMeta() {
        return meta;
    }

    public Long getOperateTime() {
        return operateTime;
    }

    public String getStatus() {
        return status;
    }


    public String getSubId() {
        return subId;
    }

    public String getSubName() {
        return subName;
    }

    public void setMeta(String meta) {
        this.meta = meta;
    }

    public void setOperateTime(Long operateTime) {
        this.operateTime = operateTime;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setSubId(String subId) {
        this.subId = subId;
    }

    public void setSubName(String subName) {
        this.subName = subName;
    }

    @Override
    public String toString() {
        // Joins the four strings with no separator and leaves out operateTime; a null field shows
        // as the text null.
        return subId + subName + status + meta;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(subId);
        dest.writeString(subName);
        dest.writeString(status);
        dest.writeString(meta);
        // Parcel has no null long, so a presence byte comes first: 0 means null, 1 means a long
        // follows.
        if (operateTime == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeLong(operateTime);
        }
    }

    /**
     * Must read in writeToParcel's order: four strings, then the presence byte, then the long only
     * when the byte is not 0.
     */
    protected SubUserInfo(Parcel in) {
        subId = in.readString();
        subName = in.readString();
        status = in.readString();
        meta = in.readString();
        if (in.readByte() == 0) {
            operateTime = null;
        } else {
            operateTime = in.readLong();
        }
    }

    public static final Creator<SubUserInfo> CREATOR = new Creator<SubUserInfo>() {
        @Override
        public SubUserInfo createFromParcel(Parcel in) {
            return new SubUserInfo(in);
        }

        @Override
        public SubUserInfo[] newArray(int size) {
            return new SubUserInfo[size];
        }
    };
}
