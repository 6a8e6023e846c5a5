package io.calrerex.messenger.models.OnlineContacts

import com.google.gson.annotations.SerializedName
import io.calrerex.messenger.models.Message
import io.calrerex.messenger.models.Meta

/**
 * Response envelope of the mobile-number lookup: the account ids found and the gift destination.
 */
data class ContactOnlineResponse(
    @SerializedName("data")
    val `data`: Data?,
    @SerializedName("meta")
    val meta: Meta?,
    @SerializedName("message")
    val message: Message?
) {
    data class Data(
        @SerializedName("account_ids")
        val accountIds: List<String>?,
        @SerializedName("gift_destination")
        val giftDestination: String?
    )
}
