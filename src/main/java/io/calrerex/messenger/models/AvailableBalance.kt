/*
 * Holds an available balance as a string, not a numeric type.
 */
package io.calrerex.messenger.models

data class AvailableBalance (
    var balance : String
)
