/*
 * Wraps a federation PUT reply's data, meta and Message-typed message.
 */
package io.calrerex.messenger.models.federation.put

import com.google.gson.annotations.SerializedName

import io.calrerex.messenger.models.Message
import io.calrerex.messenger.models.Meta

/**
 * A plain class, so it has no generated equals, hashCode or copy.
 */
class FederationPutRequest(
        @SerializedName("data")
        val data: FederationPutData?,

        @SerializedName("meta")
        val meta: Meta?,

        @SerializedName("message")
        val message: Message?
)
