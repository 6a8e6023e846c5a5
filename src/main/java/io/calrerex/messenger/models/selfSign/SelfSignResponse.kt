/*
 * Gson model of a response that wraps metadata, a list of SelfSignData entries and a message, each
 * of which may be null.
 */
package io.calrerex.messenger.models.selfSign

import com.google.gson.annotations.SerializedName
import io.calrerex.messenger.models.uploadeRespinse.Meta

data class SelfSignResponse(

    @SerializedName("meta")
    var meta: Meta?, // ... متادیتا

    @SerializedName("data")
    var data: ArrayList<SelfSignData>?, // ... ساختار داده

    @SerializedName("message")
    var message: String? // ... پیغام
)
