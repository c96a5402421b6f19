/*
 * Holds a jump target as five href strings read from snake_case JSON keys, plus constants naming
 * expected values for the scheme, the type and SDK link targets. Subclasses inherit the fields, so
 * their JSON objects carry these keys at top level.
 */
package com.teltario.sdk.data;

import com.google.gson.annotations.SerializedName;

/**
 * 数据链接
 * 由 HighPaidUser、ExistDialogEntity、HomeRecommend 继承，
 * FloatRedPoint 中也持有一个
 */
public class Link {

    /**
     * Candidate values for hrefScheme; nothing in this class restricts the field to them.
     */
    public static final String HREF_SCHEME_EXTERNAL = "external";
    public static final String HREF_SCHEME_APP = "app";
    public static final String HREF_SCHEME_SDK = "sdk";

    /**
     * Candidate value for hrefType.
     */
    public static final String SDK_HREF_TYPE_URL = "url";

    /**
     * Candidate names of SDK-side targets; no field here is tied to them by the code.
     */
    public static final String SDK_LINK_CUSTOMER = "customer_center";
    public static final String SDK_LINK_RECYCLE = "recycle_account";
    public static final String SDK_LINK_GAME_WELFARE = "game_welfare";
    public static final String SDK_LINK_ARTICLE = "article_page";

    /**
     * hrefAppLink and hrefLink are separate strings, and each is set only from its own key.
     */
    @SerializedName("href_app_link")
    private String hrefAppLink;
    @SerializedName("href_link")
    private String hrefLink;
    @SerializedName("href_name")
    private String hrefName;
    @SerializedName("href_scheme")
    private String hrefScheme;
    @SerializedName("href_type")
    private String hrefType;

    public String getHrefAppLink() {
        return hrefAppLink;
    }

    public String getHrefLink() {
        return hrefLink;
    }

    public String getHrefName() {
        return hrefName;
    }

    public String getHrefScheme() {
        return hrefScheme;
    }

    public String getHrefType() {
        return hrefType;
    }

    public void setHrefAppLink(String hrefAppLink) {
        this.hrefAppLink = hrefAppLink;
    }

    public void setHrefLink(String hrefLink) {
        this.hrefLink = hrefLink;
    }

    public void setHrefName(String hrefName) {
        this.hrefName = hrefName;
    }

    public void setHrefScheme(String hrefScheme) {
        this.hrefScheme = hrefScheme;
    }

    public void setHrefType(String hrefType) {
        this.hrefType = hrefType;
    }
}
