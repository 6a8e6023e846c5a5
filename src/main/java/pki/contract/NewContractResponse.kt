/*
 * Gson model of a newly created contract as returned under data in NewContractRequest. Unlike the
 * detail and list models, id is read as an Int, so a non-numeric id would fail parsing.
 */
package pki.contract

import com.google.gson.annotations.SerializedName

data class NewContractResponse(
    @SerializedName("created_at")
    val createdAt: String?,

    @SerializedName("description")
    val description: String?,

    @SerializedName("hash")
    val hash: String?,

    @SerializedName("id")
    val id: Int?,

    @SerializedName("ipfs_address")
    val ipfsAddress: String?,

    @SerializedName("owner_public")
    val ownerPublic: String?,

    @SerializedName("title")
    val title: String?
) {
    override fun toString(): String {
        return "PkiNewContractResponse(createdAt=$createdAt, description=$description, hash=$hash, id=$id, ipfsAddress=$ipfsAddress, ownerPublic=$ownerPublic, title=$title)"
    }
}
