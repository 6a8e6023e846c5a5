/*
 * Gives the wallet its Horizon server access: it reads accounts, effects, trades, offers and order
 * books, and it builds, signs and submits transactions to a custom submit endpoint. Each worker
 * and task creates its own Server through createServer and picks live or test data from
 * AppUtils.isLiveNetwork() or the stored network preference. The load functions run private
 * deliver workers on AsyncTask's executor and reach listener interfaces, some through a
 * main-thread Handler. The new*Task factories return AsyncTask subclasses that the caller must
 * execute. Submitting tasks wrap the signed envelope in a JSON body, read status and result fields
 * that the server object holds after submission, pass them on, reset them, and turn the outcome
 * into a HorizonException or a listener call.
 */
package app.network

import android.content.Context
import android.os.AsyncTask
import android.os.Handler
import android.os.Looper
import json.JsonRequestBody
import hb.AccountCreationListener
import callbacks.AccountResponseCallback
import hb.AssetTradesListener
import hb.SubmitTransactionListener
import hb.TransactionResultCallback
import io.calrerex.messenger.R
import io.calrerex.messenger.WalletApplication
import io.calrerex.messenger.activities.RefundActivity
import io.calrerex.messenger.activities.RefundExceptPMNActivity
import io.calrerex.messenger.helpers.AnalyticsLogger
import io.calrerex.messenger.helpers.AppUtils
import io.calrerex.messenger.helpers.DebugLog
import io.calrerex.messenger.models.HorizonException
import io.calrerex.messenger.models.SharedPreferencesHandler
import java.util.concurrent.TimeUnit
import remote.EffectsListener
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.OkHttpClient
import org.calrerex.sdk.AccountRequiresMemoException
import org.calrerex.sdk.Asset
import org.calrerex.sdk.AssetTypeNative
import org.calrerex.sdk.ChangeTrustAsset
import org.calrerex.sdk.ChangeTrustOperation
import org.calrerex.sdk.CreateAccountOperation
import org.calrerex.sdk.KeyPair
import org.calrerex.sdk.Memo
import org.calrerex.sdk.Network
import org.calrerex.sdk.PaymentOperation
import org.calrerex.sdk.Server
import org.calrerex.sdk.SetOptionsOperation
import org.calrerex.sdk.Transaction
import org.calrerex.sdk.TransactionCallback
import org.calrerex.sdk.requests.ErrorResponse
import org.calrerex.sdk.requests.RequestBuilder
import org.calrerex.sdk.requests.TradesRequestBuilder
import org.calrerex.sdk.responses.AccountResponse
import org.calrerex.sdk.responses.OfferResponse
import org.calrerex.sdk.responses.OrderBookResponse
import org.calrerex.sdk.responses.Page
import org.calrerex.sdk.responses.TradeResponse
import org.calrerex.sdk.responses.effects.EffectResponse

/**
 * A Kotlin object, so the whole app shares one instance. It holds no mutable fields of its own,
 * and each request creates a fresh Server, so concurrent calls share no client state here.
 */
object HorizonClient {

        /**
         * An alias for the object itself. The deliver workers and the nested task classes reach
         * the private helpers (createServer, selectToken, getLanguage, errorMessage) through it.
         */
        val instance = this

        /**
         * Splits the book into its ask rows and bid rows for the listener. It is called only
         * inside the main-thread post in deliverOrderBookFor, so onOrderBook always runs on the
         * main thread.
         */
        private fun deliverOrderBook(listener: OrderBookListener, orderBook: OrderBookResponse) {
            val asks = orderBook.asks
            val bids = orderBook.bids
            listener.onOrderBook(asks, bids)
        }

        /**
         * Runs on a worker thread started by loadAccountTrades. It fetches up to 200 trades for
         * the current account, newest first. Both onTrades and onError are invoked on that worker
         * thread; they are not posted to the main looper.
         */
        private fun deliverAccountTrades(listener: TradesListener) {
            val horizonClient = HorizonClient.instance
            val server = horizonClient.createServer()
            try {
                var buildRequest: TradesRequestBuilder
                // On the live network, AppUtils.currentAccount() goes straight into forAccount,
                // while the other live lookups in this object first pass it through
                // getStellarAccountId. On the test network, the wallet's test account id is used.
                var accountId = if (AppUtils.isLiveNetwork())
                    AppUtils.currentAccount() else
                    WalletApplication.wallet.getStellarAccountIdTest()
                buildRequest = server.trades().forAccount(accountId)
                buildRequest.limit(200)
                buildRequest.order(RequestBuilder.Order.DESC)

                // execute() blocks for the whole network round trip, so this must stay off the
                // main thread. Any exception, HTTP errors included, reaches the listener only as
                // the generic localized text from errorMessage, not as its own message.
                val requestResponse = buildRequest.execute()
                listener.onTrades(requestResponse.records)
            } catch (e: Exception) {
                listener.onError(horizonClient.errorMessage())
            }
        }

        /**
         * Works like deliverAccountTrades but filters by a single offer id. It returns at most 200
         * trades, newest first, and calls the listener on the worker thread.
         */
        private fun deliverOfferTrades(offer: Long, listener: TradesListener) {
            val horizonClient = HorizonClient.instance
            val server = horizonClient.createServer()
            try {
                var buildRequest: TradesRequestBuilder
                var accountId = if (AppUtils.isLiveNetwork())
                    AppUtils.currentAccount() else
                    WalletApplication.wallet.getStellarAccountIdTest()
                buildRequest = server.trades().offerId(offer)
                buildRequest.limit(200)
                buildRequest.order(RequestBuilder.Order.DESC)
                val requestResponse = buildRequest.execute()

                listener.onTrades(requestResponse.records)
            } catch (e: Exception) {
                listener.onError(horizonClient.errorMessage())
            }
        }

        /**
         * Fetches the most recent trades between a base asset and a counter asset for
         * loadAssetTrades. It calls the listener directly on the worker thread.
         */
        private fun deliverAssetTrades(baseAsset: Asset, counterAsset: Asset, listener: AssetTradesListener) {
            val horizonClient = HorizonClient.instance
            try {
                val server = horizonClient.createServer()
                var buildRequest: TradesRequestBuilder
                var accountPair = if (AppUtils.isLiveNetwork()) {
                    KeyPair.fromAccountId(
                        WalletApplication.wallet.getStellarAccountId(AppUtils.currentAccount())
                    )
                } else {
                    KeyPair.fromAccountId(WalletApplication.wallet.getStellarAccountIdTest())
                }
                // With the DESC order set below, limit(2) keeps only the two newest trades in the
                // pair. Callers that need more history must raise this number.
                buildRequest = server.trades().limit(2)
                buildRequest.baseAsset(baseAsset)
                buildRequest.counterAsset(counterAsset)
                buildRequest.order(RequestBuilder.Order.DESC)
                val requestResponse = buildRequest.execute()
                listener.onTrades(requestResponse.records)
            } catch (e: Exception) {
                // AssetTradesListener.onError takes no argument, so the exception and its message
                // are not passed on.
                listener.onError()
            }
        }

        /**
         * Runs inside the main-thread post from deliverOffers. It hands over the page's records
         * and the href of its next link, which callers give back to loadOffers as nextPageUrl to
         * get the following page. If either value is null, the !! throws on the main thread.
         */
        private fun notifyOffers(listener: OffersListener, offerResponses: Page<OfferResponse>) {
            var records: ArrayList<OfferResponse>? = offerResponses.records
            var currentLink: String? = offerResponses.links.next.href
            listener.onOffers(records!!, currentLink!!)
        }

        /**
         * Passes the ErrorResponse message to the listener on the main thread. A null message
         * makes the !! throw there.
         */
        private fun notifyOffersError(listener: OffersListener, errorResponse: ErrorResponse) {
            var cursor: String? = errorResponse.message
            listener.onError(cursor!!)
        }

        /**
         * Pages through the current account's offers. A first request fetches the first page of
         * limit offers for the account. Later requests fetch the absolute URL in currentLink,
         * which is the next link that notifyOffers delivered for the previous page.
         */
        private fun deliverOffers(limit: Int, isFirstRequest: Boolean, currentLink: String, listener: OffersListener) {

            val horizonClient = HorizonClient.instance
            val server = horizonClient.createServer()
            try {
                var accountPair = if (AppUtils.isLiveNetwork()) {
                    KeyPair.fromAccountId(
                        WalletApplication.wallet.getStellarAccountId(AppUtils.currentAccount())
                    )
                } else {
                    KeyPair.fromAccountId(WalletApplication.wallet.getStellarAccountIdTest())
                }
                // selectToken reads the live or the test token from this handler, depending on the
                // stored network value.
                val pref = SharedPreferencesHandler(null)
                if (server.offers().limit(limit) != null) {
                    val offerListResponse: Page<OfferResponse>
                    // Both branches send the same token, app version and language header values.
                    // Only the later-page branch passes currentLink.toHttpUrl(), which throws
                    // IllegalArgumentException on a malformed URL; that exception lands in the
                    // generic catch and becomes the localized error message.
                    if (isFirstRequest)
                        offerListResponse = server.offers().limit(limit)
                            .forAccount(accountPair.accountId)
                            .execute(
                                horizonClient.selectToken(pref),
                                WalletApplication.appVersion,
                                horizonClient.getLanguage()
                            )
                    else
                        offerListResponse = server.offers().limit(limit)
                            .forAccount(accountPair.accountId)
                            .execute(
                                horizonClient.selectToken(pref),
                                WalletApplication.appVersion,
                                currentLink.toHttpUrl(),
                                horizonClient.getLanguage()
                            )

                    val sdkOfferList = offerListResponse

                    // Both the page and the error paths below are posted to the main looper, so
                    // onOffers and onError run on the main thread in those cases.
                    val mainHandler = Handler(Looper.getMainLooper())
                    mainHandler.post { notifyOffers(listener, sdkOfferList) }
                } else {
                    // This branch calls onError directly on the worker thread, unlike the posted
                    // branches around it.
                    listener.onError(horizonClient.errorMessage())
                }

            } catch (exc: ErrorResponse) {

                // The ErrorResponse clause must stay ahead of the generic Exception clause. Catch
                // clauses are tried in order, so moving the generic one first would replace the
                // server's message with the generic text.
                val mainHandler = Handler(Looper.getMainLooper())
                mainHandler.post { notifyOffersError(listener, exc) }
            } catch (exc: Exception) {
                Handler(Looper.getMainLooper()).post { listener.onError(horizonClient.errorMessage()) }
            }

        }

        /**
         * Loads the order book for one selling/buying pair with limit 15, sending the network's
         * token, the app version and the language. A non-null result is delivered on the main
         * thread.
         */
        private fun deliverOrderBookFor(sellingAsset: Asset, buyingAsset: Asset, listener: OrderBookListener) {
            val pref = SharedPreferencesHandler(null)
            val horizonClient = HorizonClient.instance
            val server = horizonClient.createServer()
            try {
                val buildRequest = server.orderBook()
                buildRequest.limit(15)
                val orderBookResponse = buildRequest.sellingAsset(sellingAsset)
                    .buyingAsset(buyingAsset)
                    .execute(
                        horizonClient.selectToken(pref),
                        WalletApplication.appVersion,
                        horizonClient.getLanguage()
                    )

                if (orderBookResponse != null) {
                    val handler = Handler(Looper.getMainLooper())
                    handler.post {
                        deliverOrderBook(listener, orderBookResponse)
                    }
                } else {
                    // Unlike the posted paths, this null branch calls onError on the worker
                    // thread.
                    listener.onError(horizonClient.errorMessage())
                }
            } catch (exc: Exception) {
                Handler(Looper.getMainLooper()).post { listener.onError(horizonClient.errorMessage()) }
            }

        }

    /**
     * Builds a new Server for the configured Horizon URL and language, with two OkHttp clients.
     * Every worker and task calls this once per request, so timeouts and interceptors set here
     * apply to all traffic from this object.
     */
    private fun createServer(): Server {
        val server = Server(horizonUrl(), getLanguage())


        // Client for ordinary queries: 10 s to connect and 30 s to read, with retry on connection
        // failure.
        val client =
            OkHttpClient.Builder().connectTimeout(10, TimeUnit.SECONDS).readTimeout(30, TimeUnit.SECONDS).retryOnConnectionFailure(true)
                .addInterceptor(ServerOverride.interceptor()).build()

        // Client for submissions: the same 10 s connect timeout, but a 65 s read timeout, 35 s
        // longer than the query client, so slow transaction submits still get a response.
        val clientSubmit =
            OkHttpClient.Builder().connectTimeout(10, TimeUnit.SECONDS).readTimeout(65, TimeUnit.SECONDS).retryOnConnectionFailure(true)
                .addInterceptor(ServerOverride.interceptor()).build()

        // Both clients carry the ServerOverride interceptor. setHttpClient serves the query
        // builders and setSubmitHttpClient serves submissions, so a timeout change must go to the
        // matching client.
        server.setHttpClient(client)
        server.setSubmitHttpClient(clientSubmit)

        return server
    }


    /**
     * Returns the generic retry message in Persian when isFa is set and in English otherwise. Most
     * query failures show this text instead of the exception's own message.
     */
    private fun errorMessage(): String {
        val handler = SharedPreferencesHandler(null)
        return if (handler.isFa)
            "خطایی پیش آمده است لطفا مجدد تلاش نمایید."
        else
            "An error has occurred, please try again."
    }

    /**
     * Picks the stored token by the network saved in preferences: LIVE gives the real token, and
     * any other value gives the test token. Network selection elsewhere comes from
     * AppUtils.isLiveNetwork(), so both sources must agree for the token to match the server it is
     * sent to.
     */
    private fun selectToken(pref: SharedPreferencesHandler): String {
        val token: String
        if (pref.network == pref.LIVE) {
            token = pref.loadTokenReal()
        } else {
            token = pref.loadTokenTest()
        }
        return token
    }

    /**
     * Builds the asset held in the user session. The code "native" maps to the native asset and
     * ignores the issuer. Any other code is combined with the session issuer into a non-native
     * asset. TransferTask uses this for its plain payments.
     */
    private fun getCurrentAsset(): Asset {
        val assetCode = WalletApplication.getUserSession().currAssetCode
        val assetIssuer = WalletApplication.getUserSession().currAssetIssuer

        val asset: Asset

        if (assetCode == "native")
            asset = AssetTypeNative()
        else
            asset = Asset.createNonNativeAsset(assetCode, assetIssuer)
        return asset
    }

    /**
     * Returns the language tag sent with requests: fa-IR when isFa is set, en-US otherwise. It
     * also sets the language of the Server built in createServer.
     */
    private fun getLanguage(): String {
        val handler = SharedPreferencesHandler(null)
        return if (handler.isFa) "fa-IR" else "en-US"
    }

    /**
     * Chooses between two fixed network passphrase strings by AppUtils.isLiveNetwork(). A
     * transaction signed for one passphrase is rejected by the other network, so this must match
     * the server the task submits to.
     */
    fun networkOf(memory: SharedPreferencesHandler): Network {
        return if (AppUtils.isLiveNetwork())
            Network("Calrerex Foundation, Feb 2019")
            else
            Network("Calrerex-NET")
    }


    /**
     * Returns an unstarted task: the caller must call execute(), and, as with any AsyncTask, one
     * instance can run only once.
     */
    fun newAccountFetchTask(listener: AccountResponseCallback, header: String): AsyncTask<Void, Void, AccountResponse?> =
        AccountFetchTask(listener, header)

    /**
     * header is a JSON string. The task reads its Authorization and platform-version fields and
     * sends them with the effects query.
     */
    fun newEffectsFetchTask(
        cursor: String,
        limit: Int,
        listener: EffectsListener,
        header: String
    ): AsyncTask<Void, Void, ArrayList<EffectResponse>?> =
        EffectsFetchTask(cursor, limit, listener, header)


    /**
     * Builds an unstarted TransferTask. The seed stays a CharArray here and becomes a KeyPair only
     * when the task runs in the background.
     */
    fun newTransferTask(
        listener: TransactionResultCallback,
        destAddress: String,
        secretSeed: CharArray,
        memo: String,
        amount: String,
        sourceAccount: AccountResponse,
        isCreateAccount: Boolean,
        memory: SharedPreferencesHandler,
        nonce: String,
        context: Context,
        tc: TransactionCallback
    ): AsyncTask<Void, Void, HorizonException?> =
        TransferTask(
            listener,
            destAddress,
            secretSeed,
            memo,
            amount,
            sourceAccount,
            isCreateAccount,
            memory,
            nonce,
            context,
            tc
        )

    /**
     * The resulting task pays a non-native asset identified by assetCode and assetIssuer, or
     * creates the destination account when isCreateAccount is true. It reports to the listener
     * only, with no TransactionCallback.
     */
    fun newAssetTransferTask(
        listener: TransactionResultCallback,
        destAddress: String,
        secretSeed: CharArray,
        memo: String,
        amount: String,
        assetCode: String,
        assetIssuer: String,
        useNative: Boolean,
        accountResponse: AccountResponse,
        isCreateAccount: Boolean,
        memory: SharedPreferencesHandler,
        nonce: String,
        context: Context
    ): AsyncTask<Void, Void, HorizonException?> =
            AssetTransferTask(
            listener, destAddress, secretSeed, memo, amount,
            assetCode, assetIssuer, false, accountResponse, isCreateAccount, memory, nonce, context
        )

    /**
     * Works like newAssetTransferTask, but the task also passes the server's result codes and
     * error body, or a memo-required message, to tc.
     */
    fun newAssetTransferTaskWithCallback(
        listener: TransactionResultCallback,
        destAddress: String,
        secretSeed: CharArray,
        memo: String,
        amount: String,
        assetCode: String,
        assetIssuer: String,
        useNative: Boolean,
        accountResponse: AccountResponse,
        isCreateAccount: Boolean,
        memory: SharedPreferencesHandler,
        nonce: String,
        context: Context,
        tc: TransactionCallback
    ): AsyncTask<Void, Void, HorizonException?> =
            AssetTransferWithCallbackTask(
            listener, destAddress, secretSeed, memo, amount,
            assetCode, assetIssuer, false, accountResponse, isCreateAccount, memory, nonce, context,
            tc
        )

    /**
     * Runs the blocking query on AsyncTask's default executor. Results arrive on that worker
     * thread, as described at deliverOfferTrades.
     */
    fun loadOfferTrades(offer: Long, listener: TradesListener) {
        AsyncTask.execute {
            deliverOfferTrades(offer, listener)
        }
    }

    /**
     * Starts deliverAccountTrades in the background. TradesListener callbacks come back on the
     * worker thread.
     */
    fun loadAccountTrades(listener: TradesListener) {
        AsyncTask.execute {
            deliverAccountTrades(listener)
        }
    }

    /**
     * Starts deliverAssetTrades in the background. It delivers at most the two newest trades for
     * the pair.
     */
    fun loadAssetTrades(baseAsset: Asset, counterAsset: Asset, listener: AssetTradesListener) {
        AsyncTask.execute {
            deliverAssetTrades(
                baseAsset,
                counterAsset,
                listener
            )
        }
    }

    /**
     * When isFirstRequest is true, nextPageUrl is not used. Otherwise it must be the next link
     * from the previous onOffers call.
     */
    fun loadOffers(listener: OffersListener, isFirstRequest: Boolean, nextPageUrl: String, limit: Int) {
        AsyncTask.execute {
            deliverOffers(limit, isFirstRequest, nextPageUrl, listener)
        }
    }

    /**
     * The public signature takes buyingAsset first, while the worker takes sellingAsset first, so
     * the two assets are swapped into that order here.
     */
    fun loadOrderBook(listener: OrderBookListener, buyingAsset: Asset, sellingAsset: Asset, header: String) {
        AsyncTask.execute {
            deliverOrderBookFor(sellingAsset, buyingAsset, listener)
        }
    }

    /**
     * The payment operations go, in list order, into one transaction that is signed once, carries
     * one memo and is submitted once.
     */
    fun newMultiPaymentTask(
        listener: TransactionResultCallback,
        secretSeed: CharArray,
        memo: String,
        operationList: ArrayList<PaymentOperation>,
        accountResponse: AccountResponse,
        memory: SharedPreferencesHandler,
        nonce: String,
        context: Context,
        tc: TransactionCallback
    ): AsyncTask<Void, Void, HorizonException?> =
            MultiPaymentTask(
            listener, secretSeed, memo, operationList,
            accountResponse, memory, nonce, context, tc
        )

    /**
     * Takes an already built Transaction. The task only wraps its envelope in a JSON body, submits
     * it and reports through listener and tc.
     */
    fun newSubmitTransactionTask(
        listener: SubmitTransactionListener,
        tc: TransactionCallback,
        memory: SharedPreferencesHandler,
        tr: Transaction
    ): AsyncTask<Void, Void, HorizonException?> =
            SubmitTransactionTask(listener, memory, tr, tc)

    /**
     * Builds a task that signs with the given keyPair rather than a seed. Its transaction sets
     * options and adds a trustline for asset.
     */
    fun newSetOptionsTask(
        listener: SubmitTransactionListener,
        asset: Asset,
        memory: SharedPreferencesHandler,
        accountResponse: AccountResponse,
        context: Context,
        nonce: String,
        keyPair: KeyPair,
        tc: TransactionCallback
    ): AsyncTask<Void, Void, HorizonException?> =
            SetOptionsTask(listener, asset, memory, accountResponse, context, nonce, keyPair, tc)

    /**
     * removeTrust forces a zero trust limit. A non-empty fee with destinationFee adds a native
     * payment to the same transaction, but only when trust is being added.
     */
    fun newChangeTrustTask(
        listener: TransactionResultCallback,
        asset: Asset,
        removeTrust: Boolean,
        secretSeed: CharArray,
        memory: SharedPreferencesHandler,
        nonce: String,
        context: Context,
        accountResponse: AccountResponse,
        fee: String,
        tc: TransactionCallback,
        limit: String,
        destinationFee: String?
    ): AsyncTask<Void, Void, HorizonException?> =
        ChangeTrustTask(
            listener,
            asset,
            removeTrust,
            secretSeed,
            memory,
            nonce,
            context,
            accountResponse,
            fee,
            tc,
            limit,
            destinationFee
        )

    // The account task under the name that NewWalletFragment calls it by.
    fun getAccountTask(listener: AccountResponseCallback, header: String): AsyncTask<Void, Void, AccountResponse?> =
        newAccountFetchTask(listener, header)

    /**
     * Used by the account trade and offer trade loads; both of its callbacks fire on the worker
     * thread.
     */
    interface TradesListener {
        fun onTrades(tradesResponses: ArrayList<TradeResponse>)
        fun onError(message: String)
    }

    /**
     * onOffers receives the next-page link to pass back into loadOffers.
     */
    interface OffersListener {
        fun onOffers(offers: ArrayList<OfferResponse>, currentLink: String)
        fun onError(message: String)
    }


    /**
     * Receives the two sides of the book as arrays of rows in the order the server returns them.
     */
    interface OrderBookListener {
        fun onOrderBook(
            asks: Array<OrderBookResponse.Row>,
            bids: Array<OrderBookResponse.Row>
        )

        fun onError(message: String)
    }

    /**
     * Fetches the current account's record in the background and returns null on any failure.
     * Network choice follows AppUtils.isLiveNetwork().
     */
    private class AccountFetchTask internal constructor(
        private val listener: AccountResponseCallback,
        private var header: String
    ) :
        AsyncTask<Void, Void, AccountResponse?>() {
        override fun doInBackground(vararg voids: Void): AccountResponse? {
            val pref = SharedPreferencesHandler(null)
            var resp: AccountResponse? = null

            val horizonClient = HorizonClient.instance

            val server = horizonClient.createServer()

            // The early exit checks the live account id for the current account even on the test
            // network, so a test lookup also needs that id to be present.
            val x = WalletApplication.wallet.getStellarAccountId(AppUtils.currentAccount())
            if (x == null || x.length == 0)
                return null

            // On the live network the id is looked up again rather than reusing x. On the test
            // network the separate test id is used.
            val account = if (AppUtils.isLiveNetwork()) {
                KeyPair.fromAccountId(WalletApplication.wallet.getStellarAccountId(AppUtils.currentAccount()))
            } else {
                KeyPair.fromAccountId(WalletApplication.wallet.getStellarAccountIdTest())
            }

            // Any failure, including a 404 for an account that does not exist yet, leaves resp
            // null. The listener therefore cannot tell a missing account from a network error.
            try {
                resp = server.accounts().account(
                    account.accountId, horizonClient.selectToken(pref),
                    WalletApplication.appVersion,

                    horizonClient.getLanguage()
                )

            } catch (e: Exception) {
                resp = null
            }

            return resp
        }

        /**
         * Runs on the main thread. accountResponse is null for the early exit and for every
         * failure above.
         */
        override fun onPostExecute(accountResponse: AccountResponse?) {
            listener.onAccountResponse(accountResponse)
        }
    }

    /**
     * Loads one page of effects for the current account in the background. It uses the
     * Authorization and platform-version values taken from the header JSON rather than the stored
     * token.
     */
    private class EffectsFetchTask internal constructor(
        private val cursor: String,
        private val limit: Int,
        private val listener: EffectsListener,
        private var header: String
        ) :
        AsyncTask<Void, Void, ArrayList<EffectResponse>?>() {

        /**
         * Queries effects newest first, paged from cursor, with at most limit records. accountPair
         * follows AppUtils.isLiveNetwork().
         */
        override fun doInBackground(vararg p0: Void?): ArrayList<EffectResponse>? {
            val horizonClient = HorizonClient.instance
            val server = horizonClient.createServer()
            var page: Page<EffectResponse>? = null
            var accountPair = if (AppUtils.isLiveNetwork()) {
                KeyPair.fromAccountId(
                    WalletApplication.wallet.getStellarAccountId(AppUtils.currentAccount())
                )
            } else {
                KeyPair.fromAccountId(WalletApplication.wallet.getStellarAccountIdTest())
            }

            try {
                // If parsing header or looking up either key throws, the generic catch below logs
                // it and page stays null.
                val requestBody = JsonRequestBody(header)
                page = server.effects().order(RequestBuilder.Order.DESC) .cursor(cursor).limit(limit).forAccount(accountPair.accountId)
                    .execute(requestBody.getString("Authorization"), requestBody.getString("platform-version"), horizonClient.getLanguage())

            } catch (exc: Exception) {
                DebugLog.debug(exc.message.toString())

            }

            // null tells onEffectsReceived that the request failed, while an empty list means it
            // worked but found no effects.
            return if (page != null) page.records else null
        }

        override fun onPostExecute(result: ArrayList<EffectResponse>?) {
            listener.onEffectsReceived(result)
        }

    }


    /**
     * Decides whether a transfer must create the destination account before paying. It looks the
     * destination up with credentials taken from header.
     */
    class AccountExistenceTask(
        private val listener: AccountCreationListener,
        private val destAddress: String,
        private val secretSeed: CharArray,
        private var header: JsonRequestBody
    ) : AsyncTask<Void, Void, Boolean>() {
        override fun doInBackground(vararg p0: Void?): Boolean {
            var isSend = false
            val horizonClient = HorizonClient.instance

            val server = horizonClient.createServer()

            // KeyPair.fromAccountId runs outside the try, so a malformed destAddress throws out of
            // doInBackground instead of returning false.
            var destAccount = KeyPair.fromAccountId(destAddress)

            try {

                val accountResponse = server.accounts().account(
                    destAccount.accountId,
                    header.getString("Authorization"),
                    header.getString("platform-version"),

                    horizonClient.getLanguage()
                )

            }  catch (exc: Exception) {
                DebugLog.debug(exc.message.toString())
                // A missing destination account means it has to be created
                if (exc is ErrorResponse && exc.code == 404) {
                    isSend = true
                }

            }
            // Any failure other than a 404, such as a timeout or a 500, returns false, the same
            // answer as for an existing account.
            return isSend
        }

        override fun onPostExecute(isCreateAccount: Boolean) {
            super.onPostExecute(isCreateAccount)
            // Runs on the main thread. true means the caller should send a create-account transfer
            // instead of a payment.
            listener.isCreateAccount(isCreateAccount)
        }
    }

    /**
     * Sends a payment of the session's current asset, or creates the destination account, as one
     * signed transaction submitted through the custom endpoint. It reports to both a
     * TransactionCallback and the listener.
     */
    class TransferTask internal constructor(
        private val listener: TransactionResultCallback,
        private val destAddress: String,
        private val secretSeed: CharArray,
        private val memo: String,
        private val amount: String,
        private var sourceAccount: AccountResponse,
        private val createAccount: Boolean,
        private var pref: SharedPreferencesHandler,
        private val nonce: String,
        private var context: Context,
        private var callback: TransactionCallback
    ) : AsyncTask<Void, Void, HorizonException?>() {

        override fun doInBackground(vararg voids: Void): HorizonException? {
            var transaction: Transaction.Builder
            val horizonClient = HorizonClient.instance

            val server = horizonClient.createServer()

            // KeyPair.fromSecretSeed and fromAccountId run outside the try, so a malformed seed or
            // address throws out of doInBackground instead of becoming a HorizonException.
            var sourceAccountPair = KeyPair.fromSecretSeed(secretSeed)

            var destAccount = KeyPair.fromAccountId(destAddress)
            // Construct our payment operation.
            var paymentOperation: PaymentOperation? = null
            var createAccountOperation: CreateAccountOperation? = null

            try {
                // The builder uses the fetched sourceAccount for its sequence number and networkOf
                // for the signature domain, with base fee 50000.
                transaction = Transaction.Builder(
                    sourceAccount, horizonClient.networkOf(pref)
                )
                    .setBaseFee(50000)
                // When createAccount is true, a CreateAccountOperation funds destAddress with
                // amount. Otherwise the payment uses getCurrentAsset(), so the session asset must
                // be set before this task runs.
                if (createAccount) {
                    createAccountOperation =
                            CreateAccountOperation.Builder(destAccount.accountId, amount).build()
                    transaction.addOperation(createAccountOperation)
                } else {
                    paymentOperation = PaymentOperation.Builder(
                        destAccount.accountId, horizonClient.getCurrentAsset(),
                        amount
                    ).build()

                    transaction.addOperation(paymentOperation)
                }

                // Add a memo.
                if (memo.length > 0) {
                    transaction.addMemo(Memo.text(memo))
                }

                // Wait a maximum of three hours.
                transaction.setTimeout(10800L)
                val myTransaction = transaction.build()

                // Sign with our source account signer.
                myTransaction.sign(sourceAccountPair)

                // The body is built by concatenation without JSON escaping, so the activation code
                // and nonce must not contain quotes or backslashes. Base64 XDR never does. Only
                // the registry code differs between live and test.
                var jsonRequestBody = if (pref.network == pref.LIVE) {
                    JsonRequestBody(
                        "{\"registry_code\":\"" + pref.loadActivationCodeReal()
                                + "\",\"nonce\":\"" + nonce + "\",\"tx\":\"" + myTransaction.toEnvelopeXdrBase64() + "\"}"
                    )
                } else {
                    JsonRequestBody(
                        "{\"registry_code\":\"" + pref.loadActivationCodeTest()
                        + "\",\"nonce\":\"" + nonce + "\",\"tx\":\"" + myTransaction.toEnvelopeXdrBase64() + "\"}"
                    )
                }

                // A blocking submit over the 65 s submit client. The lines below read
                // statusChecker, errorBody, resultCodes and hash from the server object after this
                // call returns.
                val response = server.submitTransactionCalrerex(
                    jsonRequestBody,
                    horizonClient.selectToken(pref),
                    WalletApplication.appVersion,
                    AppUtils.isLiveNetwork(),
                    AppUtils.currentAccount(),
                    myTransaction,
                    false
                )
                // The submission hash goes to both refund screens before it is cleared below.
                // Moving these calls after the reset would hand them an empty string.
                RefundActivity.setRefundHash(server.hash)
                RefundExceptPMNActivity.setRefundHash(server.hash)

                // Any status other than 200 is sent to analytics together with the raw error body.
                if (server.statusChecker != 200) {
                    AnalyticsLogger.logTransactionStatus(server.statusChecker, server.errorBody)
                }

                // The callback must run before the reset lines that follow, because it reads
                // resultCodes and errorBody straight from the server fields.
                callback.callback(server.resultCodes, server.errorBody)

                server.resultCodes = null
                server.statusChecker = 200
                server.errorBody = "empty"
                server.hash = ""

                // Outcomes map as follows. A null response gives a SEND exception carrying
                // statusChecker's text and no operation codes. An unsuccessful response gives one
                // carrying the transaction and operation result codes. Success returns null, which
                // onPostExecute turns into onSuccess.
                return if (response != null) {
                    if (!response.isSuccess) {
                        HorizonException(
                            response.extras.resultCodes.transactionResultCode,
                            response.extras.resultCodes.operationsResultCodes, HorizonException.HorizonExceptionType.SEND
                        )
                    }
                    else
                        null

                } else {
                    HorizonException(server.statusChecker.toString(), null, HorizonException.HorizonExceptionType.SEND)
                }
            } catch (exc: AccountRequiresMemoException) {

                // AccountRequiresMemoException is caught ahead of the generic clause so the user
                // gets the localized memo-required text through the callback. The returned
                // exception still says tx_failed with the exception's message.
                if (context != null)
                    callback.callback(null, context.getString(R.string.memoRequiredErrorMessage))

                return HorizonException("tx_failed", arrayListOf(exc.message.toString()), HorizonException.HorizonExceptionType.SEND)


            }   catch (exc: Exception) {
                // Any other exception is logged and becomes tx_failed, with its message as the
                // only operation entry. The callback is not called on this path.
                DebugLog.error(exc.message.toString())
                return HorizonException("tx_failed", arrayListOf(exc.message.toString()), HorizonException.HorizonExceptionType.SEND)
            }

        }

        /**
         * Runs on the main thread with the value from doInBackground: null means success.
         */
        override fun onPostExecute(horizonException: HorizonException?) {
            if (horizonException != null)
                listener.onError(horizonException)
            else
                listener.onSuccess()
        }
    }

    /**
     * Pays a non-native asset given by code and issuer, or creates the destination account, as one
     * signed transaction. Results reach the listener only; no TransactionCallback is involved.
     */
    private class AssetTransferTask internal constructor(
        private val listener: TransactionResultCallback,
        private val destAddress: String,
        private val secretSeed: CharArray,
        private val memo: String,
        private val amount: String,
        private val assetCode: String,
        private val assetIssuer: String,
        private val useNative: Boolean,
        private var sourceAccount: AccountResponse,
        private val createAccount: Boolean,
        private var pref: SharedPreferencesHandler,
        private val nonce: String,
        private var context: Context
    ) : AsyncTask<Void, Void, HorizonException?>() {

        override fun doInBackground(vararg voids: Void): HorizonException? {

            val horizonClient = HorizonClient.instance

            val server = horizonClient.createServer()

            var sourceAccountPair = KeyPair.fromSecretSeed(secretSeed)

            var destAccount = KeyPair.fromAccountId(destAddress)
            // Construct our payment operation.
            var assetToTransfer: Asset
            var paymentOperation: PaymentOperation?
            var createAccountOperation: CreateAccountOperation? = null

            try {
                val transaction = Transaction.Builder(
                    sourceAccount, horizonClient.networkOf(pref)
                )
                    .setBaseFee(50000)

                // Unlike TransferTask, the payment asset here comes from assetCode and
                // assetIssuer, not from the session, and is always non-native.
                if (createAccount) {
                    createAccountOperation =
                            CreateAccountOperation.Builder(destAccount.accountId, amount).build()

                    transaction.addOperation(createAccountOperation)
                } else {
                    assetToTransfer = Asset.createNonNativeAsset(
                        assetCode,
                        assetIssuer
                    )

                    paymentOperation = PaymentOperation.Builder(
                        destAccount.accountId, assetToTransfer,
                        amount
                    ).build()

                    transaction.addOperation(paymentOperation)
                }

                // Add a memo.
                if (memo.length > 0) {
                    transaction.addMemo(Memo.text(memo))
                }

                // Wait a maximum of three hours.
                transaction.setTimeout(10800L)

                var myTransaction = transaction.build()

                myTransaction.sign(sourceAccountPair)

                var jsonRequestBody = JsonRequestBody()
                try {
                    jsonRequestBody.put("Content-Type", "application/json")
                    if (pref.network == pref.LIVE) {
                        jsonRequestBody.put("Authorization", pref.loadTokenReal())
                    } else {
                        jsonRequestBody.put("Authorization", pref.loadTokenTest())
                    }

                    jsonRequestBody.put("platform-version", AppUtils.platformVersion(context!!))
                } catch (e: Exception) {

                }


                try {
                    if (pref.network == pref.LIVE) {
                        jsonRequestBody = JsonRequestBody(
                            "{\"registry_code\":\"" + pref.loadActivationCodeReal()
                            + "\",\"nonce\":\"" + nonce + "\",\"tx\":\"" + myTransaction.toEnvelopeXdrBase64() + "\"}"
                        )
                    } else {
                        jsonRequestBody = JsonRequestBody(
                            "{\"registry_code\":\"" + pref.loadActivationCodeTest()
                            + "\",\"nonce\":\"" + nonce + "\",\"tx\":\"" + myTransaction.toEnvelopeXdrBase64() + "\"}"
                        )
                    }

                    // This submit passes only the body, token, version, network flag and account,
                    // without the Transaction object and flag that TransferTask adds.
                    val response = server.submitTransactionCalrerex(
                        jsonRequestBody,
                        horizonClient.selectToken(pref),
                        WalletApplication.appVersion,
                        AppUtils.isLiveNetwork(),
                        AppUtils.currentAccount()

                    )
                    // The hash reaches the refund screens before the server fields are reset a few
                    // lines below.
                    RefundActivity.setRefundHash(server.hash)
                    RefundExceptPMNActivity.setRefundHash(server.hash)

                    if (server.statusChecker != 200) {
                        AnalyticsLogger.logTransactionStatus(server.statusChecker, server.errorBody)
                    }

                    // No callback reads the server fields here, so failure details reach the
                    // caller only through the returned HorizonException.
                    server.statusChecker = 200
                    server.errorBody = "empty"
                    server.hash = ""


                    return if (response != null) {
                        if (!response.isSuccess) {
                            HorizonException(
                                response.extras.resultCodes.transactionResultCode,
                                response.extras.resultCodes.operationsResultCodes, HorizonException.HorizonExceptionType.SEND
                            )
                        }
                        else
                            null

                    } else {
                        HorizonException(server.statusChecker.toString(), null, HorizonException.HorizonExceptionType.SEND)
                    }
                } catch (exc: HorizonException) {
                        // A HorizonException is returned unchanged, here and in the outer clause,
                        // so its own codes and type survive. Other exceptions become a generic
                        // tx_failed SEND exception.
                        return exc
                }

            } catch (exc: HorizonException) {
                return exc
            } catch (exc: Exception) {
                DebugLog.error(exc.message.toString())
                return HorizonException("tx_failed", arrayListOf(exc.message.toString()), HorizonException.HorizonExceptionType.SEND)
            }

        }

        /**
         * Runs on the main thread and routes a non-null exception to onError; null means success.
         */
        override fun onPostExecute(horizonException: HorizonException?) {
            if (horizonException != null)
                listener.onError(horizonException)
            else
                listener.onSuccess()
        }
    }

    /**
     * Same transfer as AssetTransferTask, plus reporting through a TransactionCallback and
     * handling of the memo-required case.
     */
    private class AssetTransferWithCallbackTask internal constructor(
        private val listener: TransactionResultCallback,
        private val destAddress: String,
        private val secretSeed: CharArray,
        private val memo: String,
        private val amount: String,
        private val assetCode: String,
        private val assetIssuer: String,
        private val useNative: Boolean,
        private var sourceAccount: AccountResponse,
        private val createAccount: Boolean,
        private var pref: SharedPreferencesHandler,
        private val nonce: String,
        private var context: Context,
        private var callback: TransactionCallback
    ) : AsyncTask<Void, Void, HorizonException?>() {
        override fun doInBackground(vararg voids: Void): HorizonException? {

            var transaction: Transaction.Builder
            val horizonClient = HorizonClient.instance

            val server = horizonClient.createServer()

            var sourceAccountPair = KeyPair.fromSecretSeed(secretSeed)

            var destAccount = KeyPair.fromAccountId(destAddress)
            // Construct our payment operation.
            var assetToTransfer: Asset
            var paymentOperation: PaymentOperation? = null
            var createAccountOperation: CreateAccountOperation? = null

            try {
                transaction = Transaction.Builder(
                    sourceAccount, horizonClient.networkOf(pref)
                )
                    .setBaseFee(50000)

                if (createAccount) {
                    createAccountOperation =
                            CreateAccountOperation.Builder(destAccount.accountId, amount).build()
                    transaction.addOperation(createAccountOperation)
                } else {
                    // The payment asset is always non-native and comes from assetCode and
                    // assetIssuer.
                    assetToTransfer = Asset.createNonNativeAsset(
                        assetCode,
                        assetIssuer
                    )

                    paymentOperation = PaymentOperation.Builder(
                        destAccount.accountId, assetToTransfer,
                        amount
                    ).build()

                    transaction.addOperation(paymentOperation)
                }

                // Add a memo.
                if (memo.length > 0) {
                    transaction.addMemo(Memo.text(memo))
                }

                // Wait a maximum of three hours.
                transaction.setTimeout(10800L)

                var myTransaction = transaction.build()

                myTransaction.sign(sourceAccountPair)

                var jsonRequestBody = JsonRequestBody()
                try {
                    jsonRequestBody.put("Content-Type", "application/json")
                    if (pref.network == pref.LIVE) {
                        jsonRequestBody.put("Authorization", pref.loadTokenReal())
                    } else {
                        jsonRequestBody.put("Authorization", pref.loadTokenTest())
                    }

                    jsonRequestBody.put("platform-version", AppUtils.platformVersion(context!!))
                } catch (e: Exception) {

                }

                try {
                    if (pref.network == pref.LIVE) {
                        jsonRequestBody = JsonRequestBody(
                            "{\"registry_code\":\"" + pref.loadActivationCodeReal()
                            + "\",\"nonce\":\"" + nonce + "\",\"tx\":\"" + myTransaction.toEnvelopeXdrBase64() + "\"}"
                        )
                    } else {
                        jsonRequestBody = JsonRequestBody(
                            "{\"registry_code\":\"" + pref.loadActivationCodeTest()
                            + "\",\"nonce\":\"" + nonce + "\",\"tx\":\"" + myTransaction.toEnvelopeXdrBase64() + "\"}"
                        )
                    }

                    // This submit passes the signed Transaction and false as extra arguments, as
                    // TransferTask does.
                    val response = server.submitTransactionCalrerex(
                        jsonRequestBody,
                        horizonClient.selectToken(pref),
                        WalletApplication.appVersion,
                        AppUtils.isLiveNetwork(),
                        AppUtils.currentAccount(),myTransaction, false

                    )
                    RefundActivity.setRefundHash(server.hash)
                    RefundExceptPMNActivity.setRefundHash(server.hash)

                    if (server.statusChecker != 200) {
                        AnalyticsLogger.logTransactionStatus(server.statusChecker, server.errorBody)
                    }

                    // The callback reads resultCodes and errorBody before the resets below clear
                    // them, so this call must stay above them.
                    callback.callback(server.resultCodes, server.errorBody)

                    server.statusChecker = 200
                    server.resultCodes = null
                    server.errorBody = "empty"
                    server.hash = ""



                    return if (response != null) {
                        if (!response.isSuccess) {
                            HorizonException(
                                response.extras.resultCodes.transactionResultCode,
                                response.extras.resultCodes.operationsResultCodes, HorizonException.HorizonExceptionType.SEND
                            )
                        }
                        else
                            null

                    } else {
                        HorizonException(server.statusChecker.toString(), null, HorizonException.HorizonExceptionType.SEND)
                    }
                } catch (exc: AccountRequiresMemoException) {

                    // The memo-required text is sent through the callback, and the task still
                    // returns a tx_failed SEND exception with the exception's message.
                    if (context != null)
                        callback.callback(null, context.getString(R.string.memoRequiredErrorMessage))
                    return HorizonException("tx_failed", arrayListOf(exc.message.toString()), HorizonException.HorizonExceptionType.SEND)
                }  catch (exc: HorizonException) {
                    // Unlike AssetTransferTask, a HorizonException is not passed through here. It
                    // is rewrapped as tx_failed SEND with only its message, so its own result
                    // codes and type are dropped.
                    DebugLog.error(exc.message.toString())
                    return HorizonException("tx_failed", arrayListOf(exc.message.toString()), HorizonException.HorizonExceptionType.SEND)
                }


            } catch (exc: AccountRequiresMemoException) {

                // Catches a memo-required exception raised outside the inner try and handles it
                // the same way as the inner clause.
                if(context != null)
                    callback.callback(null, context.getString(R.string.memoRequiredErrorMessage))

                return HorizonException("tx_failed", arrayListOf(exc.message.toString()), HorizonException.HorizonExceptionType.SEND)


            } catch (exc: HorizonException) {
                // The outer HorizonException clause also rewraps the exception as tx_failed, like
                // the inner one.
                DebugLog.error(exc.message.toString())
                return HorizonException("tx_failed", arrayListOf(exc.message.toString()), HorizonException.HorizonExceptionType.SEND)
            } catch (exc: Exception) {
                DebugLog.error(exc.message.toString())
                return HorizonException("tx_failed", arrayListOf(exc.message.toString()), HorizonException.HorizonExceptionType.SEND)
            }

        }

        override fun onPostExecute(horizonException: HorizonException?) {
            if (horizonException != null)
                listener.onError(horizonException)
            else
                listener.onSuccess()
        }
    }

    /**
     * Submits several prebuilt payment operations from one source account in a single signed
     * transaction. It reports to the callback and then to the listener.
     */
    private class MultiPaymentTask internal constructor(
        private val listener: TransactionResultCallback,
        private val secretSeed: CharArray,
        private val memo: String,
        private val operations: ArrayList<PaymentOperation>,
        private var sourceAccount: AccountResponse,
        private var pref: SharedPreferencesHandler,
        private val nonce: String,
        private var context: Context,
        private var callback: TransactionCallback
    ) : AsyncTask<Void, Void, HorizonException?>() {

        override fun doInBackground(vararg voids: Void): HorizonException? {
            var transaction: Transaction.Builder
            val horizonClient = HorizonClient.instance

            val server = horizonClient.createServer()

            var sourceAccountPair = KeyPair.fromSecretSeed(secretSeed)

            try {
                transaction = Transaction.Builder(
                    sourceAccount, horizonClient.networkOf(pref)
                )
                    .setBaseFee(50000)

                // Operations keep their list order. In the Stellar transaction format the total
                // fee is the base fee times the operation count, so three payments bid 150000.
                for (op in operations) {
                    transaction.addOperation(op)
                }

                // Add a memo.
                if (memo.length > 0) {
                    transaction.addMemo(Memo.text(memo))
                }

                // Wait a maximum of three hours.
                transaction.setTimeout(10800L)

                var myTransaction = transaction.build()

                myTransaction.sign(sourceAccountPair)

                var jsonRequestBody = JsonRequestBody()
                try {
                    jsonRequestBody.put("Content-Type", "application/json")
                    if (pref.network == pref.LIVE) {
                        jsonRequestBody.put("Authorization", pref.loadTokenReal())
                    } else {
                        jsonRequestBody.put("Authorization", pref.loadTokenTest())
                    }

                    jsonRequestBody.put("platform-version", AppUtils.platformVersion(context!!))
                } catch (e: Exception) {

                }


                try {
                    if (pref.network == pref.LIVE) {
                        jsonRequestBody = JsonRequestBody(
                            "{\"registry_code\":\"" + pref.loadActivationCodeReal()
                            + "\",\"nonce\":\"" + nonce + "\",\"tx\":\"" + myTransaction.toEnvelopeXdrBase64() + "\"}"
                        )
                    } else {
                        jsonRequestBody = JsonRequestBody(
                            "{\"registry_code\":\"" + pref.loadActivationCodeTest()
                            + "\",\"nonce\":\"" + nonce + "\",\"tx\":\"" + myTransaction.toEnvelopeXdrBase64() + "\"}"
                        )
                    }

                    // This is the short submit form, without the Transaction object and flag.
                    val response = server.submitTransactionCalrerex(
                        jsonRequestBody,
                        horizonClient.selectToken(pref),
                        WalletApplication.appVersion,
                        AppUtils.isLiveNetwork(),
                        AppUtils.currentAccount()

                    )

                    // The hash is stored before the reset below clears it.
                    RefundActivity.setRefundHash(server.hash)
                    RefundExceptPMNActivity.setRefundHash(server.hash)

                    if (server.statusChecker != 200) {
                        AnalyticsLogger.logTransactionStatus(server.statusChecker, server.errorBody)
                    }

                    // The callback reads resultCodes and errorBody before they are reset.
                    callback.callback(server.resultCodes, server.errorBody)
                    server.resultCodes = null

                    server.statusChecker = 200
                    server.errorBody = "empty"
                    server.hash = ""


                    // Same outcome mapping as the transfer tasks: null for success, result codes
                    // for a rejected transaction, and a status-text exception for a null response.
                    return if (response != null) {
                        if (!response.isSuccess) {
                            HorizonException(
                                response.extras.resultCodes.transactionResultCode,
                                response.extras.resultCodes.operationsResultCodes, HorizonException.HorizonExceptionType.SEND
                            )
                        }
                        else
                            null

                    } else {
                        HorizonException(server.statusChecker.toString(), null, HorizonException.HorizonExceptionType.SEND)
                    }
                } catch (exc: HorizonException) {
                    // Only HorizonException is caught here. Other exceptions go to the outer
                    // handlers.
                    return exc
                }

            } catch (exc: HorizonException) {
                return exc
            } catch (exc: Exception) {
                DebugLog.error(exc.message.toString())
                return HorizonException("tx_failed", arrayListOf(exc.message.toString()), HorizonException.HorizonExceptionType.SEND)
            }

        }

        /**
         * Runs on the main thread; a null value means success.
         */
        override fun onPostExecute(horizonException: HorizonException?) {

            if (horizonException != null)
                listener.onError(horizonException)
            else
                listener.onSuccess()
        }
    }

    /**
     * Submits a transaction built and signed elsewhere, then reports through the callback and
     * listener from the background thread. It never returns an exception to onPostExecute.
     */
    private class SubmitTransactionTask internal constructor(
        private val listener: SubmitTransactionListener,
        private var pref: SharedPreferencesHandler,
        private var transaction: Transaction,
        private var callback: TransactionCallback
    ) : AsyncTask<Void, Void, HorizonException?>() {

        override fun doInBackground(vararg voids: Void): HorizonException?  {

            try {

                /**
                 * Submit Transaction
                 */

                val horizonClient = HorizonClient.instance

                val server = horizonClient.createServer()


                // This body has a registry code and the envelope but no nonce field, unlike the
                // tasks that build their own transactions.
                val jsonRequestBody = if (pref.network == pref.LIVE) {
                    JsonRequestBody(
                        "{\"registry_code\":\"" + pref.loadActivationCodeReal()
                                + "\",\"tx\":\"" + transaction.toEnvelopeXdrBase64() + "\"}"
                    )
                } else {
                    JsonRequestBody(
                        "{\"registry_code\":\"" + pref.loadActivationCodeTest()
                                + "\",\"tx\":\"" + transaction.toEnvelopeXdrBase64() + "\"}"
                    )
                }
                // If this blocking call throws, the catch below logs it with logTryCatch and calls
                // onFailure.
                val response =  server.submitTransactionCalrerex(jsonRequestBody, horizonClient.selectToken(pref),
                    WalletApplication.appVersion,
                    AppUtils.isLiveNetwork(),
                    AppUtils.currentAccount()
                )

                if (server.statusChecker != 200) {
                    AnalyticsLogger.logTransactionStatus(server.statusChecker, server.errorBody)
                }
                // statusChecker is reset before the callback, but the callback receives only
                // resultCodes and errorBody, so the order does not change what it sees.
                server.statusChecker = 200
                callback.callback(server.resultCodes, server.errorBody)
                server.errorBody = "empty"
                server.resultCodes = null
                server.hash = ""


                 // The listener is called inside doInBackground, so onSuccess and onFailure run on
                 // the worker thread. Callers that update views must switch threads themselves.
                 if (response != null && response.isSuccess) {
                    listener.onSuccess()
                } else {
                     listener.onFailure()
                }


            } catch (exc: Exception) {
                // On an exception the failure is logged and onFailure is called.
                AnalyticsLogger.logTryCatch("Horizon.SubmitTransaction", exc?.message, WalletApplication.context)
                listener.onFailure()

            }
            // The only return path yields null, so onPostExecute below never has an exception to
            // handle.
            return null
        }

        /**
         * Empty on purpose for this task: all reporting has already happened in doInBackground.
         */
        override fun onPostExecute(horizonException: HorizonException?) {
        }
    }

    /**
     * Builds, signs and submits one transaction that sets account options and adds a trustline for
     * asset. It reports to the callback and listener from the background thread.
     */
    private class SetOptionsTask internal constructor(
        private val listener: SubmitTransactionListener,
        private val asset: Asset,
        private val pref: SharedPreferencesHandler,
        private val accountResponse: AccountResponse,
        private val context: Context,
        private val nonce: String,
        private var sourceKeyPair: KeyPair,
        private var callback: TransactionCallback
    ) : AsyncTask<Void, Void, HorizonException?>() {

        override fun doInBackground(vararg voids: Void): HorizonException? {
            try {
                val horizonClient = HorizonClient.instance

                val server = horizonClient.createServer()

                // The inflation destination is a fixed account id literal. Changing it changes
                // every set-options transaction this task sends.
                val inflationAccountIdPair = KeyPair.fromAccountId("GCGX6HG346FYLVVLFQXO6KIS7CXW6TA2U5LY5FVHAI6UULDJRI2WMXXI")

                // Operation order is fixed: first the inflation destination and home domain, then
                // the trustline for asset, using the same fixed limit string as ChangeTrustTask's
                // default. The fee and timeout match the other tasks.
                val transaction = Transaction.Builder(accountResponse, horizonClient.networkOf(pref))
                    .addOperation(
                        SetOptionsOperation.Builder().setInflationDestination(inflationAccountIdPair.accountId).setHomeDomain("www.wallet.example").build())
                    .addOperation(ChangeTrustOperation.Builder(ChangeTrustAsset.create(asset), "92233720368").build())
                    .setTimeout(10800L)
                    .setBaseFee(50000)
                    .build()

                // Signed with the keyPair given to the factory, which must hold the secret of
                // accountResponse's account.
                transaction.sign(sourceKeyPair)


                val jsonRequestBody = if (pref.network == pref.LIVE) {
                    JsonRequestBody(
                        "{\"registry_code\":\"" + pref.loadActivationCodeReal()
                                + "\",\"nonce\":\"" + nonce + "\",\"tx\":\"" + transaction.toEnvelopeXdrBase64() + "\"}"
                    )
                } else {
                    JsonRequestBody(
                        "{\"registry_code\":\"" + pref.loadActivationCodeTest()
                                + "\",\"nonce\":\"" + nonce + "\",\"tx\":\"" + transaction.toEnvelopeXdrBase64() + "\"}"
                    )
                }



                val response = server.submitTransactionCalrerex(jsonRequestBody, horizonClient.selectToken(pref),
                    WalletApplication.appVersion,
                    AppUtils.isLiveNetwork(),
                    AppUtils.currentAccount()

                )

                if (server.statusChecker != 200) {
                    AnalyticsLogger.logTransactionStatus(server.statusChecker, server.errorBody)
                }

                server.statusChecker = 200
                // The callback reads resultCodes and errorBody before the resets that follow.
                callback.callback(server.resultCodes, server.errorBody)
                server.errorBody = "empty"
                server.resultCodes = null
                server.hash = ""

                // As in SubmitTransactionTask, the listener runs on the worker thread, and both
                // exits return null.
                if (response != null && response.isSuccess) {
                    listener.onSuccess()
                } else {
                    listener.onFailure()
                }
                return null
            } catch (exc: Exception) {
                DebugLog.error(exc.message.toString())
                listener.onFailure()
                return null
            }
        }

        /**
         * Empty: success and failure have already been reported from doInBackground.
         */
        override fun onPostExecute(horizonException: HorizonException?) {
        }
    }

    /**
     * Adds, changes or removes a trustline for asset and can add a native fee payment in the same
     * transaction. Failures come back as CHANGE_TRUST_LINE exceptions.
     */
    private class ChangeTrustTask internal constructor(
        private val listener: TransactionResultCallback,
        private val asset: Asset,
        private val removeTrust: Boolean,
        private val secretSeed: CharArray,
        private var pref: SharedPreferencesHandler,
        private val nonce: String,
        private var context: Context,
        private var accountResponse: AccountResponse, private var fee: String, private var callback: TransactionCallback,
        private var assetLimit: String,
        private var destinationFee: String?) : AsyncTask<Void, Void, HorizonException?>() {
        override fun doInBackground(vararg voids: Void): HorizonException? {
            var transaction: Transaction.Builder
            val horizonClient = HorizonClient.instance

            val server = horizonClient.createServer()

            // fromSecretSeed runs before the try, so a malformed seed throws out of
            // doInBackground.
            val sourceAccountPair = KeyPair.fromSecretSeed(secretSeed)

            // An empty limit is replaced by the fixed default string before it is used.
            if (assetLimit == null || assetLimit.isEmpty())
                assetLimit = "92233720368"

            // A zero limit is how a trustline is removed. For example, removeTrust = true gives
            // "0.0000000" whatever assetLimit holds, while removeTrust = false with an empty
            // assetLimit gives the default set just above.
            val trustLimit = if (removeTrust) "0.0000000" else assetLimit

            try {
                DebugLog.log("assetLimit: " + assetLimit)
                transaction = Transaction.Builder(
                    accountResponse, horizonClient.networkOf(pref)
                ).addOperation(ChangeTrustOperation.Builder(ChangeTrustAsset.create(asset), trustLimit).build())
                    .setTimeout(10800L)
                    .setBaseFee(50000)

                // The fee payment is skipped when removing trust. When added, it sends fee in the
                // native asset to destinationFee, inside the same signed transaction as the trust
                // change.
                if (fee != null && !fee.isEmpty() && !removeTrust) {
                    // Construct our payment operation.
                    val assetToTransfer = AssetTypeNative()
                    val paymentOperation = PaymentOperation.Builder(
                        destinationFee, assetToTransfer,
                        fee
                    ).build()

                    transaction.addOperation(paymentOperation)
                }

                val myTransaction = transaction.build()
                myTransaction.sign(sourceAccountPair)

                val jsonRequestBody = if (pref.network == pref.LIVE) {
                    JsonRequestBody(
                        "{\"registry_code\":\"" + pref.loadActivationCodeReal()
                                + "\",\"nonce\":\"" + nonce + "\",\"tx\":\"" + myTransaction.toEnvelopeXdrBase64() + "\"}"
                    )
                } else {
                    JsonRequestBody(
                        "{\"registry_code\":\"" + pref.loadActivationCodeTest()
                                + "\",\"nonce\":\"" + nonce + "\",\"tx\":\"" + myTransaction.toEnvelopeXdrBase64() + "\"}"
                    )
                }


                val response = server.submitTransactionCalrerex(jsonRequestBody, horizonClient.selectToken(pref),
                    WalletApplication.appVersion,
                    AppUtils.isLiveNetwork(),
                    AppUtils.currentAccount()

                )

                if (server.statusChecker != 200) {
                    AnalyticsLogger.logTransactionStatus(server.statusChecker, server.errorBody)
                }

                server.statusChecker = 200
                callback.callback(server.resultCodes, server.errorBody)
                server.errorBody = "empty"
                server.resultCodes = null
                server.hash = ""


                // The outcome mapping matches the transfer tasks, but the exception type is
                // CHANGE_TRUST_LINE.
                return if (response != null) {
                    if (!response.isSuccess) {
                        HorizonException(
                            response.extras.resultCodes.transactionResultCode,
                            response.extras.resultCodes.operationsResultCodes,
                            HorizonException.HorizonExceptionType.CHANGE_TRUST_LINE
                        )
                    }
                    else
                        null

                } else {
                    // A null response gives the localized trustline error text instead of a status
                    // code.
                    HorizonException("tx_failed", arrayListOf(context.getString(R.string.error_trustline_changed)), HorizonException.HorizonExceptionType.CHANGE_TRUST_LINE)
                }
            } catch (exc: ErrorResponse) {
                // An ErrorResponse's body becomes the single operation message of a
                // CHANGE_TRUST_LINE exception.
                DebugLog.debug(exc.body.toString())
                return HorizonException("tx_failed", arrayListOf(exc.body.toString()), HorizonException.HorizonExceptionType.CHANGE_TRUST_LINE)
            } catch (exc: Exception) {
                DebugLog.error(exc.message.toString())
                // Any other exception becomes tx_failed CHANGE_TRUST_LINE with its message. This
                // clause must stay after the ErrorResponse clause so that server bodies are kept.
                return HorizonException("tx_failed", arrayListOf(exc.message.toString()), HorizonException.HorizonExceptionType.CHANGE_TRUST_LINE)
            }
        }

        /**
         * Runs on the main thread; null means the trust change succeeded.
         */
        override fun onPostExecute(horizonException: HorizonException?) {
            if (horizonException != null)
                listener.onError(horizonException)
            else
                listener.onSuccess()
        }
    }
}
