/*
 * Deletes an existing market offer by submitting a manage-offer operation with amount "0" for the
 * given offer id, then reports the outcome to the listener on the main thread. run() loads the
 * source account from the server to get its sequence number, builds a one-operation transaction,
 * signs it with the key pair made from secretSeed and submits it. Exceptions from loading or
 * submitting are posted as failures too.
 */
package io.calrerex.messenger.remote

import android.os.Handler
import android.os.Looper
import ir.bamboosoft.stellarsdk.sdk.Asset
import ir.bamboosoft.stellarsdk.sdk.ManageOfferOperation
import ir.bamboosoft.stellarsdk.sdk.Transaction
import org.stellar.sdk.KeyPair

internal class HorizonDeleteOffer(
    private val selling: Asset,
    private val buying: Asset,
    private val price: String,
    private val id: Long,
    private val secretSeed: CharArray,
    private val listener: Horizon.OnMarketOfferListener
) : Runnable {

    override fun run() {
        val server = Horizon.getServer()

        // An amount of "0" together with setOfferId makes the operation remove offer id rather
        // than create one.
        val manageOfferOperation = ManageOfferOperation.Builder(selling, buying, "0", price)
                .setOfferId(id)
                .build()


        //Creating Transaction For Offers
        val source = KeyPair.fromSecretSeed(secretSeed)
        try {
            // Inside this run block, this is the loaded account response, and Transaction.Builder
            // uses it for the sequence number.
            val submitResponse = server.accounts().account(source).run {
                // build transaction add 1 operation
                val transaction = Transaction.Builder(this)
                        .addOperation(manageOfferOperation)
                        .build()

                //Sign the transaction to prove you are actually the person sending it.
                transaction.sign(source)

                // And finally, send it off to Stellar!
                server.submitTransaction(transaction)
            }

            //send response OnPostExecution
            Handler(Looper.getMainLooper()).post {
                // Callbacks are posted to the main looper because run() executes off the main
                // thread.
                if (submitResponse.isSuccess) {
                    listener.onExecuted()
                } else {
                    val resultCodes = submitResponse.extras?.resultCodes
                    // The failure text is the first operation result code, else the transaction
                    // result code, else "Unknown error".
                    listener.onFailed(resultCodes?.operationsResultCodes?.getOrNull(0)?.toString()
                            ?: resultCodes?.transactionResultCode ?: "Unknown error")
                }
            }

        } catch (ex: Exception) {
            Handler(Looper.getMainLooper()).post {
                ex.message?.let { listener.onFailed(it) } ?: listener.onFailed("Unknown error")
            }
        }


    }
}
