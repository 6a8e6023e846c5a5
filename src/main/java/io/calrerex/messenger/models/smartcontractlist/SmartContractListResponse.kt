/*
 * Wraps a smart contract list reply, with Gson mapping the data, meta and message keys and leaving
 * any missing one null.
 */
package io.calrerex.messenger.models.smartcontractlist

import com.google.gson.annotations.SerializedName
import io.calrerex.messenger.models.Meta

data class SmartContractListResponse(
    @SerializedName("data")
    val data: ArrayList<SmartContractItem>?,
    @SerializedName("meta")
    val meta: Meta?,
    @SerializedName("message")
    val message: String?
)
