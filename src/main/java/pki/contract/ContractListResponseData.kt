/*
 * Gson model of one row in a contract list: counts of signers and signatures, owner, creation time
 * and a signed flag, all nullable.
 */
package pki.contract

import com.google.gson.annotations.SerializedName

data class ContractListResponseData(
    @SerializedName("id")
    val id: String?,

    @SerializedName("title")
    val title: String?,

    @SerializedName("number_of_signers")
    val numberOfSigners: Int?,

    @SerializedName("number_of_signs")
    val numberOfSigns: Int?,

    @SerializedName("created_at")
    val createdAt: String?,

    @SerializedName("owner_public")
    val ownerPublic: String?,

    @SerializedName("is_signed")
    val isSigned: Boolean?
) {
    /**
     * Labels numberOfSigners membersCount and numberOfSigns signersCount in the log line.
     */
    override fun toString(): String {
        return "PkiContractListResponseData(contractId=$id, contractTitle=$title, membersCount=$numberOfSigners, signersCount=$numberOfSigns, createdAt=$createdAt, ownerPublic=$ownerPublic, is_signed=$isSigned)"
    }
}
