/*
 * Shows message as an info toast, but only while the fragment still has a context.
 */
package io.calrerex.messenger.fragments

import io.calrerex.messenger.R
import io.calrerex.messenger.views.ToastUtils

class InfoMessageRunnable(private val fragment:NewWalletFragment,private val message:String?) : Runnable {
    override fun run() {
        fragment.context?.let {
            // Null, empty and the literal text "empty" are all skipped.
            if (message.isNullOrEmpty().not())
                if (message.toString() != "empty")
                    ToastUtils.showWithIcon(it, message, R.drawable.info_white)
        }
    }
}
