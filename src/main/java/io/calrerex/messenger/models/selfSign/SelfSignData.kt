/*
 * Gson-mapped entry holding a single address, which may be null.
 */
package io.calrerex.messenger.models.selfSign

import com.google.gson.annotations.SerializedName

data class SelfSignData(
    @SerializedName("address")
    var address: String?
)
