/*
 * Runnable that shows the ServerError string as a toast using the fragment's current context,
 * without stopping loading.
 */
package io.calrerex.messenger.fragments

import io.calrerex.messenger.R
import io.calrerex.messenger.views.ToastUtils

class ServerErrorToast(private val fragment : NewWalletFragment) : Runnable {
    override fun run() { ToastUtils.showToast(fragment.context, fragment.getString(R.string.ServerError)) }
}
