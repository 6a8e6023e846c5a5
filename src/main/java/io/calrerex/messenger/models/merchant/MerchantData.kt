/*
 * Gson-mapped model of a merchant payload: the outer class groups required and optional business
 * fields into two nested classes, next to signer details, a signer flag, a status code and a
 * message. Every property is declared nullable, so a key missing from the JSON leaves null in its
 * field, and readers must check before use.
 */
package io.calrerex.messenger.models.merchant

import com.google.gson.annotations.SerializedName

/**
 * Each SerializedName fixes the JSON key, so a Kotlin property can be renamed without changing the
 * wire format, but editing an annotation string changes which key is read and written. Only
 * merchant_signature_title is val; the rest can be reassigned after parsing.
 */
data class MerchantData(
    @SerializedName("mandatories")
    var mandatories: Mandatories?,

    @SerializedName("optional")
    var optional: Optional?,

    @SerializedName("signer")
    var signer: SignerModel?,

    @SerializedName("signer_status")
    var signer_status: Boolean?,

    @SerializedName("status")
    var status: Int?,

    @SerializedName("message")
    var message: String?,

    @SerializedName("merchant_signature_title")
    val merchant_signature_title: String?

){
    /**
     * Category, country and postal codes are kept as strings, while business_type arrives as an
     * Int code.
     */
    data class Mandatories(
        @SerializedName("business_category_code")
        var businessCategoryCode: String?,

        @SerializedName("business_sub_category_code")
        var businessSubCategoryCode: String?,

        @SerializedName("business_type")
        var bussinessType: Int?,

        @SerializedName("country_code")
        var countryCode: String?,

        @SerializedName("name_en")
        var nameEn: String?,

        @SerializedName("name_fa")
        var nameFa: String?,

        @SerializedName("postal_code")
        var postalCode: String?,

        @SerializedName("telephone")
        var telephone: String?,
    )

    /**
     * Dates stay plain strings, and type fields stay Int codes; nothing here parses or checks
     * them, so any conversion is left to callers.
     */
    data class Optional(
        @SerializedName("address")
        var address: String?,

        @SerializedName("business_cert_num")
        var businessCertNum: String?,

        @SerializedName("cert_expiry_date")
        var certExpiryDate: String?,

        @SerializedName("cert_issue_date")
        var certIssueDate: String?,

        @SerializedName("city_code")
        var cityCode: String?,

        @SerializedName("description")
        var description: String?,

        @SerializedName("e_trust_cert_issue_date")
        var eTrustCertIssueDate: String?,
        @SerializedName("e_trust_cert_expiry_date")
        var eTrustCertExpiryDate: String?,

        @SerializedName("e_trust_cert_type")
        var eTrustCertType: Int?,

        @SerializedName("email_address")
        var emailAddress: String?,

        @SerializedName("ownership_type")
        var ownershipType: Int?,

        @SerializedName("province_code")
        var provinceCode: String?,

        @SerializedName("rental_contract_number")
        var rentalContractNumber: String?,

        @SerializedName("rental_expiry_date")
        var rentalExpiryDate: String?,

        @SerializedName("website_address")
        var websiteAddress: String?

    )
}
