/*
 * Holds one crowdfunding-supported asset as a mutable data record: identity and issuer strings, an
 * optional SDK Asset, display_* switches, and cf_* crowdfunding status, dates and total price.
 * Being a data class, its equality, hashing and copy take in every constructor property.
 */
package io.calrerex.messenger.models

import org.calrerex.sdk.Asset

data class CrowdFundingSupportedAsset(
        var id: Int,
        var code: String,
        var image: String,
        var issuer: String,
        var limit: String,
        var name: String,
        var fee: String,
        var createdAt: String,
        var updatedAt: String,
        var amount: String?,
        var type: CrowdFundingSupportedAssetType? = CrowdFundingSupportedAssetType.NOT_ADDED,
        var asset: Asset?,
        var whitepaper: String,
        var contract: String,
        var anchor: String,
        var decimal: Int,
        var display_refund: Boolean,
        var domain: String,
        var display: Boolean,
        var description: String?,
        var irr: Int,
        var display_sale: Boolean,
        var display_info: Boolean,
        var divergence_24h: Float,
        var disclaimer: String?,
        var introduction: String?,
        var participation: Int,
        var display_trade: Boolean,
        var display_qr: Boolean,
        var cf_status: String?,
        var cf_total_price: Double,
        var cf_start_date: String?,
        var cf_end_date: String?,
        var display_share: Boolean?,
        var display_send: Boolean?
)
