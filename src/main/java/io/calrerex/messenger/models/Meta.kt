package io.calrerex.messenger.models

import com.google.gson.annotations.SerializedName

/**
 * The envelope's meta object of the wallet back end: whether the call succeeded and the server's description;
 * list answers also say whether there are more pages and where the next one is.
 */
data class Meta(
    @SerializedName("success")
    val success: Boolean,
    @SerializedName("description")
    val description: String?,
    @SerializedName("has_pagination")
    val has_pagination: Boolean = false,
    @SerializedName("links")
    val links: Links? = null
) {
    /**
     * The pagination links; next is null or empty on the last page.
     */
    data class Links(
        @SerializedName("next")
        val next: String?
    )
}
