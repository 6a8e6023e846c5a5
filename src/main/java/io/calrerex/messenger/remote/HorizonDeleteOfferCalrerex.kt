/*
 * Deletes an offer without loading the account, then posts the result to the listener on the main
 * thread. The caller supplies the account response, a body JSON that receives the signed envelope
 * before encryption with keys from memory, and the header sent with the request. After submission,
 * the shared server's statusChecker and errorBody are read and then reset, so these fields carry
 * the HTTP outcome from one call to the next.
 */
package io.calrerex.messenger.remote

import android.os.Handler
import android.os.Looper
import io.calrerex.messenger.helpers.FabricSender
import io.calrerex.messenger.helpers.PublicMethods
import io.calrerex.messenger.models.SharedPreferencesHandler
import ir.bamboosoft.stellarsdk.sdk.Asset
import ir.bamboosoft.stellarsdk.sdk.ManageOfferOperation
import ir.bamboosoft.stellarsdk.sdk.Transaction
import ir.bamboosoft.stellarsdk.sdk.responses.AccountResponse
import org.json.JSONObject
import org.stellar.sdk.KeyPair

/**
 * Deletes an offer like HorizonDeleteOffer, with two differences. The sequence number comes from
 * the caller's accountResponse, and the signed envelope is sent encrypted through
 * submitTransactionCalrerex.
 */
internal class HorizonDeleteOfferCalrerex(
        private val selling: Asset,
        private val buying: Asset,
        private val price: String,
        private val id: Long,
        private val secretSeed: CharArray,
        private val accountResponse: AccountResponse,
        private val body:JSONObject,
        private val memory: SharedPreferencesHandler,
        private val header:JSONObject,
        private val listener: Horizon.OnMarketOfferListener
) : Runnable {

    override fun run() {
        val server = Horizon.getServer()

        val manageOfferOperation = ManageOfferOperation.Builder(selling, buying, "0", price)
                .setOfferId(id)
                .build()


        //Creating Transaction For Offers
        val source = KeyPair.fromSecretSeed(secretSeed)
        try {
            // The account is not reloaded, so the sequence number in accountResponse must still be
            // current for the network to accept the transaction.
            val transaction = Transaction.Builder(accountResponse)
                    .setTimeout(30)
                    .addOperation(manageOfferOperation)
                    .build()

            //Sign the transaction to prove you are actually the person sending it.
            transaction.sign(source)
            try{
                // The caller's body object is changed in place, and any earlier "tx" value is
                // replaced by this envelope.
                body.put("tx",transaction.toEnvelopeXdrBase64())
             }catch(ex:Exception){

             }

             var jsonBody: JSONObject
            //encryption for the live or test network
            if (PublicMethods.isLive()) {
                // The encryption routine has to match the network mode, so isLive picks the live
                // or the test variant.
                jsonBody = PublicMethods.encryption(body, memory)
            }else{
                jsonBody = PublicMethods.encryptionTest(body, memory)
            }

            val submitResponse = server.submitTransactionCalrerex(jsonBody,header)

            // Any status other than 200 is reported through FabricSender together with the
            // server's error body.
            if(server.statusChecker!=200){
                FabricSender.transactionStatus(server.statusChecker,server.errorBody)
            }
            // Resetting to 200 and "empty" keeps a later call from reporting this call's status
            // again.
            server.statusChecker = 200
            server.errorBody="empty"
            //send response OnPostExecution
            Handler(Looper.getMainLooper()).post {
                if (submitResponse.isSuccess) {
                    listener.onExecuted()
                } else {
                    val resultCodes = submitResponse.extras.resultCodes
                    // Reports the first operation result code when there is one, and otherwise the
                    // transaction result code.
                    listener.onFailed(resultCodes.operationsResultCodes?.firstOrNull()?.toString()
                            ?: resultCodes.transactionResultCode.toString())
                }
            }

        } catch (ex: Exception) {
            Handler(Looper.getMainLooper()).post {
                // Any exception from building, signing, encrypting or submitting ends up here, and
                // its message, or "Unknown error", goes to onFailed.
                ex.message?.let { listener.onFailed(it) } ?: listener.onFailed("Unknown error")
            }
        }


    }
}
