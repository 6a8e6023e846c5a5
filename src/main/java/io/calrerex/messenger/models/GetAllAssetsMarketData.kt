/*
 * Gson deserialises a JSON object into this model: the "assets" array fills assets and
 * "base_params" fills baseParams, each element mapped key by key through the @SerializedName
 * annotations.
 */
package io.calrerex.messenger.models

import com.google.gson.annotations.SerializedName

data class GetAllAssetsMarketData(
    @SerializedName("assets")
    val assets: List<Assets>,
    @SerializedName("base_params")
    val baseParams: List<BaseParam>
) {
    /**
     * One entry of the "assets" array; createdAt stays the raw JSON string, unparsed.
     */
    data class Assets(
        @SerializedName("asc_24h")
        val asc24h: Boolean,
        @SerializedName("code")
        val code: String,
        @SerializedName("created_at")
        val createdAt: String,
        @SerializedName("divergence_24h")
        val divergence24h: Double,
        @SerializedName("image")
        val image: String,
        @SerializedName("irr")
        val irr: Int,
        @SerializedName("name")
        val name: String,
        @SerializedName("name_fa")
        val nameFa: String
    )

    /**
     * One entry of "base_params"; unlike Assets, it carries a Double value, unit labels and
     * lastUpdate.
     */
    data class BaseParam(
        @SerializedName("asc_24h")
        val asc24h: Boolean,
        @SerializedName("divergence_24h")
        val divergence24h: Double,
        @SerializedName("last_update")
        val lastUpdate: String,
        @SerializedName("name")
        val name: String,
        @SerializedName("name_fa")
        val nameFa: String,
        @SerializedName("unit")
        val unit: String,
        @SerializedName("unit_fa")
        val unitFa: String,
        @SerializedName("value")
        val value: Double
    )
}
