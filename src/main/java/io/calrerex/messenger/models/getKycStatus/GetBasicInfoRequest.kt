/*
 * Envelope around GetBasicInfoModel. Unlike FormItemsResponse, its "message" key is read into a
 * Message object, not a string; data, meta and message may each be null.
 */
package io.calrerex.messenger.models.getKycStatus

import com.google.gson.annotations.SerializedName
import io.calrerex.messenger.models.Message
import io.calrerex.messenger.models.Meta

data class GetBasicInfoRequest(
    @SerializedName("data")
    val data : GetBasicInfoModel?,
    @SerializedName("meta")
    val meta : Meta?,
    @SerializedName("message")
    val message : Message?

)
