/*
 * Gson model for an authentication reply whose data list, meta and message may each be absent,
 * leaving that field null.
 */
package io.calrerex.messenger.models.authentication

import com.google.gson.annotations.SerializedName

import io.calrerex.messenger.models.Meta

data class GetAuthenticationRequest(
    @SerializedName("data")
    val data: List<GetAuthenticationResponseData>?,

    @SerializedName("meta")
    val meta: Meta?,

    @SerializedName("message")
    val message: String?)
