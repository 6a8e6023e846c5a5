/*
 * Gson model for a timeline response: a non-null list of GetTimeLineData entries with nullable
 * Meta and Message objects beside it.
 */
package io.calrerex.messenger.models.GetTimeLineRequest

import com.google.gson.annotations.SerializedName
import io.calrerex.messenger.models.Message
import io.calrerex.messenger.models.Meta

data class GetTimeLineRequest(
    @SerializedName("data")
    val `data`: List<GetTimeLineData>,
    @SerializedName("meta")
    val meta: Meta?,
    @SerializedName("message")
    val message: Message?
)
