/*
 * Gson can parse a JSON array straight into this model because the model itself extends ArrayList.
 */
package io.calrerex.messenger.models.directdebit.bank

import com.google.gson.annotations.SerializedName

class DirectDebitBanksModel : ArrayList<DirectDebitBanksModel.DirectDebitBanksModelItem>(){
    /**
     * The JSON key swift_code maps to swiftCode.
     */
    data class DirectDebitBanksModelItem(
        @SerializedName("name")
        val name: String?,
        @SerializedName("swift_code")
        val swiftCode: String?
    )
}
