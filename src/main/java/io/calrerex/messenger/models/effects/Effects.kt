package io.calrerex.messenger.models.effects

import com.google.gson.annotations.SerializedName

/**
 * A page of an account's effects from Horizon: the records and the link to the next page.
 */
data class Effects(
    @SerializedName("_embedded")
    val embedded: Embedded?,
    @SerializedName("_links")
    val links: Links?
) {
    data class Embedded(
        @SerializedName("records")
        val records: List<Record>
    )

    data class Links(
        @SerializedName("next")
        val next: Href?
    )

    data class Href(
        @SerializedName("href")
        val href: String?
    )
}
