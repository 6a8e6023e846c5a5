/*
 * Carries the success flag, which is nullable so a missing key reads as null.
 */
package io.calrerex.messenger.models.uploadeRespinse

import com.google.gson.annotations.SerializedName

data class Meta(
    @SerializedName("success")
    var success: Boolean?
)
