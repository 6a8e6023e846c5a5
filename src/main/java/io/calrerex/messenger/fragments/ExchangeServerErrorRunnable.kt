/*
 * Hides pb_exchange and shows a server_error toast through the supplied context.
 */
package io.calrerex.messenger.fragments

import android.content.Context
import android.view.View
import android.widget.ProgressBar
import io.calrerex.messenger.R
import io.calrerex.messenger.views.ToastUtils
import app.resources4.ViewIds

class ExchangeServerErrorRunnable(
    private val fragment: ExchangeFragment,
    private val context: Context
) : Runnable
{
    override fun run()
    {
        fragment.fragmentView?.findViewById<ProgressBar>(ViewIds.pb_exchange)!!.visibility = View.GONE
        // The text comes from fragment.getString, which needs the fragment to be attached when
        // this runs.
        ToastUtils.showToast(context, fragment.getString(R.string.server_error))
    }
}
