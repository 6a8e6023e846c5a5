/*
 * Handles the server's reply to a submitted Sejam code for AddSejamActivity. Both outcomes
 * re-enable the dialog and sendMeCode buttons and hide the dialog spinner. Success also dismisses
 * the verify dialog and reloads the record through getSejam.
 */
package io.calrerex.messenger.activities.kyc

import android.view.View
import android.widget.Button
import android.widget.ProgressBar
import io.calrerex.messenger.views.ToastUtils
import kotlinx.android.synthetic.main.activity_add_sejam.*
import rb.SendCodeCallback

class SejamCodeCallback(private val button: Button, private val activity: AddSejamActivity, private val progress: ProgressBar?) : SendCodeCallback {
    override fun onResult(result: Boolean?, isOk: Boolean, errorText: String?) {
        button.isEnabled = true

        if (isOk) {
            activity.show?.dismiss()
            progress?.visibility = View.GONE

            activity.sendMeCode.isEnabled = true
            activity.getSejam()
        } else {
            progress?.visibility = View.GONE
            activity.sendMeCode.isEnabled = true

            ToastUtils.showError(activity, errorText)
        }
    }
}
