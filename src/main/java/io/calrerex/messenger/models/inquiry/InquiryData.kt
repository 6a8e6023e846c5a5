/*
 * Wraps the inquiry rows that Gson reads from the list key.
 */
package io.calrerex.messenger.models.inquiry

import com.google.gson.annotations.SerializedName

data class InquiryData(
    @SerializedName("list")
    val list: List<Inquiry>?
)
