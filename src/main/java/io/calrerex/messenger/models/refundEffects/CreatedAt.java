/*
 * Maps a created_at JSON object with date, timezone_type and timezone keys onto three fields;
 * RefundItem holds one of these for its created_at value.
 */
package io.calrerex.messenger.models.refundEffects;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class CreatedAt {

    @SerializedName("date")
    @Expose
    private String date;
    /**
     * Integer rather than int, so a missing timezone_type stays null instead of becoming zero.
     */
    @SerializedName("timezone_type")
    @Expose
    private Integer timezoneType;
    @SerializedName("timezone")
    @Expose
    private String timezone;

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public Integer getTimezoneType() {
        return timezoneType;
    }

    public void setTimezoneType(Integer timezoneType) {
        this.timezoneType = timezoneType;
    }

    public String getTimezone() {
        return timezone;
    }

    public void setTimezone(String timezone) {
        this.timezone = timezone;
    }

}
