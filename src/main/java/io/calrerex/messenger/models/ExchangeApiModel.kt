/*
 * Immutable record of one exchange's id, address, name, logo, memo and timestamps.
 */
package io.calrerex.messenger.models

data class ExchangeApiModel(val id: Int, val address: String, val name: String, val logo: String, val memo: String, val website: String, val createdAt: String, val updatedAt: String)
