/*
 * Creates a market offer through the encrypted submission route, using the caller's account
 * response instead of loading the account. After setting the network passphrase and signing, run()
 * builds a header and an encrypted body. The header holds the content type, the stored token for
 * the current network and the app version. The body holds the stored activation code, the caller's
 * nonce and the base64 envelope. After submission, the shared server's statusChecker and errorBody
 * are read and reset, and the listener receives the result on the main thread.
 */
package io.calrerex.messenger.remote

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.Log
import io.calrerex.messenger.helpers.FabricSender
import io.calrerex.messenger.helpers.PublicMethods
import io.calrerex.messenger.models.SharedPreferencesHandler
import ir.bamboosoft.stellarsdk.sdk.Asset
import ir.bamboosoft.stellarsdk.sdk.ManageOfferOperation
import ir.bamboosoft.stellarsdk.sdk.Network
import ir.bamboosoft.stellarsdk.sdk.Transaction
import ir.bamboosoft.stellarsdk.sdk.responses.AccountResponse
import org.json.JSONObject
import org.stellar.sdk.KeyPair

internal class HorizonGetCreateMarketOfferCalrerex(
        private val sellingAsset: Asset,
        private val buyingAsset: Asset,
        private val amount: String,
        private val price: String,
        private val secretSeed: CharArray,
        private val accountResponse: AccountResponse,
        private val memory: SharedPreferencesHandler,
        private val context: Context,
        private val nonce: String,
        private val listener: Horizon.OnMarketOfferListener
) : Runnable {

    override fun run() {
        // The passphrase has to be set before transaction.sign below, because signing uses the
        // network chosen here.
        if(PublicMethods.isLive()) {
            Network.use(Network("Calrerex Foundation, Feb 2019"))
            // Only the live branch logs the passphrase, under the tag "agree".
            Log.i("agree","Calrerex Foundation, Feb 2019")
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

        // build transaction add 1 operation
        val transaction = Transaction.Builder(accountResponse)
                .setTimeout(30)
                .addOperation(manageOfferOperation)
                .build()


        //Sign the transaction to prove you are actually the person sending it.
        transaction.sign(source)

        var header = JSONObject()
        try {
            header.put("Content-Type", "application/json")
            // The token, activation code and encryption routine all follow the same isLive check,
            // so the header and body always belong to one network.
            if(PublicMethods.isLive()){
                header.put("Authorization", memory.loadTokenReal())
            }else{
                header.put("Authorization", memory.loadTokenTest())
            }
            // An exception while filling the header is swallowed, and the header keeps whatever
            // fields were added before it.
            header.put("platform-version", PublicMethods.getAppVersion(context))

        } catch (ex: Exception) {
        }

        var transactionXDR = transaction.toEnvelopeXdrBase64()
        var jsonBody: JSONObject
        //encryption for the live or test network
        if (PublicMethods.isLive()) {
            // Builds the body text with the keys registry_code, nonce and tx, and parses it into a
            // JSONObject before encryption.
            val data = "{\"registry_code\":\"" + memory.loadActivationCodeReal() + "\",\"nonce\":\"" + nonce + "\",\"tx\":\"" + transactionXDR + "\"}"
            jsonBody = PublicMethods.encryption(JSONObject(data), memory)
        } else {
            val dataTest = "{\"registry_code\":\"" + memory.loadActivationCodeTest() + "\",\"nonce\":\"" + nonce + "\",\"tx\":\"" + transactionXDR + "\"}"
            jsonBody = PublicMethods.encryptionTest(JSONObject(dataTest), memory)
        }

        val submitResponse = server.submitTransactionCalrerex(jsonBody,header)
        // A status other than 200 goes to FabricSender with the error body. Resetting to 200 and
        // "empty" afterwards stops the next call from reporting it again.
        if(server.statusChecker!=200){
            FabricSender.transactionStatus(server.statusChecker,server.errorBody)
        }
        server.statusChecker = 200
        server.errorBody="empty"
        //send response OnPostExecution
        Handler(Looper.getMainLooper()).post {
            // There are three outcomes: success calls onExecuted, a failed response reports its
            // result code, and a null response reports "error".
            if (submitResponse != null && submitResponse.isSuccess) {
                listener.onExecuted()
            } else if(submitResponse != null){

                val resultCodes = submitResponse.extras?.resultCodes
                // The first operation code is used if present, otherwise the transaction code; if
                // both are missing, the text is "null".
                listener.onFailed((resultCodes?.operationsResultCodes?.firstOrNull() ?: resultCodes?.transactionResultCode).toString())
            }
            else{
                listener.onFailed("error")
            }
        }
    }
}
