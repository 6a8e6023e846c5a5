/*
 * Maps a JSON object with date, timezone_type and timezone keys onto three fields, the same shape
 * as the CreatedAt class in refundEffects but a separate type.
 */
package io.calrerex.messenger.models.shaparak;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class CreatedAt {

    @Expose
    @SerializedName("date")
    private String date;
    /**
     * Boxed Integer so an absent timezone_type reads back as null, not zero.
     */
    @Expose
    @SerializedName("timezone_type")
    private Integer timezoneType;
    @Expose
    @SerializedName("timezone")
    private String timezone;

    public String getDate() {
        return date;
    }

    public Integer getTimezoneType() {
        return timezoneType;
    }

    public String getTimezone() {
        return timezone;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setTimezoneType(Integer timezoneType) {
        this.timezoneType = timezoneType;
    }

    public void setTimezone(String timezone) {
        this.timezone = timezone;
    }
}
