/*
 * Gson model of one contract's details as returned by the server, including its nested list of
 * signers. Every property is nullable and id is read as a string; each toString writes its own
 * labels, so log lines may not match property names.
 */
package pki.contract

import com.google.gson.annotations.SerializedName

data class ContractDetailResponseData(
    @SerializedName("description")
    val description: String?,

    @SerializedName("hash")
    val hash: String?,

    @SerializedName("title")
    val title: String?,

    @SerializedName("signers")
    val signers: List<Signer>?,

    @SerializedName("id")
    val id: String?,

    @SerializedName("owner_public")
    val ownerPublic: String?,

    @SerializedName("file_name")
    val fileName: String?,

    @SerializedName("created_at")
    val createdAt: String?,

    @SerializedName("ipfs_address")
    val ipfsAddress: String?,

    @SerializedName("content_type")
    val contentType: String?
) {
    /**
     * Property names differ from the JSON keys: signer_public, signed_hash and signed_at map to
     * signerPublic, signedHash and sign_date.
     */
    data class Signer(
        @SerializedName("signer_public")
        val signerPublic: String?,

        @SerializedName("signed_hash")
        val signedHash: String?,

        @SerializedName("signed_at")
        val sign_date: String?
    ) {
        /**
         * Output labels match property names, including sign_date.
         */
        override fun toString(): String {
            return "Signer(signerPublic=$signerPublic, signedHash=$signedHash, sign_date=$sign_date)"
        }
    }

    /**
     * Labels description, hash, title and id as contractDescription, contractFileHash,
     * contractTitle and contractId, and keeps ipfs_address and content_type in snake case.
     */
    override fun toString(): String {
        return "PkiContractDetailResponseData(contractDescription=$description, contractFileHash=$hash, contractTitle=$title, signers=$signers, contractId=$id, ownerPublic=$ownerPublic, fileName=$fileName, createdAt=$createdAt, ipfs_address=$ipfsAddress, content_type=$contentType)"
    }
}
