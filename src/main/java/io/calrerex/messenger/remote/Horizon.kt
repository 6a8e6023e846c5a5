package io.calrerex.messenger.remote

import android.content.Context
import android.os.AsyncTask
import app.network.HorizonClient
import app.network.ServerOverride
import app.network.horizonUrl
import io.calrerex.messenger.WalletApplication
import io.calrerex.messenger.helpers.FabricSender
import io.calrerex.messenger.helpers.PublicMethods
import io.calrerex.messenger.interfaces.OnLoadAccount
import io.calrerex.messenger.interfaces.SuccessErrorCallback
import io.calrerex.messenger.models.HorizonException
import io.calrerex.messenger.models.SharedPreferencesHandler
import ir.bamboosoft.stellarsdk.sdk.Server
import ir.bamboosoft.stellarsdk.sdk.requests.ErrorResponse
import ir.bamboosoft.stellarsdk.sdk.responses.AccountResponse
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import org.calrerex.sdk.Asset
import org.calrerex.sdk.KeyPair
import org.calrerex.sdk.Memo
import org.calrerex.sdk.PaymentOperation
import org.calrerex.sdk.Transaction
import org.json.JSONObject
import org.stellar.sdk.responses.OfferResponse
import org.stellar.sdk.responses.OrderBookResponse

/**
 * The Horizon of the remote tasks (offers, order book) and of the KYC purchase in SenderTransaction:
 * their Server, their listeners, and the tasks that load the wallet's account and send the KYC payment.
 */
object Horizon {

    interface OnMarketOfferListener {
        fun onExecuted()
        fun onFailed(message: String)
    }

    interface OnOffersListener {
        fun onOffers(offers: ArrayList<OfferResponse>)
        fun onFailed(message: String)
    }

    interface OnOrderBookListener {
        fun onOrderBook(asks: Array<OrderBookResponse.Row>, bids: Array<OrderBookResponse.Row>)
    }

    /**
     * A new Server on the Horizon of the network stored in preferences, with HorizonClient's timeouts;
     * the clients go through the server setting.
     */
    @JvmStatic
    fun getServer(): Server {
        val server = Server(horizonUrl())
        server.setHttpClient(
            OkHttpClient.Builder().connectTimeout(10, TimeUnit.SECONDS).readTimeout(30, TimeUnit.SECONDS)
                .retryOnConnectionFailure(true).addInterceptor(ServerOverride.interceptor()).build()
        )
        server.setSubmitHttpClient(
            OkHttpClient.Builder().connectTimeout(10, TimeUnit.SECONDS).readTimeout(65, TimeUnit.SECONDS)
                .retryOnConnectionFailure(true).addInterceptor(ServerOverride.interceptor()).build()
        )
        return server
    }

    /**
     * Loads the wallet's account on the live or test network with the header JSON's fields as HTTP headers.
     * The listener gets the account (null when the request fails without an answer), or onError with
     * Horizon's error answer, on the main thread. The task is returned unstarted.
     */
    @JvmStatic
    fun getLoadAccountTaskCalrerex(listener: OnLoadAccount, header: String): AsyncTask<Void, Void, AccountResponse?> =
        LoadAccountTask(listener, header)

    /**
     * Pays amount of asset to address with the KYC file's hash as a hash memo, signed with secretSeed, and
     * submits it with the registry code and nonce. The listener gets onSuccess, or onError with the result
     * codes, on the main thread. The task is returned unstarted.
     */
    @JvmStatic
    fun getSendKyc(
        listener: SuccessErrorCallback,
        address: String?,
        secretSeed: CharArray?,
        hash: String?,
        amount: String,
        account: AccountResponse,
        memory: SharedPreferencesHandler,
        nonce: String,
        context: Context?,
        asset: Asset?
    ): AsyncTask<Void, Void, HorizonException?> =
        SendKycTask(listener, address, secretSeed, hash, amount, account, memory, nonce, context, asset)

    private class LoadAccountTask(
        private val listener: OnLoadAccount,
        private val header: String
    ) : AsyncTask<Void, Void, AccountResponse?>() {
        private var error: ErrorResponse? = null

        override fun doInBackground(vararg params: Void?): AccountResponse? {
            val accountId = if (PublicMethods.isLive())
                WalletApplication.wallet.getStellarAccountId()
            else
                WalletApplication.wallet.getStellarAccountIdTest()
            return try {
                getServer().accounts().account(org.stellar.sdk.KeyPair.fromAccountId(accountId), JSONObject(header))
            } catch (e: ErrorResponse) {
                error = e
                null
            } catch (e: Exception) {
                null
            }
        }

        override fun onPostExecute(result: AccountResponse?) {
            val e = error
            if (e != null)
                listener.onError(e)
            else
                listener.onLoadAccount(result)
        }
    }

    private class SendKycTask(
        private val listener: SuccessErrorCallback,
        private val address: String?,
        private val secretSeed: CharArray?,
        private val hash: String?,
        private val amount: String,
        private val account: AccountResponse,
        private val memory: SharedPreferencesHandler,
        private val nonce: String,
        private val context: Context?,
        private val asset: Asset?
    ) : AsyncTask<Void, Void, HorizonException?>() {

        override fun doInBackground(vararg params: Void?): HorizonException? {
            return try {
                val transaction = Transaction.Builder(account, HorizonClient.networkOf(memory))
                    .addOperation(PaymentOperation.Builder(address, asset, amount).build())
                    .addMemo(Memo.hash(hash))
                    .setTimeout(10800L)
                    .setBaseFee(50000)
                    .build()
                // The envelope is encoded after signing so that it carries the signature.
                transaction.sign(KeyPair.fromSecretSeed(secretSeed))

                val live = PublicMethods.isLive()
                val header = JSONObject()
                header.put("Content-Type", "application/json")
                header.put("Authorization", if (live) memory.loadTokenReal() else memory.loadTokenTest())
                header.put("platform-version", PublicMethods.getAppVersion(context))
                val body = JSONObject()
                body.put("registry_code", if (live) memory.loadActivationCodeReal() else memory.loadActivationCodeTest())
                body.put("nonce", nonce)
                body.put("tx", transaction.toEnvelopeXdrBase64())

                val server = getServer()
                val response = server.submitTransactionCalrerex(
                    if (live) PublicMethods.encryption(body, memory) else PublicMethods.encryptionTest(body, memory),
                    header
                )
                if (server.statusChecker != 200) {
                    FabricSender.transactionStatus(server.statusChecker, server.errorBody)
                }
                if (response != null && response.isSuccess)
                    null
                else
                    HorizonException(
                        response?.extras?.resultCodes?.transactionResultCode ?: server.statusChecker.toString(),
                        response?.extras?.resultCodes?.operationsResultCodes,
                        HorizonException.HorizonExceptionType.SEND
                    )
            } catch (e: Exception) {
                HorizonException("tx_failed", arrayListOf(e.message.toString()), HorizonException.HorizonExceptionType.SEND)
            }
        }

        override fun onPostExecute(result: HorizonException?) {
            if (result == null)
                listener.onSuccess()
            else
                listener.onError(result)
        }
    }
}
