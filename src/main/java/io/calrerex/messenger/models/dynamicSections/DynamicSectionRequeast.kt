/*
 * Gson fills this holder from a reply's data list, meta and message keys; each may be null.
 */
package io.calrerex.messenger.models.dynamicSections

import com.google.gson.annotations.SerializedName

import io.calrerex.messenger.models.Meta

data class DynamicSectionRequeast(
    @SerializedName("data")
    val data: ArrayList<DynamicSectionsData>?,
    @SerializedName("meta")
    val meta: Meta?,
    @SerializedName("message")
    val message: String?
)
