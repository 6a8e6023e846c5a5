/*
 * Gson model for business category codes, each item carrying a code, a title and an optional list
 * of sub-entries.
 */
package io.calrerex.messenger.models.categoryCode

import com.google.gson.annotations.SerializedName

/**
 * Extending ArrayList lets Gson read a bare top-level JSON array straight into this type.
 */
class BusinessCategoryCodeModel : ArrayList<BusinessCategoryCodeModel.BusinessCategoryCodeModelItem>(){
    data class BusinessCategoryCodeModelItem(
        @SerializedName("code")
        var code: String?,
        @SerializedName("sub")
        var sub: List<Sub?>?,
        @SerializedName("title")
        var title: String?
    ) {
        /**
         * Sub-entries are read from the capitalized keys Code and Title, unlike the parent item's
         * lowercase keys.
         */
        data class Sub(
            @SerializedName("Code")
            var code: String?,
            @SerializedName("Title")
            var title: String?
        )
    }
}
