/*
 * Gson model of one market entry: an asset code and issuer with id, price, counter value and
 * 24-hour divergence, all strings except the integer id.
 */
package io.calrerex.messenger.models.market

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class BaseItem(
    @SerializedName("id")
    @Expose
    var id: Int,

    @SerializedName("code")
    @Expose
    var code: String,

    @SerializedName("issuer")
    @Expose
    var issuer: String,

    @SerializedName("divergence_24h")
    @Expose
    var divergence_24h: String,

    @SerializedName("counter_value")
    @Expose
    var counter_value: String,

    @SerializedName("price")
    @Expose
    var price: String
)
