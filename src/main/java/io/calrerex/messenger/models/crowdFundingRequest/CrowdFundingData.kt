/*
 * Gson fills these crowdfunding flags, description and link from JSON by their @SerializedName
 * keys.
 */
package io.calrerex.messenger.models.crowdFundingRequest

import com.google.gson.annotations.SerializedName

/**
 * Keys absent from the JSON stay null; is_received_allowed reads the key is_receive_allowed.
 */
data class CrowdFundingData(
    @SerializedName("is_authorized")
    var is_authorized: Boolean?,

    @SerializedName("is_payment_allowed")
    val is_payment_allowed: Boolean?,

    @SerializedName("is_receive_allowed")
    val is_received_allowed: Boolean?,

    @SerializedName("description")
    val description: String?,

    @SerializedName("link")
    val link: String?,

    )
