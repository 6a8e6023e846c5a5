/*
 * Gson-mapped record whose payload and dictionary stay untyped JsonObject trees, alongside
 * nullable title, header and footer strings.
 */
package io.calrerex.messenger.models.confirmMpl

import com.google.gson.JsonObject
import com.google.gson.annotations.SerializedName

data class ConfirmMplData(

    @SerializedName("payload") val payload: JsonObject?,
    @SerializedName("dictionary") val dictionary: JsonObject?,
    @SerializedName("title") val title: String?,
    @SerializedName("header") val header: String?,
    @SerializedName("footer") val footer: String?

)
