/*
 * Gson envelope pairing RefundFinalData with Meta and a message; all three are nullable, so check
 * data before reading it.
 */
package io.calrerex.messenger.models.refundfinalrequest

import com.google.gson.annotations.SerializedName
import io.calrerex.messenger.models.Meta

data class RefundFinalRequest (
        @SerializedName("data")  val data: RefundFinalData?,
        @SerializedName("meta")  val meta: Meta?,
        @SerializedName("message")  val message: String?
)
