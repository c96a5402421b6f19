/*
 * Gson-mapped pair of floats from min_recharge and pay_count. Both stay 0 when their keys are
 * missing, and nothing here compares them.
 */
package com.teltario.sdk.data;

import com.google.gson.annotations.SerializedName;

public class RebatePayCount {
    @SerializedName("min_recharge")
    private float minRecharge;

    @SerializedName("pay_count")
    private float payCount;

    public float getMinRecharge() {
        return minRecharge;
    }

    public float getPayCount() {
        return payCount;
    }

    public void setMinRecharge(float minRecharge) {
        this.minRecharge = minRecharge;
    }

    public void setPayCount(float payCount) {
        this.payCount = payCount;
    }
}
