/*
 * Shows message as an info toast on the given context, unless it is null, empty or exactly the
 * word "empty", in which case it does nothing.
 */
package io.calrerex.messenger.fragments

import android.content.Context
import io.calrerex.messenger.R
import io.calrerex.messenger.views.ToastUtils

class TransactionMessageRunnable(private val message: String?, private val context: Context) : Runnable {
    override fun run() {
            if (message.isNullOrEmpty().not())
                if (message.toString() != "empty")
                    ToastUtils.showWithIcon(
                        context,
                        message, R.drawable.info_white
                    )

    }
}
