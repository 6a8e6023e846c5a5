/*
 * Gson binds a JSON object whose single kyc key holds a nested object of snake_case String fields
 * plus one Boolean.
 */
package io.calrerex.messenger.models.registerUser

import com.google.gson.annotations.SerializedName

/**
 * Unlike every other property here, kyc is a var and can be reassigned after parsing.
 */
data class RegisterUserData(
    @SerializedName("kyc")var kyc: Kyc?
) {
    /**
     * Every property is nullable, so absent JSON keys come through as null; Kotlin names are
     * camelCase except birth_certificate_number.
     */
    data class Kyc(
        @SerializedName("calrerex_address")val calrerexAddress: String?,
        @SerializedName("first_name")val firstName: String?,
        @SerializedName("last_name")val lastName: String?,
        @SerializedName("national_id")val nationalId: String?,
        @SerializedName("mobile")val mobile: String?,
        @SerializedName("birthdate")val birthdate: String?,
        @SerializedName("iban")val iban: String?,
        @SerializedName("card_number")val cardNumber: String?,
        @SerializedName("shahkar_status")val shahkarStatus: Boolean?,
        @SerializedName("father_name")val fatherName: String?,
        @SerializedName("birth_certificate_number")val birth_certificate_number: String?,
        @SerializedName("serial_no")val serialNo: String?,
        @SerializedName("email")val email: String?,
        @SerializedName("gender")val gender: String?,
        @SerializedName("type")val type: String?
    )
}
