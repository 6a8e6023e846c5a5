/*
 * Receives the result of submitting an inviter's phone number from the referral dialog, and hides
 * the dialog's spinner in both outcomes.
 */
package io.calrerex.messenger.activities

import android.app.AlertDialog
import android.view.View
import android.widget.ProgressBar
import io.calrerex.messenger.models.Invitation.RegisterInvitationCodeCallback
import io.calrerex.messenger.views.ToastUtils

class ReferralCallback(

    private val bar: ProgressBar,
    private val activity: VerifyDeviceActivity,
    private val dialog: AlertDialog
) :
    RegisterInvitationCodeCallback {

    override fun submitInvitaionCodeCallback(
        isOk: Boolean,
        message: String?,
        data: Boolean?,
        errorText: String?
    ) {
        if (isOk) {
            bar.visibility = View.GONE
            // Only a data value of true closes the dialog and opens the wallet; false or null
            // leaves the dialog open for another try.
            data?.let {
                if (it) {
                    dialog.dismiss()
                    activity.goHomePage()
                }
            }
        } else {
            bar.visibility = View.GONE
            ToastUtils.showError(activity, message)
        }
    }

}
