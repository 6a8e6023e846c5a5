/*
 * Gson envelope wrapping ConfirmMplData with the models-package Meta and a structured Message
 * object rather than a plain string.
 */
package io.calrerex.messenger.models.confirmMpl

import com.google.gson.annotations.SerializedName
import io.calrerex.messenger.models.Message
import io.calrerex.messenger.models.Meta

data class ConfirmMplRequest(
    @SerializedName("data") val data: ConfirmMplData?,
    @SerializedName("meta") val meta: Meta?,
    @SerializedName("message") val message: Message?
)
