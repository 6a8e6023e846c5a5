/*
 * Gson envelope for a token response for Mpl: an optional GetTokenMplData payload, optional Meta,
 * and a plain-string message.
 */
package io.calrerex.messenger.models.GetTokenForMpl

import com.google.gson.annotations.SerializedName
import io.calrerex.messenger.models.Meta

data class GetTokenMplRequest(
    @SerializedName("data")
    val `data`: GetTokenMplData?,
    @SerializedName("meta")
    val meta: Meta?,
    @SerializedName("message")
    val message: String?
)
