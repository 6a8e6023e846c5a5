/*
 * Models the data block of a federation PUT reply as nullable strings that Gson fills from the
 * named JSON keys: identity details, an iban with its status, pending iban, national id and birth
 * date, messages and a card number.
 */
package io.calrerex.messenger.models.federation.put

import com.google.gson.annotations.SerializedName

/**
 * Two properties differ from their JSON keys: iban_status is read into status and card_number into
 * cardNumber, so callers must use the Kotlin names.
 */
data class FederationPutData (
        @SerializedName("calrerex_address")
        val calrerex_address: String?,

        @SerializedName("first_name")
        val first_name: String?,

        @SerializedName("last_name")
        val last_name: String?,

        @SerializedName("national_id")
        val national_id: String?,

        @SerializedName("mobile")
        val mobile: String?,

        @SerializedName("birthdate")
        val birthdate: String?,

        @SerializedName("iban")
        val iban: String?,

        @SerializedName("iban_status")
        val status: String?,

        @SerializedName("pending_iban")
        val pending_iban: String?,

        @SerializedName("pending_national_id")
        val pending_national_id: String?,

        @SerializedName("pending_birth_date")
        val pending_birth_date: String?,

        @SerializedName("html_message")
        val html_message: String?,


        @SerializedName("message")
        val message: String?,

        @SerializedName("type")
        val type: String?,

        @SerializedName("card_number")
        val cardNumber: String?
)
