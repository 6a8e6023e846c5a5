/*
 * Gson envelope of CertificateData, Meta and a plain-string message; any field is null when its
 * JSON key is missing.
 */
package io.calrerex.messenger.models.certificate

import com.google.gson.annotations.SerializedName
import io.calrerex.messenger.models.Meta
import certificate.CertificateData

data class GetCertRequest(
    @SerializedName("data") val data: CertificateData?,
    @SerializedName("meta") val meta: Meta?,
    @SerializedName("message") val message: String?
)
