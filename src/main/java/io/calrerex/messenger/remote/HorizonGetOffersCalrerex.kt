/*
 * Sets the network passphrase and picks the wallet account id for the live or test mode. It then
 * requests that account's offers and posts the records to the listener on the main thread. The
 * header passes through unchanged to every request. Only ErrorResponse is caught; its message is
 * reported through onFailed.
 */
package io.calrerex.messenger.remote

import android.os.Handler
import android.os.Looper
import io.calrerex.messenger.WalletApplication
import io.calrerex.messenger.helpers.PublicMethods
import ir.bamboosoft.stellarsdk.sdk.Network
import ir.bamboosoft.stellarsdk.sdk.requests.ErrorResponse
import org.json.JSONObject
import org.stellar.sdk.KeyPair

/**
 * Lists the wallet's open offers through executeCalrerex, sending the given header with the request.
 */
internal class HorizonGetOffersCalrerex(private val header: JSONObject,
    private val listener: Horizon.OnOffersListener
) : Runnable {

    override fun run() {
        if(PublicMethods.isLive()) {
            Network.use(Network("Calrerex Foundation, Feb 2019"))
        }else{
            Network.use(Network("Calrerex-NET"))
        }
        val server = Horizon.getServer()

        try {
            // The same builder serves both branches, and the only difference between them is which
            // account id is used.
            val offersBuilder= server.offers()
            val offers = if(PublicMethods.isLive()) {
                offersBuilder.forAccount(KeyPair.fromAccountId(WalletApplication.wallet.getStellarAccountId()))
                    .executeCalrerex(header)
            }else{
                offersBuilder.forAccount(KeyPair.fromAccountId(WalletApplication.wallet.getStellarAccountIdTest()))
                        .executeCalrerex(header)
            }

            //send response OnPostExecution
            Handler(Looper.getMainLooper()).post {
                // Only the records of the returned page reach the listener; paging information is
                // not passed on.
                listener.onOffers(offers.records)
            }

        } catch (error: ErrorResponse) {
            // Failures are posted to the main looper like successes, so listener callbacks always
            // run on the main thread.
            Handler(Looper.getMainLooper()).post {
                listener.onFailed(error.message!!)
            }
        }
    }



}
