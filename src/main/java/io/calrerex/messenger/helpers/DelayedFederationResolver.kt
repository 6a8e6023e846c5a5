/*
 * Debounces federation address lookups. Each search cancels any pending lookup and schedules a new
 * one 1000 ms later, so only the last text typed within that window gets looked up. When the
 * lookup fires, it splits the text on '*' to get the domain and resolves the address on a
 * background AsyncTask. A shared request counter drops results from superseded searches. The
 * callback is held in the companion, so it is shared by every resolver instance.
 */
package io.calrerex.messenger.helpers

import android.os.AsyncTask
import android.os.Handler
import io.calrerex.messenger.WalletApplication
import org.calrerex.sdk.federation.FederationServer

class DelayedFederationResolver {
    private val handler = Handler()
    private var pendingText = ""
    /**
     * The same Runnable instance must be kept, because removeCallbacks only cancels a posting of
     * that exact object.
     */
    private var runnable = Runnable { startLookup(this) }

    fun search(text: String, callback: ResolveCallback) {

        // This overwrites any earlier callback, including one set through another resolver
        // instance.
        DelayedFederationResolver.callback = callback
        // Bumping the counter makes any task already running stale, so its result is ignored.
        latestRequest++
        this.pendingText = text
        // This keeps at most one lookup pending. For example, typing three characters within one
        // second produces a single lookup of the final text.
        this.handler.removeCallbacks(runnable)
        scheduleLookup()
    }

    fun scheduleLookup() {
        this.handler.postDelayed(runnable, 1000)
    }

    companion object {
        lateinit var callback: ResolveCallback
        private var latestRequest = 0

        private fun startLookup(resolver: DelayedFederationResolver) {
            try {
                // A bare carrier name is resolved on the default federation domain
                when (resolver.pendingText.uppercase()) {
                    "IRANCELL", "MCI", "RIGHTEL" -> resolver.pendingText += "*wallet.example"
                }
                // components[1] is taken as the domain. Text without '*' throws here and is
                // silently ignored, so no callback fires. For "a*b*c", the domain is "b".
                val components = resolver.pendingText.split("*")
                ResolveAddressTask().execute(*arrayOf(components[1], resolver.pendingText))
            } catch (ignored: Exception) {
            }

        }
    }

    internal class ResolveAddressTask : AsyncTask<String, String, String>() {
        /**
         * This is captured when startLookup creates the task, not when search was called.
         */
        private val requestId = latestRequest

        override fun doInBackground(vararg params: String): String {
            try {
                return FederationServer.createForDomain(params[0], "android_v" + WalletApplication.appVersion).resolveAddress(params[1], "android_v" + WalletApplication.appVersion).accountId

            } catch (e: Exception) {
            }
            // An empty string marks failure, and onPostExecute filters it out.
            return ""
        }


        override fun onPostExecute(s: String?) {
            super.onPostExecute(s)
            if (s != null && s.isNotEmpty() && requestId == latestRequest) {
                callback.callback(s)
            }
        }

    }

    interface ResolveCallback {
        fun callback(accountId: String)
    }

}
