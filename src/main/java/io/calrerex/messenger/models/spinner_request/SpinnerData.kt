/*
 * Pairs a non-null code string with a non-null title string.
 */
package io.calrerex.messenger.models.spinner_request

data class SpinnerData(
    var code: String,
    var title: String
)
