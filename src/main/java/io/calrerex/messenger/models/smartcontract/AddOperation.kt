/*
 * Smart-contract item that carries only an operation count.
 */
package io.calrerex.messenger.models.smartcontract

data class AddOperation(
    var numberOperation:Int?
) : SmartContractItem() {
    init {
        // Type tag 6 sets this item apart from the other item kinds.
        type = 6
    }
}
