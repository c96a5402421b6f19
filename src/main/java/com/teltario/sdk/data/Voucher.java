/*
 * Holds one voucher as Gson maps it from JSON, covering money amounts, validity times and counts,
 * and carries 13 of its fields across Android Parcels. The parcel constructor and writeToParcel
 * share one field order.
 */
package com.teltario.sdk.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class Voucher implements Parcelable {

    private String range;
    private String status;
    private String type;
    /**
     * Gson reads this from "voucher_name" or from the alternate "name", so both JSON shapes fill
     * the same field; when writing, Gson uses "voucher_name".
     */
    @SerializedName(value = "voucher_name", alternate = "name")
    private String name;
    @SerializedName("effective_day")
    private String effectiveDay;
    @SerializedName("effective_type")
    private String effectiveType;
    /**
     * Accepts "sub_user_name" or "sub_user_note", so a sub-user name and a sub-user note land in
     * the same field.
     */
    @SerializedName(value = "sub_user_name", alternate = "sub_user_note")
    private String subUserName;

    @SerializedName("_id")
    private String id;
    @SerializedName("can_use_count")
    private int canUseCount;
    @SerializedName("discount_money")
    private float discountMoney;
    /**
     * effectiveTime, expiryTime, invalidTime and endTime are longs from separate JSON keys; this
     * class does not compare them with each other.
     */
    @SerializedName("effective_time")
    private long effectiveTime;
    @SerializedName("voucher_id")
    private String voucherId;
    @SerializedName("expiry_time")
    private long expiryTime;
    /**
     * canUse is a JSON boolean, while canUseCount is a separate int count; nothing here keeps the
     * two in step.
     */
    @SerializedName("can_use")
    private boolean canUse;
    @SerializedName("total_login_day")
    private int totalLoginDay;
    @SerializedName("recharge_money")
    private float rechargeMoney;
    @SerializedName("usage_money")
    private float usageMoney;
    @SerializedName("invalid_time")
    private long invalidTime;
    @SerializedName("user_count")
    private int userCount;
    @SerializedName("voucher_count")
    private int voucherCount;
    @SerializedName("current_amount")
    private float currentAmount;
    @SerializedName("total_amount")
    private float totalAmount;
    @SerializedName("end_time")
    private long endTime;

    /**
     * Has no annotation, so Gson maps it by field name. It is not parceled, so a copy rebuilt from
     * a Parcel has false here.
     */
    private boolean markTime;

    /**
     * Reads exactly the 13 fields writeToParcel writes, in the same order. The other 11
     * (effectiveDay, effectiveType, totalLoginDay, rechargeMoney, invalidTime, userCount,
     * voucherCount, currentAmount, totalAmount, endTime, markTime) come back as null, 0 or false
     * after a round trip.
     */
    protected Voucher(Parcel in) {
        id = in.readString();
        name = in.readString();
        discountMoney = in.readFloat();
        usageMoney = in.readFloat();
        effectiveTime = in.readLong();
        expiryTime = in.readLong();
        status = in.readString();
        range = in.readString();
        // canUse comes back from one byte; any nonzero byte reads as true.
        canUse = in.readByte() != 0;
        type = in.readString();
        canUseCount = in.readInt();
        subUserName = in.readString();
        voucherId = in.readString();
    }

    public static final Creator<Voucher> CREATOR = new Creator<Voucher>() {
        @Override
        public Voucher createFromParcel(Parcel in) {
            return new Voucher(in);
        }

        @Override
        public Voucher[] newArray(int size) {
            return new Voucher[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    public int getCanUseCount() {
        return canUseCount;
    }

    public float getCurrentAmount() {
        return currentAmount;
    }

    public float getDiscountMoney() {
        return discountMoney;
    }

    public String getEffectiveDay() {
        return effectiveDay;
    }

    public long getEffectiveTime() {
        return effectiveTime;
    }

    public String getEffectiveType() {
        return effectiveType;
    }

    public long getEndTime() {
        return endTime;
    }

    public long getExpiryTime() {
        return expiryTime;
    }

    public String getId() {
        return id;
    }

    public long getInvalidTime() {
        return invalidTime;
    }

    public String getName() {
        return name;
    }

    public String getRange() {
        return range;
    }

    public float getRechargeMoney() {
        return rechargeMoney;
    }

    public String getStatus() {
        return status;
    }

    public String getSubUserName() {
        return subUserName;
    }

    public float getTotalAmount() {
        return totalAmount;
    }

    public int getTotalLoginDay() {
        return totalLoginDay;
    }

    public String getType() {
        return type;
    }

    public float getUsageMoney() {
        return usageMoney;
    }

    public int getUserCount() {
        return userCount;
    }

    public int getVoucherCount() {
        return voucherCount;
    }

    public String getVoucherId() {
        return voucherId;
    }

    public boolean isCanUse() {
        return canUse;
    }

    public boolean isMarkTime() {
        return markTime;
    }

    public void setCanUse(boolean canUse) {
        this.canUse = canUse;
    }

    public void setCanUseCount(int canUseCount) {
        this.canUseCount = canUseCount;
    }

    public void setCurrentAmount(float currentAmount) {
        this.currentAmount = currentAmount;
    }

    public void setDiscountMoney(float discountMoney) {
        this.discountMoney = discountMoney;
    }

    public void setEffectiveDay(String effectiveDay) {
        this.effectiveDay = effectiveDay;
    }

    public void setEffectiveTime(int effectiveTime) {
        this.effectiveTime = effectiveTime;
    }

    public void setEffectiveType(String effectiveType) {
        this.effectiveType = effectiveType;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public void setExpiryTime(int expiryTime) {
        this.expiryTime = expiryTime;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setInvalidTime(long invalidTime) {
        this.invalidTime = invalidTime;
    }

    public void setMarkTime(boolean markTime) {
        this.markTime = markTime;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setRange(String range) {
        this.range = range;
    }

    public void setRechargeMoney(float rechargeMoney) {
        this.rechargeMoney = rechargeMoney;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setSubUserName(String subUserName) {
        this.subUserName = subUserName;
    }

    public void setTotalAmount(float totalAmount) {
        this.totalAmount = totalAmount;
    }

    public void setTotalLoginDay(int totalLoginDay) {
        this.totalLoginDay = totalLoginDay;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setUsageMoney(float usageMoney) {
        this.usageMoney = usageMoney;
    }

    public void setUserCount(int userCount) {
        this.userCount = userCount;
    }

    public void setVoucherCount(int voucherCount) {
        this.voucherCount = voucherCount;
    }

    public void setVoucherId(String voucherId) {
        this.voucherId = voucherId;
    }

    /**
     * Order: id, name, two floats, two longs, status, range, the canUse byte, type, the count int,
     * subUserName, voucherId. Any change here must be mirrored in the parcel constructor, or every
     * later read shifts.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeFloat(discountMoney);
        dest.writeFloat(usageMoney);
        dest.writeLong(effectiveTime);
        dest.writeLong(expiryTime);
        dest.writeString(status);
        dest.writeString(range);
        dest.writeByte((byte) (canUse ? 1 : 0));
        dest.writeString(type);
        dest.writeInt(canUseCount);
        dest.writeString(subUserName);
        dest.writeString(voucherId);
    }
}
