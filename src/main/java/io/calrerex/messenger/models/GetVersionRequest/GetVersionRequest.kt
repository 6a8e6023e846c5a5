/*
 * Wraps the version-check response as Gson reads it: the payload sits under "data", next to the
 * shared meta and message objects.
 */
package io.calrerex.messenger.models.GetVersionRequest

import com.google.gson.annotations.SerializedName
import io.calrerex.messenger.models.Message
import io.calrerex.messenger.models.Meta

data class GetVersionRequest(
    @SerializedName("data") val data: GetVersionData?,
    @SerializedName("meta") val meta: Meta?,
    @SerializedName("message") val message: Message?
)
