package io.calrerex.messenger.models.getxdrbyid

import com.google.gson.annotations.SerializedName
import io.calrerex.messenger.models.Meta

/**
 * Meta comes from io.calrerex.messenger.models, not uploadeRespinse; all fields may be null.
 */
data class GetXdrResponse(
    @SerializedName("data")
    val data : GetXdrData?,
    @SerializedName("meta")
    val meta : Meta?,
    @SerializedName("message")
    val message : String?
)
