/*
 * Gson model of one entry in SubmitSelfSign.layers, pairing raw content with its signature and
 * layer id; only ed_signature may be null.
 */
package io.calrerex.messenger.models.selfSign

import com.google.gson.annotations.SerializedName

data class SkycReqLayer(

    @SerializedName("raw")
    var raw: String,

    @SerializedName("signature")
    var signature: String,// ... امضا

    @SerializedName("layer_id")
    var layer_id: String,// ...  آیدی لایه

    @SerializedName("ed_signature")
    var ed_signature: String?
)
