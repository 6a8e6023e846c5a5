/*
 * Describes one warehouse record that Gson fills from JSON keys named exactly like each property.
 */
package io.calrerex.messenger.models.nft

import com.google.gson.annotations.SerializedName

/**
 * Every field has a nullable type, so a key missing from the JSON is read as null; only id is a
 * var, so it alone can be reassigned after parsing.
 */
data class Warehouse(
    @SerializedName("audit_centre") val audit_centre: String?,
    @SerializedName("audit_date") val audit_date: String?,
    @SerializedName("code") val code: String?,
    @SerializedName("issuer") val issuer: String?,
    @SerializedName("receipt_note") val receipt_note: String?,
    @SerializedName("warehouse_centre") val warehouse_centre: String?,
    @SerializedName("warehouse_hash") val warehouse_hash: String?,
    @SerializedName("warehouse_tracking_code") val warehouse_tracking_code: String?,
    @SerializedName("issued_at") val issued_at: String?,
    @SerializedName("id") var id: Int?,
    @SerializedName("owner_public") val owner_public: String?,
    @SerializedName("drn_burned") val drn_burned: Boolean?
)
