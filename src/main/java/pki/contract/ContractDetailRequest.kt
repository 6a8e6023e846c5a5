/*
 * Gson envelope holding one contract under data, plus meta and message; absent keys leave fields
 * null.
 */
package pki.contract

import com.google.gson.annotations.SerializedName

import io.calrerex.messenger.models.Meta

data class ContractDetailRequest(
    @SerializedName("data")
    val data: ContractDetailResponseData?,

    @SerializedName("meta")
    val meta: Meta?,

    @SerializedName("message")
    val message: String?
) {
    /**
     * Prefixes output with Pki, unlike the class name.
     */
    override fun toString(): String {
        return "PkiContractDetailRequest(data=$data, meta=$meta, message=$message)"
    }
}
