/*
 * Holds a token, refresh token and invitation code, where is_new_user binds to newUser and missing
 * keys stay null.
 */
package io.calrerex.messenger.models.verify

import com.google.gson.annotations.SerializedName

data class VerifyDeviceData(
    @SerializedName("token")
    val token: String?,
    @SerializedName("invitation_code")
    val invitationCode: String?,
    @SerializedName("is_new_user")
    val newUser: Boolean?,
    @SerializedName("refresh_token")
    val refreshToken: String?
)
