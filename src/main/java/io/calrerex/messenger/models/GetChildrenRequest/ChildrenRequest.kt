package io.calrerex.messenger.models.GetChildrenRequest

import com.google.gson.annotations.SerializedName
import io.calrerex.messenger.models.Message
import io.calrerex.messenger.models.Meta

/**
 * Response envelope of the invitation tree.
 */
data class ChildrenRequest(
    @SerializedName("data")
    val `data`: Data?,
    @SerializedName("meta")
    val meta: Meta?,
    @SerializedName("message")
    val message: Message?
)
