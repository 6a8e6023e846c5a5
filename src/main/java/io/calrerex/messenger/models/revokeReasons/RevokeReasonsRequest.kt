/*
 * Extending ArrayList lets Gson parse a top-level JSON array directly into items, each with a
 * nullable code and title.
 */
package io.calrerex.messenger.models.revokeReasons

import com.google.gson.annotations.SerializedName

class RevokeReasonsRequest : ArrayList<RevokeReasonsRequest.RevokeReasonsRequestItem>(){
    data class RevokeReasonsRequestItem(
        @SerializedName("code")
        val code: Int?,
        @SerializedName("title")
        val title: String?
    )
}
