package sender

import com.google.gson.annotations.SerializedName

/**
 * The device a notification or diagnostic upload comes from, in the body shape of the back end's notification
 * registration: mobile number, platform and push token.
 */
data class SenderInfo(
    @SerializedName("mobile")
    val mobile: String?,
    @SerializedName("platform")
    val platform: String?,
    @SerializedName("push_token")
    val pushToken: String?
)
