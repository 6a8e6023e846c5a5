/*
 * Forms the top-level NFT record that Gson decodes from JSON, nesting an Auction and a Certificate
 * object. Every field, nested or not, is nullable, so missing keys or objects arrive as null.
 * Callers must check each level before use.
 */
package io.calrerex.messenger.models.nft

import com.google.gson.annotations.SerializedName

import java.util.ArrayList

/**
 * Because images is typed List<Any?>, Gson gives each element a generic shape such as a map,
 * string or number, so callers must cast it. Warehouses decode into a mutable java.util.ArrayList
 * of Warehouse, and the ids stay nullable Ints.
 */
data class NftData(
    @SerializedName("auction")
    val auction: Auction?,
    @SerializedName("category_id")
    val category_id: Int?,
    @SerializedName("certificate")
    val certificate: Certificate?,
    @SerializedName("created_at")
    val created_at: String?,
    @SerializedName("description")
    val description: String?,
    @SerializedName("hash")
    val hash: String?,
    @SerializedName("id")
    val id: Int?,
    @SerializedName("images")
    val images: List<Any?>?,
    @SerializedName("message")
    val message: String?,
    @SerializedName("owner_public")
    val owner_public: String?,
    @SerializedName("status")
    val status: String?,
    @SerializedName("title")
    val title: String?,
    @SerializedName("validator_id")
    val validator_id: Int?,
    @SerializedName("warehouses")
    val warehouses: ArrayList<Warehouse>?,
    @SerializedName("warehousing_id")
    val warehousing_id: Int?,
    @SerializedName("validator_name")
    val validator_name: String?,
    @SerializedName("warehousing_name")
    val warehousing_name: String?
)
