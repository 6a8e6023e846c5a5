package io.calrerex.messenger.models.portfo

import com.google.gson.annotations.SerializedName

/**
 * The value of the user's portfolio (in IRR).
 */
data class PortfoValueResponse(
    @SerializedName("portfo_value")
    val portfoValue: Double?
)
