/*
 * Gson model carrying one signature of a contract: contract_id, signer_public, signed_hash, a
 * numeric status, the signed file name and old_ipfs_address, all nullable.
 */
package pki.contract

import com.google.gson.annotations.SerializedName

data class SubmitContractDetail(
    @SerializedName("contract_id")
    val contract_id: Int?,

    @SerializedName("signer_public")
    val signer_public: String?,

    @SerializedName("signed_hash")
    val signed_hash: String?,

    @SerializedName("status")
    val status: Int?,

    @SerializedName("signed_file_name")
    val signed_file_name: String?,

    @SerializedName("old_ipfs_address")
    val old_ipfs_address: String?
) {
    /**
     * Log label reads PkiSubmitContractDetailToServer rather than the class name.
     */
    override fun toString(): String {
        return "PkiSubmitContractDetailToServer(contract_id=$contract_id, signer_public=$signer_public, signed_hash=$signed_hash, status=$status, signed_file_name=$signed_file_name, old_ipfs_address=$old_ipfs_address)"
    }
}
