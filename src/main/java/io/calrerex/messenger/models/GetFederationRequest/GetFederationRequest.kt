/*
 * Gson envelope for a federation lookup; message parses as a Message object, and each part stays
 * null when absent.
 */
package io.calrerex.messenger.models.GetFederationRequest

import com.google.gson.annotations.SerializedName
import io.calrerex.messenger.models.Message
import io.calrerex.messenger.models.Meta

data class GetFederationRequest(
        @SerializedName("data") val data: GetFederationData?,
        @SerializedName("meta") val meta: Meta?,
        @SerializedName("message") val message: Message?
)
