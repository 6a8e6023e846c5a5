/*
 * Input for creating a contract: owner_public, file_name and the signers list are required, while
 * title and description may be null.
 */
package pki.contract

data class SubmitNewContractModel(
    val owner_public: String,
    val file_name: String,
    val title: String?,
    val description: String?,
    val signers: List<String>
) {
    override fun toString(): String {
        return "SubmitPkiCreateNewContractModel(owner_public=$owner_public, file_name=$file_name, title=$title, description=$description, signers=$signers)"
    }
}
