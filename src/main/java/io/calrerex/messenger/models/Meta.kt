package io.calrerex.messenger.models

import com.google.gson.annotations.SerializedName

/**
 * The envelope's meta object of the wallet back end: whether the call succeeded and the server's description.
 */
data class Meta(
    @SerializedName("success")
    val success: Boolean,
    @SerializedName("description")
    val description: String?
)
