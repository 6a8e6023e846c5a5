/*
 * Runnable that dismisses the waiting dialog held by WaitingDialogHelper.
 */
package io.calrerex.messenger.fragments

import io.calrerex.messenger.helpers.WaitingDialogHelper

class CacheClearRunnable : Runnable {
    override fun run() {
        WaitingDialogHelper.dismiss()
    }
}
