/*
 * Account-merge contract item, tagged with type 5.
 */
package io.calrerex.messenger.models.smartcontract

data class Op_account_merge(
    var destination: String?,
    var source_account: String?,
    var editable: Boolean?
) : SmartContractItem() {
    init {
        type = 5
    }

    /**
     * Builds an empty item with all fields null, and type is still 5.
     */
    constructor() : this(null, null, null)
}
