/*
 * Stops the fragment's loading state, then clears the adapter's portfolio value by passing null.
 */
package io.calrerex.messenger.fragments

class StopLoadingPortfolioRunnable(private val fragment: NewWalletFragment) : Runnable {
    override fun run() {
        fragment.stopLoading()
        fragment.adapter?.updatePortfoValue(null)
    }
}
