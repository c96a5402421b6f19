/*
 * Wraps either a section string or a RebateActivity, depending on which constructor is used. The
 * other field stays null until its setter fills it.
 */
package com.teltario.sdk.data;

public class RebateActivityItem {
    private RebateActivity rebateActivity;

    private String section;

    public RebateActivityItem(String section) {
        this.section = section;
    }

    public RebateActivityItem(RebateActivity rebateActivity) {
        this.rebateActivity = rebateActivity;
    }

    public RebateActivity getRebateActivity() {
        return rebateActivity;
    }

    public String getSection() {
        return section;
    }

    public void setRebateActivity(RebateActivity rebateActivity) {
        this.rebateActivity = rebateActivity;
    }

    public void setSection(String section) {
        this.section = section;
    }
}
