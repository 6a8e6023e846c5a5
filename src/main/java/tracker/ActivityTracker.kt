package tracker

import app.network.HorizonClient
import callbacks.AccountResponseCallback
import java.util.ArrayList
import listeners.WalletDataListener
import network.VolleyErrorWrapper
import org.calrerex.sdk.responses.AccountResponse
import org.calrerex.sdk.responses.effects.EffectResponse
import remote.EffectsListener

/**
 * Tracks the current account's activity for WalletViewModel: setListener loads the account and its
 * latest effects with the header given to setHeader. The account goes to the listener's loadedData and
 * the effects to the registered receiver's setData, both on the main thread.
 */
object ActivityTracker {

    private var receiver: VolleyErrorWrapper? = null
    private var header: String = ""

    @JvmStatic
    fun register(receiver: VolleyErrorWrapper) {
        this.receiver = receiver
    }

    /** The request header as a JSON string (Authorization, platform-version). */
    @JvmStatic
    fun setHeader(header: String) {
        this.header = header
    }

    @JvmStatic
    fun setListener(listener: WalletDataListener) {
        HorizonClient.newAccountFetchTask(object : AccountResponseCallback {
            override fun onAccountResponse(response: AccountResponse?) {
                // A failed request delivers nothing.
                if (response != null)
                    listener.loadedData(response)
            }
        }, header).execute()
        // Up to 200 effects, newest first, as EffectsRepository fetches them.
        HorizonClient.newEffectsFetchTask("", 200, object : EffectsListener {
            override fun onEffectsReceived(effects: ArrayList<EffectResponse>?) {
                if (effects != null)
                    receiver?.setData(effects)
            }
        }, header).execute()
    }
}
