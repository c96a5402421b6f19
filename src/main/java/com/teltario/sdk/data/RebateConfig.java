/*
 * Holds a rebate configuration parsed by Gson and passes it between Android components as a
 * Parcelable. writeToParcel and the Parcel constructor must handle the same ten fields in the same
 * order. stripHtmlContent is in neither, so it is null after unparceling. getPayMinuteTime and
 * getPayTime build a display range from timeType and the begin and end times through
 * DateFormatter.
 */
package com.teltario.sdk.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.teltario.sdk.helper.DateFormatter;

public class RebateConfig implements Parcelable {
    @SerializedName("act_name")
    private String name;

    @SerializedName("begin_time")
    private long beginTime;

    private String content;

    private String desc;

    @SerializedName("end_time")
    private long endTime;

    @SerializedName("_id")
    private String id;

    @SerializedName("min_recharge")
    private int minRecharge;

    private String status;

    @SerializedName("act_time_type")
    private String timeType;

    @SerializedName("act_type")
    private String type;

    /**
     * Has no SerializedName and is not parceled, so it is filled only through setStripHtmlContent.
     */
    private String stripHtmlContent;

    /**
     * Reads in exactly the order writeToParcel writes: id, name, type, content, beginTime,
     * endTime, desc, timeType, status, minRecharge. Swapping two reads of the same type would
     * silently mix their values. A type mismatch would misread every field after it.
     */
    protected RebateConfig(Parcel in) {
        id = in.readString();
        name = in.readString();
        type = in.readString();
        content = in.readString();
        beginTime = in.readLong();
        endTime = in.readLong();
        desc = in.readString();
        timeType = in.readString();
        status = in.readString();
        minRecharge = in.readInt();
    }

    /**
     * Android uses this to rebuild single instances and arrays from a Parcel.
     */
    public static final Creator<RebateConfig> CREATOR = new Creator<RebateConfig>() {
        @Override
        public RebateConfig createFromParcel(Parcel in) {
            return new RebateConfig(in);
        }

        @Override
        public RebateConfig[] newArray(int size) {
            return new RebateConfig[size];
        }
    };

    public long getBeginTime() {
        return beginTime;
    }

    public String getContent() {
        return content;
    }

    public String getDesc() {
        return desc;
    }

    public long getEndTime() {
        return endTime;
    }

    public String getId() {
        return id;
    }

    public int getMinRecharge() {
        return minRecharge;
    }

    public String getName() {
        return name;
    }

    /**
     * "persistent" formats only the begin time and then a fixed open-ended suffix. "limit" formats
     * both begin and end. Any other value, including "", gives "-". Times are multiplied by 1000
     * as long values, so there is no int overflow; for example, 1700 becomes 1700000 before
     * formatting. A null timeType makes the String switch throw NullPointerException.
     */
    public String getPayMinuteTime() {
        String timeStr;
        String timeType = getTimeType();
        switch (timeType) {
            case "persistent":
                timeStr = DateFormatter.formatDateTime(getBeginTime() * 1000) + " ~ 永久";
                break;
            case "limit":
                timeStr = DateFormatter.formatDateTime(getBeginTime() * 1000) + " ~ " + DateFormatter.formatDateTime(getEndTime() * 1000);
                break;
            default:
                timeStr = "-";
        }
        return timeStr;
    }

    /**
     * Same cases as getPayMinuteTime, but it uses formatDate and joins with "~" without spaces,
     * giving a date-only range.
     */
    public String getPayTime() {
        String timeStr;
        String timeType = getTimeType();
        switch (timeType) {
            case "persistent":
                timeStr = DateFormatter.formatDate(getBeginTime() * 1000) + "~永久";
                break;
            case "limit":
                timeStr = DateFormatter.formatDate(getBeginTime() * 1000) + "~" + DateFormatter.formatDate(getEndTime() * 1000);
                break;
            default:
                timeStr = "-";
        }
        return timeStr;
    }

    public String getStatus() {
        return status;
    }

    public String getStripHtmlContent() {
        return stripHtmlContent;
    }

    public String getTimeType() {
        return timeType;
    }

    public String getType() {
        return type;
    }

    public void setBeginTime(long beginTime) {
        this.beginTime = beginTime;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setMinRecharge(int minRecharge) {
        this.minRecharge = minRecharge;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setStripHtmlContent(String stripHtmlContent) {
        this.stripHtmlContent = stripHtmlContent;
    }

    public void setTimeType(String timeType) {
        this.timeType = timeType;
    }

    public void setType(String type) {
        this.type = type;
    }

    @Override
    public int describeContents() {
        // 0 means the parcel holds no special objects such as file descriptors.
        return 0;
    }

    /**
     * This order defines the layout the Parcel constructor relies on. A new field must go at the
     * same position in both methods.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(type);
        dest.writeString(content);
        dest.writeLong(beginTime);
        dest.writeLong(endTime);
        dest.writeString(desc);
        dest.writeString(timeType);
        dest.writeString(status);
        dest.writeInt(minRecharge);
    }
}
