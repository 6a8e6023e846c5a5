/*
 * Shows the given message as a toast while the fragment has a context.
 */
package io.calrerex.messenger.fragments

import io.calrerex.messenger.views.ToastUtils

class ExchangeToastRunnable(
    private val fragment: ExchangeFragment,
    private val message: String
) : Runnable
{
    override fun run()
    {
        // If the fragment is detached, no toast is shown.
        fragment.context?.let { ctx ->
            ToastUtils.showToast(ctx, message)
        }
    }
}
