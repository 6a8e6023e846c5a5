/*
 * Payload pairing an AES key string with its numeric id, read from "aes_key" and "id".
 */
package io.calrerex.messenger.models.KeyForCustomSegment

import com.google.gson.annotations.SerializedName

data class KeyForCustomSegmentData(
    @SerializedName("aes_key") val aesKey: String,
    @SerializedName("id") val id: Int
)
