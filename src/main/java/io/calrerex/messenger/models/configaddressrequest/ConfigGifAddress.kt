package io.calrerex.messenger.models.configaddressrequest

import com.google.gson.annotations.SerializedName
import io.calrerex.messenger.models.Message
import io.calrerex.messenger.models.Meta

/**
 * Response envelope of setting the gift destination; data holds the address now stored.
 */
data class ConfigGifAddress(
    @SerializedName("data")
    val `data`: Data?,
    @SerializedName("meta")
    val meta: Meta?,
    @SerializedName("message")
    val message: Message?
) {
    data class Data(
        @SerializedName("gift_destination")
        val giftDestination: String?
    )
}
