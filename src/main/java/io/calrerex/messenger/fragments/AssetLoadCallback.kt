/*
 * Turns a transaction submit outcome into a UI-thread update on NewWalletFragment. Success stops
 * loading and clears the portfolio value; failure stops loading and calls getAccountFirst(false).
 */
package io.calrerex.messenger.fragments

import hb.SubmitTransactionListener

class AssetLoadCallback(private val fragment: NewWalletFragment) : SubmitTransactionListener {
    override fun onSuccess() {
        // This is skipped once the fragment has no context, since requireActivity throws when the
        // fragment is detached.
        if (fragment.context != null) {
            fragment.requireActivity().runOnUiThread(StopLoadingPortfolioRunnable(fragment))
        }
    }

    override fun onFailure() {
        if (fragment.context != null) {
            fragment.requireActivity().runOnUiThread(StopLoadingRefreshRunnable(fragment))
        }
    }
}
