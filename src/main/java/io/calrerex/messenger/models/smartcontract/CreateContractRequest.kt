/*
 * Wraps CreateContractResponseData with Meta and a message that, unlike GetShaparakRequest's, is a
 * plain string.
 */
package io.calrerex.messenger.models.smartcontract

import com.google.gson.annotations.SerializedName
import io.calrerex.messenger.models.Meta

data class CreateContractRequest(
    @SerializedName("data")
    val data: CreateContractResponseData?,
    @SerializedName("meta")
    val meta: Meta?,
    @SerializedName("message")
    val message: String?
)
