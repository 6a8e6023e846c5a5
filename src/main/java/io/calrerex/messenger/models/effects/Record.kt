package io.calrerex.messenger.models.effects

import com.google.gson.annotations.SerializedName

/**
 * One effect: its type, amount and time, the asset moved, or for a trade the sold and bought sides, and
 * the link to its operation. The asset codes can be replaced (native gets a label).
 */
data class Record(
    @SerializedName("type")
    val type: String?,
    @SerializedName("amount")
    val amount: String?,
    @SerializedName("created_at")
    val createdAt: String?,
    @SerializedName("asset_type")
    val assetType: String?,
    @SerializedName("asset_code")
    var assetCode: String?,
    @SerializedName("sold_asset_type")
    val soldAssetType: String?,
    @SerializedName("sold_asset_code")
    var soldAssetCode: String?,
    @SerializedName("sold_amount")
    val soldAmount: String?,
    @SerializedName("bought_asset_type")
    val boughtAssetType: String?,
    @SerializedName("bought_asset_code")
    var boughtAssetCode: String?,
    @SerializedName("bought_amount")
    val boughtAmount: String?,
    @SerializedName("_links")
    val links: Links?
) {
    data class Links(
        @SerializedName("operation")
        val operation: Effects.Href?
    )
}
