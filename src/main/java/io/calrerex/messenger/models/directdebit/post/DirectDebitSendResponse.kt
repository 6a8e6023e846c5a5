/*
 * Gson envelope that wraps DirectDebitResponseData with Meta and Message under the keys data, meta
 * and message, and each stays null when its key is absent.
 */
package io.calrerex.messenger.models.directdebit.post

import com.google.gson.annotations.SerializedName

import io.calrerex.messenger.models.Message
import io.calrerex.messenger.models.Meta

data class DirectDebitSendResponse(
    @field:SerializedName("data") val data: DirectDebitResponseData?,
    @field:SerializedName("meta") val meta: Meta?,
    @field:SerializedName("message") val message: Message?
)
