package io.calrerex.messenger.models.configsrequest

import com.google.gson.annotations.SerializedName
import io.calrerex.messenger.models.Message
import io.calrerex.messenger.models.uploadeRespinse.Meta

/**
 * Meta here comes from the uploadeRespinse package, not io.calrerex.messenger.models.Meta.
 */
data class ConfigsResponse
    (
    @SerializedName("data") val data: ConfigsData?,
    @SerializedName("meta") val meta: Meta?,
    @SerializedName("message") val message: Message?
)
