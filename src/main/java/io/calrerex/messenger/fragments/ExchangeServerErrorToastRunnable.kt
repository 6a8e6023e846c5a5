/*
 * Shows only a server_error toast, with no change to any view.
 */
package io.calrerex.messenger.fragments

import android.content.Context
import io.calrerex.messenger.R
import io.calrerex.messenger.views.ToastUtils

class ExchangeServerErrorToastRunnable(
    private val context: Context,
    private val fragment: ExchangeFragment
) : Runnable
{
    override fun run()
    {
        // The context is supplied, but the string still comes from the fragment.
        ToastUtils.showToast(context, fragment.getString(R.string.server_error))
    }
}
