/*
 * Wraps one VerifyDeviceData under data, with meta and a Message-typed message where the tracking
 * envelope uses String.
 */
package io.calrerex.messenger.models.verify

import com.google.gson.annotations.SerializedName

import io.calrerex.messenger.models.Message
import io.calrerex.messenger.models.Meta

data class VerifyDeviceRequest(
    @SerializedName("data")
    val data: VerifyDeviceData?,
    @SerializedName("meta")
    val meta: Meta?,
    @SerializedName("message")
    val message: Message?

)
