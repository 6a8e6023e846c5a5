/*
 * Wraps a single balance, kept as text rather than a number.
 */
package io.calrerex.messenger.models

data class TotalBalance(var balance: String)
