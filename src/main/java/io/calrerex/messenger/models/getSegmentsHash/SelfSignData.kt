/*
 * Holds one datetime, public and signature triple; each field may be null.
 */
package io.calrerex.messenger.models.getSegmentsHash

data class SelfSignData(
    val datetime: String?,
    val public: String?,
    val signature: String?
)
