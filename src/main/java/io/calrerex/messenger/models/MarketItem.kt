/*
 * Holds an Int type and a required counter, plus nullable base, divergence_24h, counter_value and
 * price strings.
 */
package io.calrerex.messenger.models

data class MarketItem(
    var type: Int,
    var counter: String,
    var base: String?,
    var divergence_24h: String?,
    var counter_value: String?,
    var price: String?)
