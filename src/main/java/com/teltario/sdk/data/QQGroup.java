/*
 * Holds a group string and a key string. A factory parses them from JSON and falls back to two
 * empty strings when parsing throws.
 */
package com.teltario.sdk.data;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.teltario.sdk.helper.Reporter;

public class QQGroup {
    @SerializedName("qq_group")
    private String qqGroup;

    @SerializedName("qq_key")
    private String qqKey;

    public QQGroup(String qqGroup, String qqKey) {
        this.qqGroup = qqGroup;
        this.qqKey = qqKey;
    }

    /**
     * Gson maps qq_group and qq_key. Any exception goes to Reporter and the fallback instance is
     * returned instead of rethrowing. Gson returns null rather than throwing for null or empty
     * input, so callers can still receive null.
     */
    public static QQGroup toQQGroupEntity(String qqJson) {
        try {
            return new Gson().fromJson(qqJson, QQGroup.class);
        } catch (Exception e) {
            Reporter.reportException(e);
        }
        return new QQGroup("", "");
    }

    public String getQqGroup() {
        return qqGroup;
    }

    public String getQqKey() {
        return qqKey;
    }

    public void setQqGroup(String qqGroup) {
        this.qqGroup = qqGroup;
    }

    public void setQqKey(String qqKey) {
        this.qqKey = qqKey;
    }
}
