/*
 * Holds a merchant's business, certificate, rental, contact and location details as nullable
 * properties that Gson maps to and from JSON. Each JSON key comes from its @SerializedName
 * annotation rather than the property name, so bussinessType travels as business_type and renaming
 * a property leaves the wire format unchanged. Dates, postal and location codes and category codes
 * are kept as strings, while the type fields are Ints.
 */
package io.calrerex.messenger.models.merchant

import com.google.gson.annotations.SerializedName

/**
 * With Gson's default settings, a property left null is omitted from the serialized JSON, and a
 * key missing from incoming JSON leaves its property null.
 */
data class SubmitMerchantModel(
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
    @SerializedName("address")
    var address: String?,
    @SerializedName("business_cert_num")
    var businessCertNum: String?,
    @SerializedName("city_code")
    var cityCode: String?,
    @SerializedName("description")
    var description: String?,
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
    @SerializedName("website_address")
    var websiteAddress: String?,
    @SerializedName("cert_expiry_date")
    var certExpiryDate: String?,
    @SerializedName("cert_issue_date")
    var certIssueDate: String?,
    @SerializedName("e_trust_cert_issue_date")
    var eTrustCertIssueDate: String?,
    @SerializedName("e_trust_cert_expiry_date")
    var eTrustCertExpiryDate: String?,
    @SerializedName("rental_expiry_date")
    var rentalExpiryDate: String?

)
