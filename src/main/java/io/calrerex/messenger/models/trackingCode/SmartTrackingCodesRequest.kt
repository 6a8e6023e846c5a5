/*
 * Holds a Gson-parsed envelope whose data key carries a list of tracking-code entries alongside
 * meta and message.
 */
package io.calrerex.messenger.models.trackingCode

import com.google.gson.annotations.SerializedName

import io.calrerex.messenger.models.Meta

data class SmartTrackingCodesRequest(
    @SerializedName("data")
    val data: List<TrackingCodesResponseData>?,
    @SerializedName("meta")
    val meta: Meta?,
    @SerializedName("message")
    val message: String?

)
