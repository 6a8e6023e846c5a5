/*
 * Gson reads the data, meta and message keys of a crowdfunding response into nullable fields.
 */
package io.calrerex.messenger.models.crowdFundingRequest

import com.google.gson.annotations.SerializedName

import io.calrerex.messenger.models.Message
import io.calrerex.messenger.models.Meta

/**
 * As a plain class, not a data class, its equality is by identity.
 */
class CrowdFundingRequest (
    @SerializedName("data")
    val data: CrowdFundingData?,

    @SerializedName("meta")
    val meta: Meta?,

    @SerializedName("message")
    val message: Message?,




    )
