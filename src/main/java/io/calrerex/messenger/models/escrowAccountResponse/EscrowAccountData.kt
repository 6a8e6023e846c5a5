/*
 * Holds the public and secret strings from a reply's data object; either may be null.
 */
package io.calrerex.messenger.models.escrowAccountResponse

import com.google.gson.annotations.SerializedName

data class EscrowAccountData(
    @SerializedName("public")
    val `public`: String?,
    @SerializedName("secret")
    val secret: String?
)
