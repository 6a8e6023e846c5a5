package segments

import com.google.gson.annotations.SerializedName

/**
 * The data of GET federation/sections/{id}: the section's status ("-1"/"-2" send the user to redirect_url, "1" to
 * the pre-invoice), its confirmation message and its segments.
 */
data class SegmentsResponse(
    @SerializedName("items")
    val items: ArrayList<SegmentItem>?,
    @SerializedName("message")
    val message: String?,
    @SerializedName("redirect_url")
    val redirectUrl: String?,
    @SerializedName("status")
    val status: String?
)
