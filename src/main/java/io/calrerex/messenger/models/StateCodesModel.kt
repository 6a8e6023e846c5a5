package io.calrerex.messenger.models

import com.google.gson.annotations.SerializedName

/**
 * The provinces with their cities. Extends ArrayList so Gson can read the top-level JSON array straight
 * into it.
 */
class StateCodesModel : ArrayList<StateCodesModel.StateCodesModelItem>() {
    data class StateCodesModelItem(
        @SerializedName("id")
        var id: Int?,
        @SerializedName("name")
        var name: String?,
        @SerializedName("cities")
        var cities: List<City?>?
    )

    data class City(
        @SerializedName("id")
        var id: Int?,
        @SerializedName("name")
        var name: String?
    )
}
