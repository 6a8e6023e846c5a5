/*
 * Wraps a factor reply as nullable data, meta and message, each filled by Gson from the JSON key
 * of the same name.
 */
package io.calrerex.messenger.models.factorrequest

import com.google.gson.annotations.SerializedName

import io.calrerex.messenger.models.uploadeRespinse.Meta

data class FactorResponse (
        @SerializedName("data")
        val data: FactorRequestData?,

        @SerializedName("meta")
        val meta: Meta?,

        @SerializedName("message")
        val message: String?
        )
