/*
 * Response envelope for GetKycStatusData with Meta and a Message object. Callers should check that
 * data is not null before reading any status.
 */
package io.calrerex.messenger.models.getKycStatus

import com.google.gson.annotations.SerializedName
import io.calrerex.messenger.models.Message
import io.calrerex.messenger.models.Meta

data class GetKycStatusResult(
    @SerializedName("data")
    val data: GetKycStatusData?,
    @SerializedName("meta")
    val meta: Meta?,
    @SerializedName("message")
    val message: Message?
)
