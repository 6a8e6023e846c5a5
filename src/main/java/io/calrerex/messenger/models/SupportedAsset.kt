/*
 * Holds one asset's listing details, display flags and optional SDK Asset in a mutable,
 * Serializable data class, so an instance can pass whole through Java serialization; the secondary
 * constructor builds a placeholder from just a code and issuer.
 */
package io.calrerex.messenger.models

import java.io.Serializable
import org.calrerex.sdk.Asset

/**
 * Generated equals and hashCode cover every primary-constructor property, so equal code and issuer
 * alone do not make two instances equal.
 */
data class SupportedAsset(
    var id: Int,
    var code: String,
    var image: String,
    var issuer: String,
    var limit: String,
    var name: String,
    var fee: String,
    var createdAt: String?,
    var updatedAt: String?,
    var amount: String?,
    var type: SupportedAssetType? = SupportedAssetType.NOT_ADDED,
    var asset: Asset?,
    var whitepaper: String?,
    var contract: String?,
    var anchor:String,
    var decimal:Int,
    var display_refund:Boolean,
    var domain:String,
    var display:Boolean,
    var description:String?,
    var irr:String,
    var display_sale:Boolean,
    var display_info:Boolean,
    var divergence_24h:Float,
    var display_qr:Boolean,
    var display_trade:Boolean,
    var asset_type:String,
    var display_send: Boolean?,
    var display_share: Boolean?
) : Serializable {
    /**
     * Fills other fields with empty strings, zero or false, irr with "0", and passes null for
     * type, so the NOT_ADDED default is skipped here.
     */
    constructor(code: String, issuer: String) : this(
        0,
        code,
        "",
        issuer,
        "",
        "",
        "",
        "",
        "",
        "",
        null,
        null,
        "",
        "",
        "",
        0,
        false,
        "",
        false,
        "",
        "0",
        false,
        false,
        0.0f,
        display_qr = false,
        display_trade = false,
        asset_type = "",
        display_send = false,
        display_share = false

    )
}
