/*
 * Hides the pb_exchange spinner and shows a server_error toast, but only while the fragment has a
 * context.
 */
package io.calrerex.messenger.fragments

import android.view.View
import android.widget.ProgressBar
import io.calrerex.messenger.R
import io.calrerex.messenger.views.ToastUtils
import app.resources4.ViewIds

class ExchangeErrorRunnable(
    private val fragment: ExchangeFragment
) : Runnable
{
    override fun run()
    {
        // If the fragment is detached, the null context skips both the spinner update and the
        // toast.
        fragment.context?.let { ctx ->
            fragment.fragmentView?.findViewById<ProgressBar>(ViewIds.pb_exchange)!!.visibility = View.GONE
            ToastUtils.showToast(ctx, fragment.getString(R.string.server_error))
        }
    }
}
