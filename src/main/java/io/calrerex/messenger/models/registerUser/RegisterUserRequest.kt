/*
 * Gson envelope pairing a RegisterUserData payload under the data key with the shared Meta and
 * Message models.
 */
package io.calrerex.messenger.models.registerUser

import com.google.gson.annotations.SerializedName
import io.calrerex.messenger.models.Message
import io.calrerex.messenger.models.Meta

data class RegisterUserRequest(
    @SerializedName("data")val data: RegisterUserData?,
    @SerializedName("meta")val meta: Meta?,
    @SerializedName("message")val message: Message?
)
