/*
 * Fetches the open offers of the wallet's own account and passes the records to the listener on
 * the main thread. run() sets the network passphrase and picks the live or test account id from
 * WalletApplication.wallet according to the same isLive flag. Only ErrorResponse failures are
 * caught and reported through onFailed.
 */
package io.calrerex.messenger.remote

import android.os.Handler
import android.os.Looper
import io.calrerex.messenger.WalletApplication
import io.calrerex.messenger.helpers.PublicMethods
import ir.bamboosoft.stellarsdk.sdk.Network
import ir.bamboosoft.stellarsdk.sdk.requests.ErrorResponse
import org.stellar.sdk.KeyPair

internal class HorizonGetOffers(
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
            // The account id follows the network mode, so test-mode queries read the test
            // account's offers.
            val offers = server.offers()
                .forAccount(KeyPair.fromAccountId(if (PublicMethods.isLive()) WalletApplication.wallet.getStellarAccountId() else WalletApplication.wallet.getStellarAccountIdTest()))
                .execute()

            //send response OnPostExecution
            Handler(Looper.getMainLooper()).post {
                // Only the records of the returned page are passed on.
                listener.onOffers(offers.records)
            }

        } catch (error: ErrorResponse) {
            Handler(Looper.getMainLooper()).post {
                listener.onFailed(error.message!!)
            }
        }
    }



}
