/*
 * Gson envelope wrapping the server's reply to contract creation under data, with meta and
 * message; every field is nullable.
 */
package pki.contract

import com.google.gson.annotations.SerializedName

import io.calrerex.messenger.models.Meta

data class NewContractRequest(
    @SerializedName("data")
    val data: NewContractResponse?,

    @SerializedName("meta")
    val meta: Meta?,

    @SerializedName("message")
    val message: String?
) {
    override fun toString(): String {
        return "PkiNewContractRequest(data=$data, meta=$meta, message=$message)"
    }
}
