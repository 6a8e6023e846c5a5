/*
 * Holds one specification entry that Gson fills from the JSON keys id, property_id, title and
 * value, each nullable.
 */
package io.calrerex.messenger.models.nft.specification

import com.google.gson.annotations.SerializedName

data class SpecificationData(
    @SerializedName("id")
    val id: Int?,
    @SerializedName("property_id")
    val property_id: Int?,
    @SerializedName("title")
    val title: String?,
    @SerializedName("value")
    val value: String?
)
