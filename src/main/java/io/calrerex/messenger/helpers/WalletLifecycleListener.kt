/*
 * Tracks foreground state through lifecycle events. On stop, when the current account id is
 * stored, it marks the app as background, clears the session PIN and closes the effects stream. On
 * start it always marks foreground and resets the effects repository.
 */
package io.calrerex.messenger.helpers

import android.content.Context
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import app.effects.EffectsRepository
import io.calrerex.messenger.WalletApplication

class WalletLifecycleListener(val context: Context) : LifecycleObserver {

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    fun onMoveToBackground() {
        // Without a stored current account, stopping leaves the foreground flag, PIN and stream
        // unchanged.
        if (WalletApplication.accountStore().hasAccount(AppUtils.getCurrentAccountId())) {
            WalletApplication.setForeground(false)
            WalletApplication.getUserSession().pin = null
            EffectsRepository.getInstance().closeStream()
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    fun onMoveToForeground() {
        DebugLog.log("onMoveToForeground")
        WalletApplication.setForeground(true)
        EffectsRepository.getInstance().reset()
    }

}
