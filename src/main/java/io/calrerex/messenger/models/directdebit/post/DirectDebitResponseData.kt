/*
 * Gson model of a reply that holds a nullable status flag and redirect URL, read from the keys
 * status and redirect_url.
 */
package io.calrerex.messenger.models.directdebit.post

import com.google.gson.annotations.SerializedName

data class DirectDebitResponseData(
    @field:SerializedName("status") val status: Boolean?,
    @field:SerializedName("redirect_url") val redirectUrl: String?
)
