/*
 * Maps a JSON asset list: the data key fills a list of SupportedAsset, and meta holds status and
 * paging details. Gson fills each field from its SerializedName key, so snake_case keys map to
 * camelCase names.
 */
package io.calrerex.messenger.models

import com.google.gson.annotations.SerializedName

import java.util.ArrayList

data class AssetsResponse(
    @SerializedName("data")
    val `data`: ArrayList<SupportedAsset>,
    @SerializedName("meta")
    val meta: Meta
) {
    /**
     * This nested Meta is used here instead of the package-level Meta; only success is
     * non-nullable.
     */
    data class Meta(
        @SerializedName("data_type")
        val dataType: String?,
        @SerializedName("has_pagination")
        val hasPagination: Boolean?,
        @SerializedName("links")
        val links: Links?,
        @SerializedName("success")
        val success: Boolean,
        @SerializedName("description")
        val description: String?
    ) {
        /**
         * Paging links as strings; every field, including the related_endpoints list, is nullable.
         */
        data class Links(
            @SerializedName("next")
            val next: String?,
            @SerializedName("previous")
            val previous: String?,
            @SerializedName("related_endpoints")
            val relatedEndpoints: ArrayList<String>?,
            @SerializedName("self")
            val self: String?
        )
    }
}
