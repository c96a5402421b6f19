/*
 * Record parsed from JSON with codes, conditions, content, counts, event data and status, all
 * stored as received with paired getters and setters. Several fields take JSON keys that differ
 * from their names, so match server data by key rather than by field name.
 */
package com.teltario.sdk.data;

import com.google.gson.annotations.SerializedName;

public class Libao {
    /**
     * Stays a raw string; no parsing or validation happens here.
     */
    @SerializedName("audit_mode")
    private String auditMode;
    private String code;
    /**
     * Field condition reads the key "receive_condition".
     */
    @SerializedName("receive_condition")
    private String condition;
    private String content;
    /**
     * count and usableCount are separate ints, and neither is checked against the other.
     * usableCount has no annotation, so it reads the key "usableCount" exactly as written.
     */
    private int count;
    /**
     * The amount is kept as a string, so any numeric use must parse it and handle a null or
     * nonnumeric value.
     */
    @SerializedName("event_amount")
    private String eventAmount;
    @SerializedName("event_type")
    private String eventType;
    @SerializedName("exchange_content")
    private String exchangeContent;
    @SerializedName("_id")
    private String id;
    /**
     * lingMethod reads the key "get_method".
     */
    @SerializedName("get_method")
    private String lingMethod;
    private String name;
    private String note;
    /**
     * publicCode reads the key "first_code".
     */
    @SerializedName("first_code")
    private String publicCode;
    /**
     * status reads "libao_status"; type, just below, reads the plain key "type".
     */
    @SerializedName("libao_status")
    private String status;
    private String type;
    private int usableCount;

    public String getAuditMode() {
        return auditMode;
    }

    public String getCode() {
        return code;
    }

    public String getCondition() {
        return condition;
    }

    public String getContent() {
        return content;
    }

    public int getCount() {
        return count;
    }

    public String getEventAmount() {
        return eventAmount;
    }

    public String getEventType() {
        return eventType;
    }

    public String getExchangeContent() {
        return exchangeContent;
    }

    public String getId() {
        return id;
    }

    public String getLingMethod() {
        return lingMethod;
    }

    public String getName() {
        return name;
    }

    public String getNote() {
        return note;
    }

    public String getPublicCode() {
        return publicCode;
    }

    public String getStatus() {
        return status;
    }

    public String getType() {
        return type;
    }

    public int getUsableCount() {
        return usableCount;
    }

    public void setAuditMode(String auditMode) {
        this.auditMode = auditMode;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setCondition(String condition) {
        this.condition = condition;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setEventAmount(String eventAmount) {
        this.eventAmount = eventAmount;
    }

    public void setEventType(String eventType) {
        this.eventType = eventType;
    }

    public void setExchangeContent(String exchangeContent) {
        this.exchangeContent = exchangeContent;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setLingMethod(String lingMethod) {
        this.lingMethod = lingMethod;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public void setPublicCode(String publicCode) {
        this.publicCode = publicCode;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setUsableCount(int usableCount) {
        this.usableCount = usableCount;
    }
}
