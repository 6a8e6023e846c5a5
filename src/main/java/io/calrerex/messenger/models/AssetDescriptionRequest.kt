/*
 * Envelope whose data and message are plain strings, with typed meta.
 */
package io.calrerex.messenger.models

import com.google.gson.annotations.SerializedName

data class AssetDescriptionRequest(
    @SerializedName("data")
    val `data`: String?,
    @SerializedName("meta")
    val meta: Meta?,
    @SerializedName("message")
    val message: String?
)
