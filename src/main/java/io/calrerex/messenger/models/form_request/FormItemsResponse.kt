/*
 * Wraps FormItemsData with Meta and a plain-string message; any JSON key that is absent leaves its
 * property null.
 */
package io.calrerex.messenger.models.form_request

import com.google.gson.annotations.SerializedName
import io.calrerex.messenger.models.Meta

data class FormItemsResponse(
    @SerializedName("data")
    val data: FormItemsData?,
    @SerializedName("meta")
    val meta: Meta?,
    @SerializedName("message")
    val message: String?
)
