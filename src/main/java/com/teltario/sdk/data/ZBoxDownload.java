/*
 * Holds the version, download URL, image and file size of a download as Gson maps them from JSON;
 * it has only getters and setters.
 */
package com.teltario.sdk.data;

import com.google.gson.annotations.SerializedName;

public class ZBoxDownload {
    /**
     * Has no annotation, so Gson maps it by field name; the other three come from snake_case keys.
     */
    private String version;
    @SerializedName("download_url")
    private String url;

    @SerializedName("download_image")
    private String image;
    /**
     * Kept as text from "file_size", so any unit or formatting in the source value is kept and not
     * parsed.
     */
    @SerializedName("file_size")
    private String fileSize;

    public String getFileSize() {
        return fileSize;
    }

    public String getImage() {
        return image;
    }

    public String getUrl() {
        return url;
    }

    public String getVersion() {
        return version;
    }

    public void setFileSize(String fileSize) {
        this.fileSize = fileSize;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setVersion(String version) {
        this.version = version;
    }
}
