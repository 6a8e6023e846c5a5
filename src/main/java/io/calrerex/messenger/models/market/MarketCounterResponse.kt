/*
 * Gson response wrapper pairing the shared Meta block with a list of CounterItem entries and a
 * message that may be null.
 */
package io.calrerex.messenger.models.market

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import io.calrerex.messenger.models.uploadeRespinse.Meta

data class MarketCounterResponse(
    @SerializedName("meta")
    @Expose
    var meta: Meta,

    @SerializedName("data")
    @Expose
    var data: ArrayList<CounterItem>,

    @SerializedName("message")
    @Expose
    var message: String?
)
