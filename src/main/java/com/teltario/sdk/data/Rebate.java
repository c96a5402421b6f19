/*
 * Gson-mapped item with an id from _id, a content string, a hint and two nested Link objects.
 */
package com.teltario.sdk.data;

import com.google.gson.annotations.SerializedName;

public class Rebate {
    private String content;

    private String hint;

    @SerializedName("_id")
    private String id;

    /**
     * menuLink comes from href1 and rebateLink from href2. The annotations are the only place this
     * pairing is recorded. Either link is null when its key is absent.
     */
    @SerializedName("href1")
    private Link menuLink;

    @SerializedName("href2")
    private Link rebateLink;

    public String getContent() {
        return content;
    }

    public String getHint() {
        return hint;
    }

    public String getId() {
        return id;
    }

    public Link getMenuLink() {
        return menuLink;
    }

    public Link getRebateLink() {
        return rebateLink;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setHint(String hint) {
        this.hint = hint;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setMenuLink(Link menuLink) {
        this.menuLink = menuLink;
    }

    public void setRebateLink(Link rebateLink) {
        this.rebateLink = rebateLink;
    }

}
