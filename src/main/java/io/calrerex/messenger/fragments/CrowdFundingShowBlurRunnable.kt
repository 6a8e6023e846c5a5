/*
 * Shows BlurMenuHelper's blurred overlay with a message over the crowdfunding screen's rl_all
 * layout. The same layout is passed as both setup containers and as the blur target, and the
 * fragment fills all five fragment arguments of setup.
 */
package io.calrerex.messenger.fragments

import android.widget.RelativeLayout
import io.calrerex.messenger.helpers.BlurMenuHelper
import app.resources4.ViewIds

class CrowdFundingShowBlurRunnable(
    private val fragment: CrowdFundingFragment,
    private val message: String?
) : Runnable
{
    override fun run()
    {
        // Does nothing if the fragment has no activity or the message is null.
        fragment.activity?.let {acty->
            message?.let {messageP->
                BlurMenuHelper.setup(acty,
                                     fragment.fragmentView.findViewById<RelativeLayout>(ViewIds.rl_all),
                                     fragment.fragmentView.findViewById<RelativeLayout>(ViewIds.rl_all),
                                     fragment,
                                     fragment,
                                     fragment,
                                     fragment,
                                     fragment).show().showBlur(fragment.fragmentView.findViewById<RelativeLayout>(ViewIds.rl_all),
                                                              messageP,
                                                              true)
            }
        }
    }
}
