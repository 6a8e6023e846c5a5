package io.calrerex.messenger.models.pendingNotification

import com.google.gson.annotations.SerializedName

/**
 * A notification waiting for the user: title, body, image and an optional link.
 */
data class PendingNotificationData(
    @SerializedName("title")
    val title: String?,
    @SerializedName("body")
    val body: String?,
    @SerializedName("image")
    val image: String?,
    @SerializedName("url")
    val url: String?
)
