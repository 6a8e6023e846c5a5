package io.calrerex.messenger.models.Invitation

import com.google.gson.annotations.SerializedName
import io.calrerex.messenger.models.Message
import io.calrerex.messenger.models.Meta

/**
 * Response envelope of registering an invitation code; data tells whether the code was accepted.
 */
data class RegisterInvitationCodeResponse(
    @SerializedName("data")
    val `data`: Boolean?,
    @SerializedName("meta")
    val meta: Meta?,
    @SerializedName("message")
    val message: Message?
)
