package io.calrerex.messenger.utils

import android.content.Context
import app.ui.AccountKeys

/**
 * Seed helpers of the legacy KYC code, handing on to AccountKeys.
 */
class AccountUtils {
    companion object {
        /** Secret seed of the current account. */
        fun getSecretSeed(context: Context): CharArray = AccountKeys.getSecretSeed2(context)

        /** Deletes the keystore entries and the stored accounts. */
        fun wipe(context: Context) {
            AccountKeys.resetWallet(context, "wipe")
        }
    }
}
