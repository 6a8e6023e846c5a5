/*
 * Groups fee, fee destination and limit, all kept as nullable strings.
 */
package io.calrerex.messenger.models.tokenInfoRequest

data class Data(
    val fee: String?,
    val fee_destination: String?,
    val limit: String?
)
