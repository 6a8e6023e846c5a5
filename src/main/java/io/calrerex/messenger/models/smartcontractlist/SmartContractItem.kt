/*
 * Holds one smart contract row with every field a nullable String, filled by Gson through
 * SmartContractListResponse.data, so each snake_case property name is its JSON key.
 */
package io.calrerex.messenger.models.smartcontractlist

data class SmartContractItem(
    var time_bound_min: String?,
    var time_bound_max: String?,
    var num_of_accounts: String?,
    var num_of_signatures: String?,
    var status: String?,
    var created_at: String?,
    var status_text: String?,
    var id: String?,
    var envelope: String?,
    var signable: String?,
    var editable: String?,
    var name: String?,
    var message: String?,
    var created_by: String?
)
