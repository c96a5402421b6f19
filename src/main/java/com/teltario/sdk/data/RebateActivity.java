/*
 * Gson-mapped activity holding a nested RebateConfig, a status string and a type read from
 * act_type. It also declares string constants for status and type values.
 */
package com.teltario.sdk.data;

import com.google.gson.annotations.SerializedName;

public class RebateActivity {
    /**
     * These constants are plain strings. Nothing in this class compares status or type against
     * them, so callers do any matching.
     */
    public static final String REBATE_ACTIVITY_APPLY_STATUS = "can_apply";

    public static final String REBATE_ACT_TYPE_OTHER = "other";

    public static final String REBATE_ACT_TYPE_LONG_TIME_TOTAL = "long_time_total_recharge";

    public static final String REBATE_ACT_TYPE_LIMIT_TOTAL_SINGLE = "time_limit_total_recharge";

    public static final String REBATE_ACT_TYPE_SINGLE_DAY_SINGLE = "single_day_single_recharge";

    public static final String REBATE_ACT_TYPE_SINGLE_DAY_TOTAL = "single_day_total_recharge";

    @SerializedName("rebate_config")
    private RebateConfig rebateConfig;

    private String status;

    /**
     * type comes from act_type, the same key RebateConfig maps onto its own type field.
     */
    @SerializedName("act_type")
    private String type;

    public RebateConfig getRebateConfig() {
        return rebateConfig;
    }

    public String getStatus() {
        return status;
    }

    public String getType() {
        return type;
    }

    public void setRebateConfig(RebateConfig rebateConfig) {
        this.rebateConfig = rebateConfig;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setType(String type) {
        this.type = type;
    }
}
