/*
 * Holds one rebate record as Gson maps it from JSON, with its list of per-server orders and its
 * nested rebate config. Apart from getRebateUserInfo, which builds a display label, every member
 * only gets or sets a field.
 */
package com.teltario.sdk.data;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class RebateRecord {

    @SerializedName("_id")
    private String id;
    @SerializedName("role_id")
    private String roleId;
    private String feedback;
    /**
     * Filled from the JSON key "show_order" even though the field name speaks of a pay time; the
     * value is kept as raw text and not parsed.
     */
    @SerializedName("show_order")
    private String payTimeString;
    @SerializedName("status")
    private String status;
    @SerializedName("remark")
    private String remark;
    @SerializedName("sub_user_id")
    private String subUserId;
    @SerializedName("sub_user_note")
    private String subUserNote;
    @SerializedName("pay_count")
    private String payCount;
    @SerializedName("server_name")
    private String serverName;
    /**
     * Each entry holds one order's amount, show time and create time; if the key is absent from
     * the JSON, Gson leaves this null.
     */
    @SerializedName("show_order_list")
    private List<RebateServerOrder> rebateServerOrderList;
    @SerializedName("role_name")
    private String roleName;
    /**
     * Taken from "create_time" as a long; a missing key leaves it 0.
     */
    @SerializedName("create_time")
    private long time;
    @SerializedName("rebate_conf")
    private RebateConfig rebateConfig;
    /**
     * Begin and end of the order window come from separate JSON keys as longs; this class does not
     * check that begin is before end.
     */
    @SerializedName("show_order_begin_time")
    private long orderBeginTime;
    @SerializedName("show_order_end_time")
    private long orderEndTime;

    public String getFeedback() {
        return feedback;
    }

    public String getId() {
        return id;
    }

    public long getOrderBeginTime() {
        return orderBeginTime;
    }

    public long getOrderEndTime() {
        return orderEndTime;
    }

    public String getPayCount() {
        return payCount;
    }

    public String getPayTimeString() {
        return payTimeString;
    }

    public RebateConfig getRebateConfig() {
        return rebateConfig;
    }

    public List<RebateServerOrder> getRebateServerOrderList() {
        return rebateServerOrderList;
    }

    /**
     * Joins note, server and role with "-". An empty or null server or role name falls back to its
     * fixed Chinese placeholder literal; the sub-user note gets no fallback and is concatenated as
     * is, so a null note appears as the text null. Example: note "A", server "", role "R" gives
     * "A-默认区服-R".
     */
    public String getRebateUserInfo() {
        String newUserNote = subUserNote;
        String newServerName = TextUtils.isEmpty(serverName) ? "默认区服" : serverName;
        String newRoleName = TextUtils.isEmpty(roleName) ? "默认角色" : roleName;
        return newUserNote + "-" + newServerName + "-" + newRoleName;
    }

    public String getRemark() {
        return remark;
    }

    public String getRoleId() {
        return roleId;
    }

    public String getRoleName() {
        return roleName;
    }

    public String getServerName() {
        return serverName;
    }

    public String getStatus() {
        return status;
    }

    public String getSubUserId() {
        return subUserId;
    }

    public String getSubUserNote() {
        return subUserNote;
    }

    public long getTime() {
        return time;
    }

    public void setFeedback(String feedback) {
        this.feedback = feedback;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setOrderBeginTime(long orderBeginTime) {
        this.orderBeginTime = orderBeginTime;
    }

    public void setOrderEndTime(long orderEndTime) {
        this.orderEndTime = orderEndTime;
    }

    public void setPayCount(String payCount) {
        this.payCount = payCount;
    }

    public void setPayTimeString(String payTimeString) {
        this.payTimeString = payTimeString;
    }

    public void setRebateConfig(RebateConfig rebateConfig) {
        this.rebateConfig = rebateConfig;
    }

    public void setRebateServerOrderList(List<RebateServerOrder> rebateServerOrderList) {
        this.rebateServerOrderList = rebateServerOrderList;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setSubUserId(String subUserId) {
        this.subUserId = subUserId;
    }

    public void setSubUserNote(String subUserNote) {
        this.subUserNote = subUserNote;
    }

    public void setTime(long time) {
        this.time = time;
    }
}
