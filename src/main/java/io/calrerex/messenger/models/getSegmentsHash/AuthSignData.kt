/*
 * Holds one signature record with a new_address; every field may be null.
 */
package io.calrerex.messenger.models.getSegmentsHash

data class AuthSignData(
    val datetime: String?,
    val public: String?,
    val signature: String?,
    val new_address: String?
)
