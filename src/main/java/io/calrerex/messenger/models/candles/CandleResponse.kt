/*
 * Gson model wrapping a mutable list of Candle entries with optional meta and a Message object
 * rather than plain text.
 */
package io.calrerex.messenger.models.candles

import com.google.gson.annotations.SerializedName

import io.calrerex.messenger.models.Message
import io.calrerex.messenger.models.Meta

data class CandleResponse(

    @SerializedName("data")
    val data: ArrayList<Candle>,

    @SerializedName("meta")
    val meta: Meta?,

    @SerializedName("message")
    val message: Message?)
