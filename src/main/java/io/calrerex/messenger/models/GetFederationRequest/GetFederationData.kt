/*
 * Gson maps a federation lookup's JSON payload onto this record, one nullable String per key, so a
 * key absent from the response leaves its property null.
 */
package io.calrerex.messenger.models.GetFederationRequest

import com.google.gson.annotations.SerializedName

/**
 * Property status reads the iban_status key, so renaming either side breaks the mapping.
 */
data class GetFederationData(
        @SerializedName("birthdate") val birthdate: String?,
        @SerializedName("first_name") val firstName: String?,
        @SerializedName("iban") val iban: String?,
        @SerializedName("iban_status") val status: String?,
        @SerializedName("calrerex_address") val calrerexAddress: String?,
        @SerializedName("last_name") val lastName: String?,
        @SerializedName("mobile") val mobile: String?,
        @SerializedName("national_id") val nationalId: String?,
        @SerializedName("html_message") val html_message: String?,
        @SerializedName("message") val message: String?,
        @SerializedName("card_number") val cardNumber: String?,
        @SerializedName("postal_code") val postalCode: String?
)
