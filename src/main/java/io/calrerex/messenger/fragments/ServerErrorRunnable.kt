/*
 * Stops the fragment's loading state and then shows the server-error toast, whose text is read
 * through the fragment's getString.
 */
package io.calrerex.messenger.fragments

import android.content.Context
import io.calrerex.messenger.R
import io.calrerex.messenger.views.ToastUtils

class ServerErrorRunnable(private val fragment: NewWalletFragment,private val context: Context) : Runnable {
    override fun run() {
        fragment.stopLoading()
        ToastUtils.showToast(context, fragment.getString(R.string.server_error))
    }
}
