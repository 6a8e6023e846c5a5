/*
 * Pairs an optional Data block with an optional InvoiceItem list.
 */
package io.calrerex.messenger.models.tokenInfoRequest

import io.calrerex.messenger.helpers.InvoiceItem

data class TokenInfoData(
    val data: Data?,
    val info: List<InvoiceItem>?
)
