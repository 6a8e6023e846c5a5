package io.calrerex.messenger.models.putformsrequest

import com.google.gson.annotations.SerializedName
import io.calrerex.messenger.models.Meta

/**
 * Response envelope of sending the filled form segments; data tells whether that was the last segment.
 */
data class PutFormResponse(
    @SerializedName("data")
    val `data`: Boolean?,
    @SerializedName("meta")
    val meta: Meta?,
    @SerializedName("message")
    val message: String?
)
