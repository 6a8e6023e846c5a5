/*
 * Gson model that keeps payload and dictionary as raw JsonObject trees, not typed classes, beside
 * nullable title, header and footer strings.
 */
package io.calrerex.messenger.models.sejam

import com.google.gson.JsonObject
import com.google.gson.annotations.SerializedName

data class SejamData(
    @SerializedName("payload")
    val payload: JsonObject?,
    @SerializedName("dictionary")
    val dictionary: JsonObject?,
    @SerializedName("title")
    val title: String?
,
    @SerializedName("header")
    val header: String?,
    @SerializedName("footer")
    val footer: String?
)
