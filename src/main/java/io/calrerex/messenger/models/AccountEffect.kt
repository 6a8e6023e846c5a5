/*
 * Holds one account effect; asset code and amount may be null.
 */
package io.calrerex.messenger.models

public data class AccountEffect(
    var type: String,
    var createdAt: String,
    var assetCode: String?,
    var amount: String?,
    var operationLink: String
)
