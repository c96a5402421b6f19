/*
 * Plain holder for one menu entry's content, a red-point flag read from "red_point" and the badge
 * text from "red_point_content"; Gson fills the fields directly and the setters only overwrite
 * them.
 */
package com.teltario.sdk.data;

import com.google.gson.annotations.SerializedName;

/**
 * 首页菜单栏上的点
 */
public class HomeMenuRedPoint {
    private String content;
    @SerializedName("red_point")
    private boolean redPoint;
    @SerializedName("red_point_content")
    private String redPointContent;

    public String getContent() {
        return content;
    }

    public String getRedPointContent() {
        return redPointContent;
    }

    public boolean isRedPoint() {
        return redPoint;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setRedPoint(boolean redPoint) {
        this.redPoint = redPoint;
    }

    public void setRedPointContent(String redPointContent) {
        this.redPointContent = redPointContent;
    }
}
