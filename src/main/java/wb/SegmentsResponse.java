package wb;

import com.google.gson.annotations.SerializedName;

import io.calrerex.messenger.models.Meta;

/**
 * The envelope of GET federation/sections/{id}: meta, message and the section in data.
 */
public class SegmentsResponse {

    @SerializedName("meta")
    private Meta meta;
    @SerializedName("message")
    private String message;
    @SerializedName("data")
    private segments.SegmentsResponse data;

    public segments.SegmentsResponse getData() {
        return data;
    }
}
