package io.calrerex.messenger.models.pendingNotification

import com.google.gson.annotations.SerializedName
import io.calrerex.messenger.models.Message
import io.calrerex.messenger.models.Meta

/**
 * Response envelope of the pending notifications.
 */
data class PendingNotificationRequest(
    @SerializedName("data")
    val `data`: List<PendingNotificationData>?,
    @SerializedName("meta")
    val meta: Meta?,
    @SerializedName("message")
    val message: Message?
)
