/*
 * Holds one order inside a rebate record's show_order_list, as Gson maps it from JSON.
 */
package com.teltario.sdk.data;

import com.google.gson.annotations.SerializedName;

public class RebateServerOrder {

    /**
     * Filled from "cp_amount" as a float, so fractional amounts are kept.
     */
    @SerializedName("cp_amount")
    private float amount;
    @SerializedName("show_time")
    private String showTime;
    /**
     * Filled from "create_time" as a long; showTime holds a separate text form of the time.
     */
    @SerializedName("create_time")
    private long time;

    public float getAmount() {
        return amount;
    }

    public String getShowTime() {
        return showTime;
    }

    public long getTime() {
        return time;
    }

    public void setAmount(float amount) {
        this.amount = amount;
    }

    public void setShowTime(String showTime) {
        this.showTime = showTime;
    }

    public void setTime(long time) {
        this.time = time;
    }
}
