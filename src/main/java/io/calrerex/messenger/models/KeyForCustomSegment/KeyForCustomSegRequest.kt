/*
 * Gson-mapped response that wraps a KeyForCustomSegmentData payload; unlike the version response,
 * its message is a plain string.
 */
package io.calrerex.messenger.models.KeyForCustomSegment

import com.google.gson.annotations.SerializedName
import io.calrerex.messenger.models.Meta

data class KeyForCustomSegRequest(
    @SerializedName("data") val data: KeyForCustomSegmentData,
    @SerializedName("meta") val meta: Meta?,
    @SerializedName("message") val message: String?
)
