/*
 * Nullable fields describing one named data entry operation.
 */
package io.calrerex.messenger.models.smartcontract

data class Op_manage_data(var entry_name:String?=null,
                   var entry_value:String?=null,
                   var source_account:String?=null,
                   var editable:Boolean?=null) : SmartContractItem(){
    init {
        // Tag 4 differs from payment (3) and transaction body (1).
        this.type = 4
    }
}
