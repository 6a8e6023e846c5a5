package io.calrerex.messenger.models

import com.google.gson.annotations.SerializedName

/**
 * A document to sign: the hash to sign, the PDF and user ids and the uuid the signature is sent back
 * with. Read from the register answer or from a sign QR code; url is where it came from.
 */
data class RegisterSabteManResponse(
    @SerializedName("hash")
    val hash: String?,
    @SerializedName("pdf_id")
    val pdf_id: String?,
    @SerializedName("user_id")
    val user_id: String?,
    @SerializedName("uuid")
    val uuid: String?,
    @SerializedName("url")
    var url: String?
)
