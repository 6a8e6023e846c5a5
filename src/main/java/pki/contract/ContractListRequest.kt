package pki.contract

import com.google.gson.annotations.SerializedName

import io.calrerex.messenger.models.Meta

/**
 * Same envelope as the detail request; data is a list of contracts.
 */
data class ContractListRequest(
    @SerializedName("data")
    val data: List<ContractListResponseData>?,

    @SerializedName("meta")
    val meta: Meta?,

    @SerializedName("message")
    val message: String?
) {
    override fun toString(): String {
        return "PkiContractListRequest(data=$data, meta=$meta, message=$message)"
    }
}
