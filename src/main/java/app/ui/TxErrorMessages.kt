package app.ui

import android.content.Context
import io.calrerex.messenger.R

/**
 * Maps technical transaction error strings to localised,
 * user-readable strings using the app's string resources.
 */
class TxErrorMessages(context: Context) {

    /**
     * Keys are the technical strings resolved for the context's locale, so lookups must use the
     * same resource text. Errors not listed have no entry.
     */
    private var messages: MutableMap<String, String> = mutableMapOf()

    init {
        // Build the technical → readable map from string resources
        messages[context.getString(R.string.technical_tx_failed)] =
            context.getString(R.string.readable_tx_failed)

        messages[context.getString(R.string.technical_tx_insufficient_balance)] =
            context.getString(R.string.readable_tx_insufficient_balance)

        messages[context.getString(R.string.technical_op_underfunded)] =
            context.getString(R.string.readable_op_underfunded)

        messages[context.getString(R.string.technical_op_low_reserve)] =
            context.getString(R.string.readable_op_low_reserve)
    }

    /**
     * Returns the live map, not a copy.
     */
    fun getMessages(): Map<String, String> = messages
}
