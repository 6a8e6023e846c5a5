/*
 * Holds a refund's final content: payload and dictionary as untyped JsonObject trees, plus plain
 * and HTML header and footer text.
 */
package io.calrerex.messenger.models.refundfinalrequest

import com.google.gson.JsonObject
import com.google.gson.annotations.SerializedName

/**
 * Gson leaves any field null when its JSON key is absent.
 */
data class RefundFinalData (
        @SerializedName("payload")  val payload: JsonObject?,
        @SerializedName("dictionary")  val dictionary: JsonObject?,


        @SerializedName("title")  val title: String?,
        @SerializedName("header")  val header: String?,
        @SerializedName("footer")  val footer: String?,
        @SerializedName("html_header")  val html_header: String?,
        @SerializedName("html_footer")  val html_footer: String?
)
