package app.network

import io.calrerex.messenger.models.SharedPreferencesHandler

/**
 * The Horizon endpoint for the network stored in preferences (HorizonClient, remote.RemoteRepository).
 */
fun horizonUrl(): String {
    val handler = SharedPreferencesHandler(null)
    return if (handler.network == handler.LIVE)
        "https://api.wallet.example/api/wallet/v4.1.0/horizon/"
    else
        "https://api.wallet.example/api/wallet-test/v4.1.0/horizon/"
}
