/*
 * Serializable value holder for one balance entry; only the issuer may be null.
 */
package io.calrerex.messenger.models

import java.io.Serializable

data class BasicBalance (
        var balance: String,
        var assetType: String,
        var assetCode: String,
        var assetIssuer: String?
) : Serializable
