package io.calrerex.messenger.models

/**
 * One asset's dust in the settlement list: its code and the amount to settle; the unit price (IRR) and
 * issuer come later from the supported-assets list, and the row's checkbox sets the selection.
 */
class MySettleModel(
    val assetCode: String,
    val amount: String,
    var unitPrice: String?,
    var issuer: String?,
    private var selected: Boolean,
    val title: String?
) {
    val isSelected: Boolean
        get() = selected

    fun setSelected(selected: Boolean) {
        this.selected = selected
    }
}
