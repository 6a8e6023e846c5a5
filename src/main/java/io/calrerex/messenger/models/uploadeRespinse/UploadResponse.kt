/*
 * Uses this package's Meta, and with Gson, JSON keys must equal the property names.
 */
package io.calrerex.messenger.models.uploadeRespinse

data class UploadResponse(
    var meta: Meta?,
    var data: String?,
    var message: String?
)
