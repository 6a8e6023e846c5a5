package segments

import com.google.gson.annotations.SerializedName

/**
 * One KYC segment of a section (GET federation/sections/{id}): its id (also the layer id that signers sign),
 * status code, title, status message, whether it is optional, whether it has a latest authenticated layer,
 * and whether the user has ticked it in a list.
 */
data class SegmentItem(
    @SerializedName("latest_authenticated")
    val latestAuthenticated: Boolean?,
    @SerializedName("id")
    val id: String?,
    @SerializedName("status")
    val code: String,
    @SerializedName("title")
    val title: String?,
    @SerializedName("message")
    val message: String?,
    @SerializedName("selected")
    var selected: Boolean?,
    @SerializedName("is_optional")
    val isOptional: Boolean?
)
