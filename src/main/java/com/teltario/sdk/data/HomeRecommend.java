/*
 * Recommendation entry with icon, title, subtitle and the same red-point flag and text keys as the
 * other badge classes, inheriting its jump target from Link.
 */
package com.teltario.sdk.data;

import com.google.gson.annotations.SerializedName;

public class HomeRecommend extends Link {

    /**
     * Fixed title strings for callers to match against; this class itself only stores whatever
     * title the JSON supplies.
     */
    public static final String HOME_RECOMMEND_WELFARE_TITLE = "礼券中心";
    public static final String HOME_RECOMMEND_ZHIYUE_NUMBER_TITLE = "示例权益";
    private String icon;
    @SerializedName("red_point")
    private boolean redPoint;
    @SerializedName("red_point_content")
    private String redPointContent;
    /**
     * Read from the snake_case key "sub_title".
     */
    @SerializedName("sub_title")
    private String subTitle;
    private String title;

    public String getIcon() {
        return icon;
    }

    public String getRedPointContent() {
        return redPointContent;
    }

    public String getSubTitle() {
        return subTitle;
    }

    public String getTitle() {
        return title;
    }

    public boolean isRedPoint() {
        return redPoint;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setRedPoint(boolean redPoint) {
        this.redPoint = redPoint;
    }

    public void setRedPointContent(String redPointContent) {
        this.redPointContent = redPointContent;
    }

    public void setSubTitle(String subTitle) {
        this.subTitle = subTitle;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
