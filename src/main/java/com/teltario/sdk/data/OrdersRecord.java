/*
 * Gson-mapped record of one order. It holds game details, the server name, payment name and type,
 * a status, a creation time, a sub-user count and several money figures. The amounts are floats,
 * so each JSON number becomes the nearest binary float; for example, 0.1 is not stored exactly,
 * and sums of such values can drift in the last digits. A missing numeric key leaves 0 and a
 * missing string key leaves null.
 */
package com.teltario.sdk.data;

import com.google.gson.annotations.SerializedName;

public class OrdersRecord {
    /**
     * amount is read from platform_amount, so the getter name and the JSON key differ.
     */
    @SerializedName("platform_amount")
    private float amount;

    /**
     * createTime is a long copied as it comes. No unit conversion happens in this class.
     */
    @SerializedName("create_time")
    private long createTime;

    /**
     * discountCoin, discountMoney, discountScore and orderDiscount are independent floats. Nothing
     * here checks that they add up to any total or to realPay.
     */
    @SerializedName("discount_coin")
    private float discountCoin;

    @SerializedName("discount_money")
    private float discountMoney;

    @SerializedName("discount_score")
    private float discountScore;

    @SerializedName("game_icon")
    private String gameIcon;

    @SerializedName("game_id")
    private String gameId;

    @SerializedName("game_name")
    private String gameName;

    @SerializedName("order_discount")
    private float orderDiscount;

    @SerializedName("order_id")
    private String orderId;

    @SerializedName("pay_name")
    private String payName;

    @SerializedName("pay_type")
    private String payType;

    /**
     * realPay is read from real_pay and kept apart from amount. No relation between the two is
     * computed here.
     */
    @SerializedName("real_pay")
    private float realPay;

    @SerializedName("server_name")
    private String serverName;

    /**
     * A raw string with no set of allowed values defined in this class.
     */
    private String status;

    /**
     * Read as an int from sub_user_number, and 0 when absent.
     */
    @SerializedName("sub_user_number")
    private int subUserNumber;

    public float getAmount() {
        return amount;
    }

    public long getCreateTime() {
        return createTime;
    }

    public float getDiscountCoin() {
        return discountCoin;
    }

    public float getDiscountMoney() {
        return discountMoney;
    }

    public float getDiscountScore() {
        return discountScore;
    }

    public String getGameIcon() {
        return gameIcon;
    }

    public String getGameId() {
        return gameId;
    }

    public String getGameName() {
        return gameName;
    }

    public float getOrderDiscount() {
        return orderDiscount;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getPayName() {
        return payName;
    }

    public String getPayType() {
        return payType;
    }

    public float getRealPay() {
        return realPay;
    }

    public String getServerName() {
        return serverName;
    }

    public String getStatus() {
        return status;
    }

    public int getSubUserNumber() {
        return subUserNumber;
    }

    public void setAmount(float amount) {
        this.amount = amount;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public void setDiscountCoin(float discountCoin) {
        this.discountCoin = discountCoin;
    }

    public void setDiscountMoney(float discountMoney) {
        this.discountMoney = discountMoney;
    }

    public void setDiscountScore(float discountScore) {
        this.discountScore = discountScore;
    }

    public void setGameIcon(String gameIcon) {
        this.gameIcon = gameIcon;
    }

    public void setGameId(String gameId) {
        this.gameId = gameId;
    }

    public void setGameName(String gameName) {
        this.gameName = gameName;
    }

    public void setOrderDiscount(float orderDiscount) {
        this.orderDiscount = orderDiscount;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public void setPayName(String payName) {
        this.payName = payName;
    }

    public void setPayType(String payType) {
        this.payType = payType;
    }

    public void setRealPay(float realPay) {
        this.realPay = realPay;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setSubUserNumber(int subUserNumber) {
        this.subUserNumber = subUserNumber;
    }
}
