/*
 * A Gson-mapped list of country entries, each binding JSON keys to nullable fields.
 */
package io.calrerex.messenger.models

import com.google.gson.annotations.SerializedName

/**
 * Subclassing ArrayList gives Gson a concrete type into which it can read a top-level JSON array
 * of items.
 */
class CountryCodesModel : ArrayList<CountryCodesModel.CountryCodesModelItem>(){
    data class CountryCodesModelItem(
        @SerializedName("alpha3Code")
        var alpha3Code: String?,
        @SerializedName("callingCodes")
        var callingCodes: List<String?>?,
        @SerializedName("flag")
        var flag: String?,
        @SerializedName("name")
        var name: String?,
        @SerializedName("nativeName")
        var nativeName: String?
    )
}
