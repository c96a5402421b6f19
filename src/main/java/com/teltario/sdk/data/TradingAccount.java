package com.teltario.sdk.data;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * One account on sale. The id is the sell id, from the "_id" key; time is in seconds.
 */
public class TradingAccount {
    @SerializedName("_id")
    private String id;
    private List<String> images;
    private float price;
    @SerializedName("real_pay_amount")
    private float realPayAmount;
    private long time;
    private String title;

    public String getId() {
        return id;
    }

    public List<String> getImages() {
        return images;
    }

    public float getPrice() {
        return price;
    }

    public float getRealPayAmount() {
        return realPayAmount;
    }

    public long getTime() {
        return time;
    }

    public String getTitle() {
        return title;
    }
}
