/*
 * Gson envelope that wraps RevokeCertData under data, with optional meta and a plain-string
 * message rather than a Message object.
 */
package io.calrerex.messenger.models.revokeCert

import com.google.gson.annotations.SerializedName
import io.calrerex.messenger.models.Meta

data class RevokeCertificateRequest(
    @SerializedName("data")
    val data: RevokeCertData?,
    @SerializedName("meta")
    val meta: Meta?,
    @SerializedName("message")
    val message: String?
)
