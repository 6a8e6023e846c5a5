/*
 * Stops the fragment's loading state, then calls getAccountFirst with false.
 */
package io.calrerex.messenger.fragments

class StopLoadingRefreshRunnable(private val fragment: NewWalletFragment) : Runnable {
    override fun run() {
        fragment.stopLoading()
        fragment.getAccountFirst(false)
    }
}
