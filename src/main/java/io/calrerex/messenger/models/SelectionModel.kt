package io.calrerex.messenger.models

import org.calrerex.sdk.Asset

/**
 * An item of a selection list; the list shows its label. The id, holdings and asset stay with the
 * subclass that passes them.
 */
open class SelectionModel(
    val label: String,
    id: Int,
    holdings: Double,
    asset: Asset?
)
