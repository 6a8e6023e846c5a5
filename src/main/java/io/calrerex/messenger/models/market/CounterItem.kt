/*
 * Gson model of a counter asset, identified by an integer id plus its code and issuer strings.
 */
package io.calrerex.messenger.models.market

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class CounterItem(
    @SerializedName("id")
    @Expose
    var id: Int,

    @SerializedName("code")
    @Expose
    var code: String,

    @SerializedName("issuer")
    @Expose
    var issuer: String
)
