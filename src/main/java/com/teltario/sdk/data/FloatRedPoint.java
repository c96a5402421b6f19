/*
 * Badge state for a floating entry: a red-point flag with its text, a type, and a Link read from a
 * nested "link" object, rather than inherited as the other link-bearing classes do.
 */
package com.teltario.sdk.data;

import com.google.gson.annotations.SerializedName;

public class FloatRedPoint {

    /**
     * Fixed text values offered to callers; nothing in this class compares against them.
     */
    public static final String RED_POINT_LIBAO = "有礼包可领";
    public static final String RED_POINT_VOUCHER = "有代金券可领";
    public static final String RED_POINT_PASSWORD = "修改密码";
    public static final String RED_POINT_REBATE = "有返利可申请";

    private Link link;
    @SerializedName("red_point")
    private boolean redPoint;
    @SerializedName("red_point_content")
    private String redPointContent;
    private String type;

    public Link getLink() {
        return link;
    }

    public String getRedPointContent() {
        return redPointContent;
    }

    public String getType() {
        return type;
    }

    public boolean isRedPoint() {
        return redPoint;
    }

    public void setLink(Link link) {
        this.link = link;
    }

    public void setRedPoint(boolean redPoint) {
        this.redPoint = redPoint;
    }

    public void setRedPointContent(String redPointContent) {
        this.redPointContent = redPointContent;
    }

    public void setType(String type) {
        this.type = type;
    }
}
