/*
 * Holds the version-check payload that Gson parses; the nullable fields stay null when their JSON
 * keys are absent.
 */
package io.calrerex.messenger.models.GetVersionRequest

import com.google.gson.annotations.SerializedName

data class GetVersionData(
    @SerializedName("force_update") val forceUpdate: Boolean?,
    @SerializedName("link") val link: String?,
    @SerializedName("show_update") val showUpdate: Boolean?,
    @SerializedName("latest_update") val latest_update: Boolean = false
)
