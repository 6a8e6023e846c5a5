/*
 * Gson-mapped data block holding raw JSON object entries under "payload", a "dictionary" object,
 * and title, header and footer text.
 */
package io.calrerex.messenger.models.shaparak

import com.google.gson.JsonObject
import com.google.gson.annotations.SerializedName
import java.util.ArrayList

/**
 * Every field is nullable, so JSON keys that are absent come through as null.
 */
data class GetShaparakData(
    @SerializedName("payload")
    val payload: ArrayList<JsonObject>?,
    @SerializedName("dictionary")
    val dictionary: JsonObject?,
    @SerializedName("title")
    val title: String?,
    @SerializedName("header")
    val header: String?,
    @SerializedName("footer")
    val footer: String?
)
