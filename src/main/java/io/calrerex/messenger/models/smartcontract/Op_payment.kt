/*
 * Nullable payment operation fields: destination, asset, string amount, source account, editable
 * flag.
 */
package io.calrerex.messenger.models.smartcontract

import io.calrerex.messenger.models.SupportedAsset

data class Op_payment(var destination:String?=null,
                      var asset: SupportedAsset?=null,
                      var amount:String?=null,
                      var source_account:String?=null,
                      var editable:Boolean?=null):SmartContractItem(){
    init {
        // Type code 3 is set for every payment item.
        this.type = 3
    }
}
