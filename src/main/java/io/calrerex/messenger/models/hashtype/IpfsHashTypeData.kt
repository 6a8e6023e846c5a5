/*
 * Holds the mime_type value that Gson reads from a hash type reply's data block.
 */
package io.calrerex.messenger.models.hashtype

import com.google.gson.annotations.SerializedName

data class IpfsHashTypeData(

    @SerializedName("mime_type")
    val mime_type: String?
)
