/*
 * Gson-mapped details of a created contract: its identity, status, account and signature counts,
 * editable and signable flags, and time bounds.
 */
package io.calrerex.messenger.models.smartcontract

import com.google.gson.annotations.SerializedName

/**
 * Timestamps and time bounds stay as raw strings, and SerializedName maps the snake_case JSON keys
 * to camelCase properties.
 */
data class CreateContractResponseData(
    @SerializedName("created_at")
    val createdAt: String?,
    @SerializedName("created_by")
    val createdBy: String?,
    @SerializedName("editable")
    val editable: Boolean?,
    @SerializedName("envelope")
    val envelope: String?,
    @SerializedName("id")
    val id: Int?,
    @SerializedName("message")
    val message: String?,
    @SerializedName("name")
    val name: String?,
    @SerializedName("num_of_accounts")
    val numOfAccounts: Int?,
    @SerializedName("num_of_signatures")
    val numOfSignatures: Int?,
    @SerializedName("signable")
    val signable: Boolean?,
    @SerializedName("status")
    val status: String?,
    @SerializedName("time_bound_max")
    val timeBoundMax: String?,
    @SerializedName("time_bound_min")
    val timeBoundMin: String?
)
