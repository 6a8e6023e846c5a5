package io.calrerex.messenger.models

/**
 * An asset as the order-book tasks take it: its type ("native" or a credit type), code and issuer.
 */
data class DataAsset(
    val type: String,
    val code: String?,
    val issuer: String?
)
