package io.calrerex.messenger.models

/**
 * One of the user's offers: amountFrom of currencyFrom offered at price (n/d) for currencyTo.
 */
data class MyOffer(
    val id: String,
    val currencyFrom: Currency,
    val currencyTo: Currency,
    val amountFrom: Float,
    val price: Float,
    val n: Int,
    val d: Int
)
