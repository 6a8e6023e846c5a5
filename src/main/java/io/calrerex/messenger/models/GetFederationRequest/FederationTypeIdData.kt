package io.calrerex.messenger.models.GetFederationRequest

import com.google.gson.annotations.SerializedName

/**
 * Gson fills calrerex_address from JSON; it stays null when the key is absent.
 */
data class FederationTypeIdData(
        @SerializedName("calrerex_address") val calrerex_address: String?
)
