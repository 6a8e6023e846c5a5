/*
 * Handles a login result for NewWalletFragment. Success stores the refresh token and the token in
 * fragment.memory. On failure, status 401 or 403 shows the lock dialog with lockMessage, and any
 * other status does nothing.
 */
package io.calrerex.messenger.fragments

import androidx.fragment.app.FragmentActivity
import io.calrerex.messenger.helpers.LockDialogHelper
import callbacks.LoginCallback

class WalletLoginCallback(private val fragment:NewWalletFragment,private val activity: FragmentActivity,private val lockMessage:String) : LoginCallback {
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
            // Both values are stored as passed, including null.
            fragment.memory.setRefreshToken(refreshToken)
            fragment.memory.saveTokenReal(token)
        } else {
            // Both statuses open the same dialog, and a null statusCode matches neither.
            if (statusCode == 401)
                LockDialogHelper.getInstance()
                    .showLockDialog(
                        activity,
                        lockMessage
                    )
            if (statusCode == 403)
                LockDialogHelper.getInstance()
                    .showLockDialog(
                        activity,
                        lockMessage
                    )
        }
    }
}
