/*
 * Creates a new market offer and posts the outcome to the listener on the main thread. run() first
 * sets the network passphrase for live or test mode. It then loads the source account, builds a
 * one-operation transaction with a 30-second timeout, signs it with the key pair made from
 * secretSeed and submits it. An exception during these steps is posted as a failure, and run
 * returns early.
 */
package io.calrerex.messenger.remote

import android.os.Handler
import android.os.Looper
import io.calrerex.messenger.helpers.PublicMethods
import ir.bamboosoft.stellarsdk.sdk.Asset
import ir.bamboosoft.stellarsdk.sdk.ManageOfferOperation
import ir.bamboosoft.stellarsdk.sdk.Network
import ir.bamboosoft.stellarsdk.sdk.Transaction
import org.stellar.sdk.KeyPair

internal class HorizonGetCreateMarketOffer(
    private val sellingAsset: Asset,
    private val buyingAsset: Asset,
    private val amount: String,
    private val price: String,
    private val secretSeed: CharArray,
    private val listener: Horizon.OnMarketOfferListener
) : Runnable {

    override fun run() {
        // Network.use sets the passphrase used for signing, so it must run before
        // transaction.sign.
        if(PublicMethods.isLive()) {
            Network.use(Network("Calrerex Foundation, Feb 2019"))
        }else{
            Network.use(Network("Calrerex-NET"))
        }
        val server = Horizon.getServer()

        // Creating New Offer

        val manageOfferOperation = ManageOfferOperation.Builder(
            sellingAsset,
            buyingAsset,
            amount,
            price
        ).build()

        //Creating Transaction For Offers
        val source = KeyPair.fromSecretSeed(secretSeed)
        val submitResponse = try {
            val account = server.accounts().account(source)

            // build transaction add 1 operation
            val transaction = Transaction.Builder(account)
                .setTimeout(30)
                .addOperation(manageOfferOperation)
                .build()


            //Sign the transaction to prove you are actually the person sending it.
            transaction.sign(source)

            // And finally, send it off to Stellar!
            server.submitTransaction(transaction)
        } catch (e: Exception) {
            // e.toString() includes the exception class name as well as its message, unlike the
            // other offer classes. The return keeps the success path below from running.
            Handler(Looper.getMainLooper()).post { listener.onFailed(e.toString()) }
            return
        }

        //send response OnPostExecution
        Handler(Looper.getMainLooper()).post {
            if (submitResponse.isSuccess) {
                listener.onExecuted()
            } else {
                val resultCodes = submitResponse.extras?.resultCodes
                // The Elvis chooses between the two codes before toString, so a response with
                // neither code yields the text "null".
                listener.onFailed((resultCodes?.operationsResultCodes?.firstOrNull() ?: resultCodes?.transactionResultCode).toString())
            }
        }
    }
}
