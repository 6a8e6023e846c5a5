/*
 * Handles the outcome of a device-verification request started by VerifyDeviceActivity.verifyLive.
 * On success it saves the phone number, entered code and token, then either opens the referral
 * dialog or goes home. On failure it stops the spinner and shows the error.
 */
package io.calrerex.messenger.activities

import io.calrerex.messenger.models.SharedPreferencesHandler
import io.calrerex.messenger.views.ToastUtils

internal class LoginCallback(
    private val handler: SharedPreferencesHandler,
    private val activity: VerifyDeviceActivity
) :
    callbacks.LoginCallback {
    override fun onResult(
        token: String?,
        isOk: Boolean,
        errorText: String?,
        invitationCode: String?,
        newUser: Boolean?,
        refreshToken: String?,
        statusCode: Int?
    ) {
        if (isOk) {
            handler.savePhoneNumber(activity.phoneNumber)
            handler.saveActivationCodeReal(activity.code)
            handler.saveTokenReal(token)
            activity.stopLoading()
            // Only a new user whose invitation code is empty is asked for a referrer; every other
            // successful login goes straight to the wallet.
            if (newUser!!) {
                if (invitationCode!!.isEmpty()) {
                    activity.runOnUiThread {
                        activity.showReferralDialog()
                    }
                } else {
                    activity.goHomePage()
                }
            } else {
                activity.goHomePage()
            }
        } else {
            activity.stopLoading()
            ToastUtils.showError(activity, errorText)
        }
    }

}
