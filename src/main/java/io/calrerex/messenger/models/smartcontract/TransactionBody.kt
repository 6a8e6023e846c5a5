/*
 * Nullable transaction-level fields, with sequence number, fee and time bounds held as strings,
 * plus name and editable and signable flags.
 */
package io.calrerex.messenger.models.smartcontract

data class TransactionBody(var source_account:String?,
                           var sequence_number:String?,
                           var base_fee:String?,
                           var memo:String?,
                           var timeBoundStart:String?,
                           var timeBoundEnd:String?,
                           var name:String?,
                           var editable:Boolean?,
                           var signable:Boolean?):SmartContractItem(){
    init {
        // Type code 1, unlike the two operation items.
        this.type = 1
    }
}
