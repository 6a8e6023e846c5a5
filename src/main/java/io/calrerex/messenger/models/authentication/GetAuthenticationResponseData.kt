/*
 * Gson model for one authentication entry; the JSON keys telephone and public fill phone and
 * accountId, and absent keys give null.
 */
package io.calrerex.messenger.models.authentication

import com.google.gson.annotations.SerializedName

data class GetAuthenticationResponseData(

    @SerializedName("address")
    val address: String?,

    @SerializedName("name")
    val name: String?,

    @SerializedName("telephone")
    val phone: String?,

    @SerializedName("public")
    val accountId: String?,

    @SerializedName("message")
    val message: String?)
