/*
 * The meta_status object nested in DynamicSectionsData; each of its three flags is null when
 * absent.
 */
package io.calrerex.messenger.models.dynamicSections

import com.google.gson.annotations.SerializedName

data class MetaStatus(
    @SerializedName("status")
    val status: Boolean?,
    @SerializedName("disable")
    val disable: Boolean?,
    @SerializedName("hide")
    val hide: Boolean?
)
