/*
 * Gson model pairing a price, held as an unbounded BigInteger, with its created_at string.
 */
package io.calrerex.messenger.models.candles

import com.google.gson.annotations.SerializedName

import java.math.BigInteger

data class Candle(

    @SerializedName("price")
    val price: BigInteger,

    @SerializedName("created_at")
    val created_at: String)
