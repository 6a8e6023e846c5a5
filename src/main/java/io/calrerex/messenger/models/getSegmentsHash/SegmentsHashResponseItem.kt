/*
 * Pairs an address and layer_id with self_sign_data and a list of auth_sign_data entries.
 */
package io.calrerex.messenger.models.getSegmentsHash

data class SegmentsHashResponseItem(
    val address: String?,
    val auth_sign_data: List<AuthSignData?>?,
    val layer_id: String?,
    val self_sign_data: SelfSignData?
)
