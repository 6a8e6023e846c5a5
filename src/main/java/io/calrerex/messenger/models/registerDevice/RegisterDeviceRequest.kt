/*
 * Gson maps the JSON keys data, meta and message onto a nullable Boolean flag and the shared Meta
 * and Message models.
 */
package io.calrerex.messenger.models.registerDevice

import com.google.gson.annotations.SerializedName
import io.calrerex.messenger.models.Message
import io.calrerex.messenger.models.Meta

data class RegisterDeviceRequest(
    @SerializedName("data")val data: Boolean?,
    @SerializedName("meta")val meta: Meta?,
    @SerializedName("message")val message: Message?
)
