/*
 * Maps a JSON object with status and html_message keys, either of which may be null.
 */
package io.calrerex.messenger.models.getSejam

import com.google.gson.annotations.SerializedName

data class GetSejamData(
    @SerializedName("status")
    val status: Boolean?,
    @SerializedName("html_message")
    val html_message: String?
)
