/*
 * Records an address, a calrerexId and a Long time, none of them nullable.
 */
package io.calrerex.messenger.models

data class ItemPayment(
    var address: String,
    var calrerexId: String,
    var time: Long
)
