/*
 * Gson fills each field from the JSON key named in its @SerializedName, and the getters only read
 * them back. There are no setters, so parsing alone sets the values, and a missing key leaves its
 * field null.
 */
package io.calrerex.messenger.models.GetTimeLineRequest;

import com.google.gson.annotations.SerializedName;

/**
 * One timeline entry (news or notification) of the device notifications list.
 */
public class GetTimeLineData {

    @SerializedName("title")
    private String title;
    /**
     * The short summary text shown below the title.
     */
    @SerializedName("succinct")
    private String succinct;
    @SerializedName("image")
    private String image;
    @SerializedName("url")
    private String url;
    @SerializedName("type")
    private String type;
    /**
     * The server's timestamp, kept as the raw string without any parsing.
     */
    @SerializedName("created_at")
    private String createdAt;

    public String getTitle() {
        return title;
    }

    public String getSuccinct() {
        return succinct;
    }

    public String getImage() {
        return image;
    }

    public String getUrl() {
        return url;
    }

    public String getType() {
        return type;
    }

    public String getCreatedAt() {
        return createdAt;
    }
}
