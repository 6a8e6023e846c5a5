/*
 * Gson-mapped config payload carrying the dust clean address and support phone number, both
 * nullable.
 */
package io.calrerex.messenger.models.configsrequest

import com.google.gson.annotations.SerializedName

data class ConfigsData(

    @SerializedName("dust_clean_address")
    val dustCleanAddress: String?,
    @SerializedName("support_phone_number")
    val supportPhoneNumber: String?

)
