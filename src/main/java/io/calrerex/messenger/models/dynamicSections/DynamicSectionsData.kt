/*
 * One entry of DynamicSectionRequeast's data list, filled by Gson from snake_case JSON keys such
 * as max_custom_layers and redirect_url.
 */
package io.calrerex.messenger.models.dynamicSections

import com.google.gson.annotations.SerializedName

data class DynamicSectionsData(
    @SerializedName("id")
    val id: Int,
    @SerializedName("max_custom_layers")
    val maxCustomLayers: Int,
    @SerializedName("message")
    val message: String,
    @SerializedName("redirect_url")
    val redirectUrl: String,
    @SerializedName("status")
    val status: Int,
    @SerializedName("title")
    val title: String,
    @SerializedName("meta_status")
    val metaStatus: MetaStatus
)
