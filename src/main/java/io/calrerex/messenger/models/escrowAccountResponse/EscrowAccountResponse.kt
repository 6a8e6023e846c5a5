/*
 * Gson maps the whole reply here: shared Meta, an EscrowAccountData under data, and a message,
 * each null when missing.
 */
package io.calrerex.messenger.models.escrowAccountResponse

import com.google.gson.annotations.SerializedName

import io.calrerex.messenger.models.Meta

data class EscrowAccountResponse(
    @SerializedName("meta")
    val meta: Meta?,
    @SerializedName("data")
    val data: EscrowAccountData?,
    @SerializedName("message")
    val message: String?
)
