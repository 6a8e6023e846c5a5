/*
 * Merchant data envelope; here message parses as a Message object, not a string, and the plain
 * class compares by identity.
 */
package io.calrerex.messenger.models.merchant

import com.google.gson.annotations.SerializedName

import io.calrerex.messenger.models.Message
import io.calrerex.messenger.models.Meta

class GetMerchantRequest(
        @SerializedName("data")
        val data: MerchantData?,
        @SerializedName("meta")
        val meta: Meta?,
        @SerializedName("message")
        val message: Message?
)
