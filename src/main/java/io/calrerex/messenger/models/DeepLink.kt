package io.calrerex.messenger.models

/**
 * A deep link's payload: its type ("payment", "buy_token" ...), the destination, amount, asset code, memo
 * and asset issuer.
 */
data class DeepLink(
    val type: String?,
    val destination: String?,
    val amount: String?,
    val code: String?,
    val memo: String?,
    val issuer: String?
)
