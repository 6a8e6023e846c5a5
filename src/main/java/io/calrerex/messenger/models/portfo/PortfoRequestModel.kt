package io.calrerex.messenger.models.portfo

import com.google.gson.annotations.SerializedName
import io.calrerex.messenger.models.Meta

/**
 * Response envelope of the portfolio value; message is the server's text.
 */
data class PortfoRequestModel(
    @SerializedName("data")
    val `data`: PortfoValueResponse?,
    @SerializedName("meta")
    val meta: Meta?,
    @SerializedName("message")
    val message: String?
)
