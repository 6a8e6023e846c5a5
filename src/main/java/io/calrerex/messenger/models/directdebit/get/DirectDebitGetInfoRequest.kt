/*
 * Gson envelope that pairs nullable DirectDebitGetInfoData with Meta and Message objects under the
 * JSON keys data, meta and message.
 */
package io.calrerex.messenger.models.directdebit.get

import com.google.gson.annotations.SerializedName

import io.calrerex.messenger.models.Message
import io.calrerex.messenger.models.Meta

data class DirectDebitGetInfoRequest(
    @field:SerializedName("data") val data: DirectDebitGetInfoData?,
    @field:SerializedName("meta") val meta: Meta?,
    @field:SerializedName("message") val message: Message?
)
