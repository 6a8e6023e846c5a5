/*
 * Wraps a response envelope in which Gson fills meta, a single RapsaCodesData payload and a
 * message, any of which may be null.
 */
package io.calrerex.messenger.models.rapasdata

import com.google.gson.annotations.SerializedName
import io.calrerex.messenger.models.Meta

data class RapsaCodesResponse(
    @SerializedName("meta")
    var meta: Meta?,
    @SerializedName("data")
    var data: RapsaCodesData?,
    @SerializedName("message")
    var message: String?
)
