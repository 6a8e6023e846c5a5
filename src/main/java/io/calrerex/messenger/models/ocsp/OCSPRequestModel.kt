/*
 * Maps a response whose data is a nullable Boolean, together with nullable Meta and a nullable
 * string message.
 */
package io.calrerex.messenger.models.ocsp

import com.google.gson.annotations.SerializedName

import io.calrerex.messenger.models.Meta

data class OCSPRequestModel(
    @SerializedName("data")
    val `data`: Boolean?,
    @SerializedName("meta")
    val meta: Meta?,
    @SerializedName("message")
    val message: String?
)
