/*
 * Holds a nullable description, price text and Int id; every field is mutable.
 */
package io.calrerex.messenger.models

data class ItemFactor(
    var description: String?,
    var price: String?,
    var id: Int?
)
