/*
 * Account-creation contract item tagged with type 2, whose starting balance is kept as a string.
 */
package io.calrerex.messenger.models.smartcontract

data class Op_create_account(
    var destination: String?,
    var starting_balance: String?,
    var source_account: String?,
    var editable: Boolean?
) : SmartContractItem() {
    init {
        type = 2
    }

    /**
     * All four fields start as null.
     */
    constructor() : this(null, null, null, null)
}
