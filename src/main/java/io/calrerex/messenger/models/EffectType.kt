package io.calrerex.messenger.models

/**
 * The Horizon effect types an asset's history shows; value is the effect's "type" string.
 */
enum class EffectType(val value: String) {
    RECEIVED("account_credited"),
    SENT("account_debited"),
    TRADE("trade")
}
