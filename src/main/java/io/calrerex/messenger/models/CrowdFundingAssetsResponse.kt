/*
 * Gson model of a JSON response whose "data" array lists crowd-funding supported assets and whose
 * "meta" object carries type, pagination and success details.
 */
package io.calrerex.messenger.models

import com.google.gson.annotations.SerializedName
import java.util.ArrayList

data class CrowdFundingAssetsResponse(
    @SerializedName("data")
    val `data`: ArrayList<CrowdFundingSupportedAsset>,
    @SerializedName("meta")
    val meta: Meta
) {
    /**
     * Links and description are nullable, so a response with no links object or no description
     * still maps to Meta.
     */
    data class Meta(
        @SerializedName("data_type")
        val dataType: String,
        @SerializedName("has_pagination")
        val hasPagination: Boolean,
        @SerializedName("links")
        val links: Links?,
        @SerializedName("success")
        val success: Boolean,
        @SerializedName("description")
        val description: String?
    ) {
        /**
         * Holds the link strings from the "links" JSON object.
         */
        data class Links(
            @SerializedName("next")
            val next: String,
            @SerializedName("previous")
            val previous: String,
            @SerializedName("related_endpoints")
            val relatedEndpoints: ArrayList<String>,
            @SerializedName("self")
            val self: String
        )
    }
}
