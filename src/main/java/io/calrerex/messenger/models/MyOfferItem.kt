package io.calrerex.messenger.models

import org.calrerex.sdk.Asset
import org.calrerex.sdk.Price

/**
 * An open order as the order lists show it: the offer's fields, the code of the pair's base asset and
 * how much of it has been matched so far (filled in once its trades are loaded).
 */
data class MyOfferItem(
    val lastModifiedTime: String?,
    val buying: Asset,
    val selling: Asset,
    val id: Long,
    val amount: String,
    val price_r: Price,
    val price: String,
    val base_code: String,
    var matched: String
)
