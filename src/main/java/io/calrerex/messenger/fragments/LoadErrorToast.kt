/*
 * Posted to the UI thread after a failed account load, it ends the fragment's loading state and
 * shows the server_error string as a toast.
 */
package io.calrerex.messenger.fragments

import android.content.Context

import io.calrerex.messenger.R
import io.calrerex.messenger.views.ToastUtils

class LoadErrorToast(private val fragment : NewWalletFragment, private val context : Context) : Runnable {
    override fun run() {
        fragment.stopLoading()
        ToastUtils.showToast(context, fragment.getString(R.string.server_error))
    }
}
