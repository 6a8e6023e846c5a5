/*
 * Lets the user place buy or sell offers on a two-asset pair, and shows the pair's order book, its
 * last trade price and the account's own open offers on that pair. onCreate wires the listeners,
 * loads the supported-asset map into AssetRegistry when it is empty, and then calls setupExchange,
 * which restyles the segment, fills the labels and loads the order book (then the last price) and
 * the open orders. Placing or cancelling an offer first opens WalletManagerActivity for a result.
 * On RESULT_OK, createOffer or removeOffer loads the account, builds and signs a transaction, and
 * submits it, and a successful submit reruns setupExchange(true). The shared state is token_amount
 * and token_price, isBuyMode, openOrderList (owned jointly with the adapter) and the markets list
 * in MarketsActivity, which getCounter and initItems rebuild.
 */
package io.calrerex.messenger.activities.exchange

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.ui.AccountKeys
import com.bumptech.glide.Glide
import styling.ButtonStyler
import json.JsonRequestBody
import hb.AssetTradesListener
import hb.MarketCallback
import hb.SubmitTransactionListener
import io.calrerex.messenger.R
import io.calrerex.messenger.WalletApplication
import io.calrerex.messenger.activities.BaseActivity
import io.calrerex.messenger.activities.WalletManagerActivity
import io.calrerex.messenger.adapters.OpenOrdersAdapter
import io.calrerex.messenger.helpers.AppUtils
import io.calrerex.messenger.helpers.AssetRegistry
import io.calrerex.messenger.helpers.DebugLog
import io.calrerex.messenger.models.AssetUtil
import io.calrerex.messenger.models.AssetsResponse
import io.calrerex.messenger.models.MarketItem
import io.calrerex.messenger.models.MyOfferItem
import io.calrerex.messenger.models.SharedPreferencesHandler
import io.calrerex.messenger.models.market.CounterItem
import io.calrerex.messenger.remote.SupportedAssetsApi
import io.calrerex.messenger.views.ToastUtils
import java.math.BigDecimal
import java.math.RoundingMode
import java.util.Locale
import kotlinx.android.synthetic.main.activity_exchange.*
import org.calrerex.sdk.Asset
import org.calrerex.sdk.AssetTypeNative
import org.calrerex.sdk.KeyPair
import org.calrerex.sdk.ManageBuyOfferOperation
import org.calrerex.sdk.ManageSellOfferOperation
import org.calrerex.sdk.Transaction
import org.calrerex.sdk.responses.AccountResponse
import org.calrerex.sdk.responses.OfferResponse
import org.calrerex.sdk.responses.OrderBookResponse
import org.calrerex.sdk.responses.TradeResponse
import app.network.ApiClient
import app.network.HorizonClient
import app.network.WalletApiClient
import callbacks.AccountCallback
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ExchangeActivity : BaseActivity() {
    /**
     * Index into openOrderList that the adapter's remove callback stores before asking for the
     * PIN. onActivityResult reads it back to pick the offer removeOffer cancels, and a null value
     * makes a cancel result do nothing.
     */
    var offerForRemovePosition: Int? = null
    var context: Context = this
    /**
     * Supplies the network passed to HorizonClient.networkOf, the saved auth tokens and the isFa
     * language flag.
     */
    var memory = SharedPreferencesHandler(null)
    /**
     * true means buy. It decides which operation createOffer builds, which balance
     * manageBalanceAndTotal shows, and how setThisPercentageForAmount derives the amount.
     */
    var isBuyMode = true
    /**
     * Code of the asset whose quantity the amount field holds. token_price is the asset the price
     * is quoted in. A market selection result replaces both, and setupExchange(false) may replace
     * token_price.
     */
    var token_amount = "PMN"
    var token_price = "KLT1"
    /**
     * The same list instance is handed to OpenOrdersAdapter, so it is cleared and refilled in
     * place rather than reassigned. That way the adapter keeps seeing the current offers.
     */
    var openOrderList = arrayListOf<MyOfferItem>()
    /**
     * Fixed when the activity is constructed, and sent with the market counter and market base
     * requests.
     */
    var network = if (AppUtils.isLive()) "live" else "test"

    /**
     * getPin maps this key to requestcode_cancel_offer. onActivityResult then tells the result
     * apart by the request code alone.
     */
    var cancel_offer = "cancel_offer"
    var requestcode_cancel_offer = 100


    /**
     * getPin maps this key to requestcode_make_offer, whose OK result runs createOffer.
     */
    var make_offer = "make_offer"
    var requestcode_make_offer = 101


    /**
     * Request code for MarketsActivity. Its OK result carries the new pair as the "token_amount"
     * and "token_price" extras.
     */
    var requestcode_select_market = 102

    @SuppressLint("SetTextI18n")
    private fun calculateMatch(trades: ArrayList<TradeResponse>): String {

        // Starts at zero, so an empty trade list yields "0".
        var total = BigDecimal.ZERO

        // For each trade, the side counted is the one denominated in token_amount. For example,
        // with token_amount "PMN", a trade with a native base and baseAmount "10" adds 10. A trade
        // whose base is "KLT1" adds its counterAmount, say "4". The total is "14".
        trades.forEach { trade ->
            if (token_amount == getBaseCode(trade)) {
                total = total.add(BigDecimal(trade.baseAmount))
            } else {
                total = total.add(BigDecimal(trade.counterAmount))
            }
        }

        // toPlainString keeps large or tiny totals out of exponent notation before the adapter
        // shows them.
        return total.toPlainString()
    }

    private fun createOffer() {

        // If either asset has no known issuer, the map is refetched and no offer is placed on this
        // call. initAllMap only refreshes the map and the screen.
        if (!isExistAssetIssuer(token_amount) || !isExistAssetIssuer(token_price)) {
            initAllMap()
            return
        }

        progressBar.visibility = View.VISIBLE

        // On live the key comes from AppUtils.ca(), otherwise from the wallet's account id. The
        // fresh account response is what Transaction.Builder builds on.
        val publicKey = if (AppUtils.isLive()) AppUtils.ca() else WalletApplication.wallet.getAccountId()

        WalletApiClient.getInstance(context).getAccountInfo(publicKey, object : AccountCallback {
            override fun onResult(
                response: AccountResponse?,
                success: Boolean,
                message: String?,
                code: Int
            ) {
                if (success) {
                    runOnUiThread {
                        if (context != null) {
                            progressBar.visibility = View.GONE
                            // Commas are stripped so that grouped input such as "1,250.5" reaches
                            // the operation as "1250.5".
                            val amount = amountInput.text.toString().replace(",", "")
                            val price = priceInput.text.toString().replace(",", "")

                            // In buy mode the account gives token_price and receives token_amount.
                            // In sell mode it gives token_amount and receives token_price. Both
                            // branches pass the same amount and price strings.
                            if (isBuyMode) {

                                // Uses the same base fee and timeout as removeOffer, so change
                                // them together.
                                val transaction =
                                    Transaction.Builder(response, HorizonClient.networkOf(memory))
                                        .setBaseFee(50000)
                                        .setTimeout(10800)
                                        .addOperation(
                                            ManageBuyOfferOperation.Builder(
                                                getAsset(token_price),
                                                getAsset(token_amount),
                                                amount,
                                                price
                                            ).build()
                                        ).build()

                                // The seed comes from getSecretSeed: decrypted on live, the test
                                // seed otherwise. Signing happens on the main thread right after
                                // the build.
                                val keyPair = KeyPair.fromSecretSeed(getSecretSeed())

                                transaction.sign(keyPair)

                                // submitTransaction shows progress and disables the submit button
                                // until a callback comes back.
                                submitTransaction(transaction)

                            } else {

                                val transaction =
                                    Transaction.Builder(response, HorizonClient.networkOf(memory))
                                        .setBaseFee(50000)
                                        .setTimeout(10800)
                                        .addOperation(
                                            ManageSellOfferOperation.Builder(
                                                getAsset(token_amount),
                                                getAsset(token_price),
                                                amount,
                                                price
                                            ).build()
                                        ).build()

                                val keyPair = KeyPair.fromSecretSeed(getSecretSeed())

                                transaction.sign(keyPair)

                                submitTransaction(transaction)

                            }

                        }
                    }

                } else runOnUiThread {
                    if (context != null) {
                        DebugLog.log("this 1")
                        progressBar.visibility = View.GONE
                        ToastUtils.show(context, getString(R.string.server_error))
                    }
                }
            }
        })
    }

    /**
     * Keeps only the offers on the current pair, in either direction, and maps each to a
     * MyOfferItem. matched starts at "0" until getTradeById fills it in. A null asset code becomes
     * an empty string before the comparison.
     */
    private fun filterOffers(offers: ArrayList<OfferResponse>): ArrayList<MyOfferItem> {
        val list = arrayListOf<MyOfferItem>()

        offers.forEach { offerResponse ->

            val baseCode = AssetUtil.getCode(offerResponse.selling) ?: ""
            val counterCode = AssetUtil.getCode(offerResponse.buying) ?: ""

            // Example with pair PMN/KLT1: an offer selling KLT1 for PMN is kept, and so is one
            // selling PMN for KLT1. An offer selling PMN for any other code is dropped.
            if ((baseCode == token_amount && counterCode == token_price) || (baseCode == token_price && counterCode == token_amount)) {

                list.add(
                    MyOfferItem(
                        lastModifiedTime = offerResponse.lastModifiedTime,
                        buying = offerResponse.buying,
                        selling = offerResponse.selling,
                        id = offerResponse.id.toLong(),
                        amount = offerResponse.amount,
                        price_r = offerResponse.price_r,
                        price = offerResponse.price,
                        base_code = token_amount,
                        matched = "0"
                    )
                )

            }

        }

        return list
    }

    /**
     * Handles one counter for initItems. Non-null codes are handed to getBase, which ends by
     * calling callback.onComplete() on both success and failure.
     */
    private fun getAllMarketsForThisCounter(
        code: String?,
        issuer: String,
        counterId: String,
        callback: MarketCallback,
    ) {
        // A null code adds no rows and completes at once, so initItems moves on to the next
        // counter.
        if (code == null) { callback.onComplete(); return }

        getBase(code = code, issuer = issuer, counterId = counterId, callback = callback)
    }

    /**
     * Adds a header row (type 0) for the counter code, then one type-1 row per base market,
     * leaving out a base whose code equals the counter. A failure adds no rows but still calls the
     * callback, so the next step of initItems runs either way.
     */
    private fun getBase(code: String, issuer: String, counterId: String, callback: MarketCallback) {
        context?.let { ctx ->
            WalletApiClient.getInstance(ctx).getMarketBase(
                network,
                counterId,
                issuer,
                { success, baseItems, msg_code ->
                    if (success) {
                        runOnUiThread {
                            if (context != null) {

                                // Header row: type 0 carries only the counter code, and its other
                                // fields are null.
                                MarketsActivity.getMarketsList().add(
                                    MarketItem(
                                        0,
                                        code,
                                        null,
                                        null,
                                        null,
                                        null
                                    )
                                )
                                // The base rows are appended right after this counter's header, so
                                // each counter's markets stay grouped under it.
                                baseItems!!.forEach { item ->
                                    if (code != item.code) MarketsActivity.getMarketsList().add(
                                        MarketItem(
                                            1,
                                            code,
                                            item.code,
                                            item.divergence_24h,
                                            item.counter_value,
                                            item.price
                                        )
                                    )
                                }

                                // Called only after all of this counter's rows are added, so
                                // initItems moves on only once the group is complete.
                                callback.onComplete()
                            }
                        }
                    } else runOnUiThread { if (context != null) callback.onComplete() }
                },
                code
            )
        }
    }

    /**
     * A native base is reported as "PMN", the same code getAsset treats as native, so it compares
     * directly with token_amount.
     */
    private fun getBaseCode(trade: TradeResponse): String {
        return if (trade.baseAssetType == "native") "PMN" else trade.baseAssetCode
    }

    /**
     * The shared MarketsActivity.getMarketsList() is rebuilt from scratch: cleared, then refilled
     * counter by counter.
     */
    private fun getCounter() {
        // Only the success path acts. On failure the shared markets list is left as it was.
        WalletApiClient.getInstance(this).getMarketCounter(network) { success, response, msg_code ->
            if (success) {
                runOnUiThread {
                    if (context != null) {
                        MarketsActivity.getMarketsList().clear()
                        initItems(response)
                    }
                }
            }
        }
    }

    /**
     * memory.isFa selects "fa-IR", otherwise "en-US". The value is sent as the language of the
     * supported-assets query.
     */
    private fun getLang(): String {
        return if (memory.isFa) "fa-IR" else "en-US"
    }

    /**
     * Fetches every supported asset, stores the map in AssetRegistry, and then runs
     * setupExchange(false), which may pick a new token_price. Called from onCreate when the
     * registry is empty, and from createOffer, getOrderBook and getLatestPrice when an issuer is
     * missing.
     */
    private fun initAllMap() {
        progressBar.visibility = View.VISIBLE

        val api = ApiClient.createService(SupportedAssetsApi::class.java)

        api.getAssetsWithQuery(
            auth = getToken(),
            version = "android_v${WalletApplication.appVersion}",
            language = getLang(),
            params = "all",
            Publicaddress = AppUtils.ca()
        )
            .enqueue(object : Callback<AssetsResponse> {
                override fun onFailure(call: Call<AssetsResponse>, t: Throwable) {
                    runOnUiThread {


                        if (context != null) {
                            progressBar.visibility = View.GONE
                            ToastUtils.show(context, getString(R.string.server_error))
                        }
                    }
                }

                override fun onResponse(
                    call: Call<AssetsResponse>,
                    response: Response<AssetsResponse>
                ) {
                    runOnUiThread {
                        if (context != null) {

                            // Only HTTP 200 counts as success. Any other code, including other 2xx
                            // codes, shows the server error toast and leaves the registry
                            // unchanged.
                            if (response.code() == 200) {
                                val map =
                                    AppUtils.toSupportedAssetMap(response.body()?.data)
                                progressBar.visibility = View.GONE
                                AssetRegistry.getInstance().setAllMap(map)
                                // false lets getAssetCodeForTrade choose token_price from the
                                // freshly loaded map.
                                setupExchange(false)
                            } else {
                                progressBar.visibility = View.GONE
                                ToastUtils.show(context, getString(R.string.server_error))
                            }
                        }
                    }
                }
            })
    }

    /**
     * Cursor into the counter list. It is kept as a field so each completion callback can advance
     * it and start the next counter.
     */
    var index = 0
    /**
     * Walks the counters one at a time: the next request starts only from the previous counter's
     * onComplete. With three counters, index goes 0, 1, 2, 3, and on reaching 3 the
     * MarketsActivity.getFilter() action is broadcast once to signal the list is ready.
     */
    private fun initItems(list: java.util.ArrayList<CounterItem>?) {

        // A null list, or an index already at or past the end, does nothing and sends no
        // broadcast.
        list?.takeIf { index < it.size }?.let {
            getAllMarketsForThisCounter(
                code = list[index].code,
                issuer = list[index].issuer,
                counterId = list[index].id.toString()
            ) {
                index++

                index.let {
                    if (it < list.size) {
                        initItems(list)
                    } else {
                        DebugLog.log("sendBroadcast")
                        sendBroadcast(Intent().setAction(MarketsActivity.getFilter()))
                    }
                }
            }
        }
    }

    /**
     * Registers every click and text listener. onCreate calls it once, before any data loads.
     */
    private fun listener() {

        tv_segment_buy.setOnClickListener {
            // Flips the mode before manageSegment, because manageBalanceAndTotal reads isBuyMode
            // to pick the balance asset.
            isBuyMode = true
            manageSegment(true)
        }

        tv_segment_sell.setOnClickListener {
            isBuyMode = false
            manageSegment(false)
        }

        submitButton.setOnClickListener {
            // Only emptiness is checked here. Bad numbers surface later, when the operation is
            // built after the PIN result.
            if (amountInput.text.toString().isEmpty() || priceInput.text.toString().isEmpty()) {
                return@setOnClickListener
            }

            // The offer is placed from onActivityResult once WalletManagerActivity returns
            // RESULT_OK for requestcode_make_offer.
            getPin(make_offer)

        }

        priceInput.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {

                try {
                    // Empty text counts as "0", so clearing the price shows 0 in irrValue.
                    val text = if (s !== null && !s.isEmpty()) s.toString() else "0"
                    val value = text.replace(",", "").toDouble()
                    // Multiplies the price by the registry irr of token_price and truncates with
                    // toInt. For example, "1,500" with irr 20 gives 30000.0, shown as "30000". Any
                    // exception is swallowed, leaving irrValue and the total as they were.
                    val irr = value * getTokenPriceIRR(token_price)
                    irrValue.text = irr.toInt().toString()
                    calculateTotal()

                } catch (e: Exception) {
                }
            }

            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun onTextChanged(
                s: CharSequence?,
                start: Int,
                before: Int,
                count: Int
            ) {
            }

        })

        amountInput.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // A change in amount only recomputes the total, because irrValue depends on the
                // price alone.
                calculateTotal()
            }

            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun onTextChanged(
                s: CharSequence?,
                start: Int,
                before: Int,
                count: Int
            ) {
            }

        })

        openOrdersButton.setOnClickListener {
            startActivity(
                OpenOrdersActivity.createIntent(this)
            )

            (context as Activity).overridePendingTransition(
                R.anim.slide_in_up,
                R.anim.stay
            )
        }

        marketSelectLayout.setOnClickListener {


            // Opened for a result so the chosen pair comes back through requestcode_select_market.
            startActivityForResult(MarketsActivity.createIntent(this), requestcode_select_market)
            (context as Activity).overridePendingTransition(
                R.anim.slide_in_up,
                R.anim.stay
            )

        }


        // Each order-book row copies its shown price into priceInput, which fires the price
        // watcher and recomputes irrValue and the total. getAsksItem and getBidsItem disable rows
        // that have no entry.
        rl_box_sell_6.setOnClickListener {
            orderBookClicked(tv_price_sell_6)
        }

        rl_box_sell_5.setOnClickListener {
            orderBookClicked(tv_price_sell_5)
        }

        rl_box_sell_4.setOnClickListener {
            orderBookClicked(tv_price_sell_4)
        }

        rl_box_sell_3.setOnClickListener {
            orderBookClicked(tv_price_sell_3)
        }

        rl_box_sell_2.setOnClickListener {
            orderBookClicked(tv_price_sell_2)
        }

        rl_box_sell_1.setOnClickListener {
            orderBookClicked(tv_price_sell_1)
        }

        rl_box_buy_6.setOnClickListener {
            orderBookClicked(tv_price_buy_6)
        }

        rl_box_buy_5.setOnClickListener {
            orderBookClicked(tv_price_buy_5)
        }

        rl_box_buy_4.setOnClickListener {
            orderBookClicked(tv_price_buy_4)
        }

        rl_box_buy_3.setOnClickListener {
            orderBookClicked(tv_price_buy_3)
        }

        rl_box_buy_2.setOnClickListener {
            orderBookClicked(tv_price_buy_2)
        }

        rl_box_buy_1.setOnClickListener {
            orderBookClicked(tv_price_buy_1)
        }

        // Fractions of the available balance, turned into an amount by setThisPercentageForAmount.
        percent25.setOnClickListener { setThisPercentageForAmount(0.25) }
        percent50.setOnClickListener { setThisPercentageForAmount(0.50) }
        percent75.setOnClickListener { setThisPercentageForAmount(0.75) }
        percent100.setOnClickListener { setThisPercentageForAmount(1.0) }


        backButton.setOnClickListener {
            onBackPressed()
            finish()
        }

    }

    /**
     * In buy mode the balance shown is in token_price, the asset being paid. In sell mode it is in
     * token_amount, the asset being given. The total label is token_price in both modes, since the
     * total is amount times price.
     */
    private fun manageBalanceAndTotal() {
        if (isBuyMode) {
            balanceTokenLabel.text = token_price
            totalTokenLabel.text = token_price
            balanceValue.text = AppUtils.formatNumber(
                getAvailableBalance(token_price)
            )
        } else {
            balanceTokenLabel.text = token_amount
            totalTokenLabel.text = token_price
            balanceValue.text = AppUtils.formatNumber(
                getAvailableBalance(token_amount)
            )
        }
    }

    private fun setupExchange(fromActivityResult: Boolean) {

        // Only a non-result setup lets the registry choose token_price, so a pair picked from the
        // markets list, or kept after a submit, is not overwritten. A null choice keeps the
        // current value.
        if (!fromActivityResult) {
            val token = getAssetCodeForTrade()
            token?.let {
                token_price = token
            }
        }

        // Order: segment style and balance first, then labels and icons, then the order book
        // (which chains to the last price), then open orders.
        manageSegment(isBuyMode)
        setupTowTokens()
        getOrderBook()
        setupOpenOrder()
    }

    /**
     * A new adapter is created on each call over the shared openOrderList. Its remove callback
     * stores the position and requests the PIN, and the second lambda does nothing.
     */
    private fun setupOpenOrder() {
        openOrdersList.layoutManager =
            LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        openOrdersList.adapter = OpenOrdersAdapter(
            context,
            openOrderList,
            { position ->
                offerForRemovePosition = position

                getPin(cancel_offer)
            }) {
        }
        // Also reached from onResume, so the first launch loads open orders twice.
        getOpenOrders()
    }

    private fun setupTowTokens() {

        // Codes are lowercased with Locale.ROOT so the icon path does not change with the device's
        // locale rules.
        Glide.with(this)
            .load(
                "https://cdn.example/assets/icons/asset/${
                    token_amount.lowercase(
                        Locale.ROOT
                    )
                }/2x.png"
            )
            .placeholder(R.drawable.white_logo).into(amountIcon)

        Glide.with(this)
            .load(
                "https://cdn.example/assets/icons/asset/${
                    token_price.lowercase(
                        Locale.ROOT
                    )
                }/2x.png"
            )
            .placeholder(R.drawable.white_logo).into(priceIcon)

        pairTitle.text = "$token_amount / $token_price"
        priceInputLayout.hint = "${getString(R.string.price_exchange)} $token_price"
        amountInputLayout.hint = "${getString(R.string.amount_)} $token_amount"
        amountTokenLabel.text = token_amount
        priceLabel.text = "${getString(R.string.price_exchange)} $token_price"

        manageBalanceAndTotal()
    }

    /**
     * Disables submit while the request is in flight, to block a second offer. Each callback
     * re-enables it. Only onSuccess refreshes the screen, with setupExchange(true) so the current
     * pair is kept.
     */
    private fun submitTransaction(transaction: Transaction) {
        DebugLog.log("this 2")
        progressBar.visibility = View.VISIBLE
        submitButton.isEnabled = false

        HorizonClient.newSubmitTransactionTask(
            object : SubmitTransactionListener {
                override fun onFailure() {
                    runOnUiThread {
                        if (context != null) {
                            submitButton.isEnabled = true
                            progressBar.visibility = View.GONE
                        }
                    }
                }

                override fun onSuccess() {
                    runOnUiThread {
                        if (context != null) {
                            submitButton.isEnabled = true
                            setupExchange(true)
                            progressBar.visibility = View.GONE
                        }
                    }
                }
            },
            { code, response ->
                runOnUiThread {
                    if (context != null) {
                        submitButton.isEnabled = true
                        progressBar.visibility = View.GONE

                        // The message callback shows the response text except when it is null,
                        // empty or exactly "empty".
                        if (!response.isNullOrEmpty() && response != "empty") {
                            DebugLog.log("this 3 $response")
                            ToastUtils.showWithIcon(context, response, R.drawable.info_white)
                        }
                    }
                }
            },
            memory,
            transaction
        ).execute()
    }

    /**
     * Sends one loadOfferTrades request per offer. Each reply updates that item's matched value
     * and notifies its position.
     */
    private fun updateOpenOrders() {
        openOrderList.forEachIndexed { index, myOfferItem ->
            DebugLog.log("forEachIndexed")
            getTradeById(myOfferItem, index)
        }
    }

    @SuppressLint("SetTextI18n")
    fun calculateTotal() {
        try {
            val amount = amountInput.text.toString().replace(",", "")
            val price = priceInput.text.toString().replace(",", "")
            val bigAmount = BigDecimal(amount)
            val bigPrice = BigDecimal(price)
            val bigTotal = bigPrice.multiply(bigAmount).divide(
                BigDecimal.ONE,
                7,
                RoundingMode.DOWN
            )

            totalValue.text = bigTotal.toPlainString()
        } catch (e: Exception) {
            totalValue.text = "0"
        }
    }

    /**
     * Pre-formatted strings for one order-book row. Empty strings mark a missing row, which
     * updateOrderBook skips when finding the maximum.
     */
    data class OrderBookItem(val amount: String, val price: String)

    /**
     * Formats the ask at index. An index past the end throws, so the row gets empty text and its
     * box is disabled, and tapping it cannot copy a blank price.
     */
    fun getAsksItem(
        index: Int,
        asks: Array<OrderBookResponse.Row>,
        rl_box: RelativeLayout
    ): OrderBookItem {
        try {
            val amount: String = AppUtils.formatNumber(asks[index].amount)
            val price: String = AppUtils.formatNumber(asks[index].price)
            rl_box.isEnabled = true
            return OrderBookItem(amount, price)
        } catch (e: Exception) {
            rl_box.isEnabled = false
            return OrderBookItem("", "")
        }
    }

    /**
     * "PMN" maps to the native asset. Any other code needs its issuer from AssetRegistry, which is
     * why callers check isExistAssetIssuer first.
     */
    fun getAsset(code: String): Asset {
        return if (code == "PMN") AssetTypeNative()
        else Asset.createNonNativeAsset(code, AssetRegistry.getInstance().getIssuer(code))
    }

    /**
     * Prefers "IRT" when it is present and display_trade is set. Otherwise it returns the first
     * map entry, in the map's iteration order, that is not "PMN" and has both display_trade and
     * display. It returns null when none match or the map lookup throws.
     */
    fun getAssetCodeForTrade(): String? {
        try {
            if (AssetRegistry.getInstance().allMap.contains("IRT")) {
                val irt = AssetRegistry.getInstance().allMap["IRT"]
                irt?.let {
                    if (irt.display_trade) {
                        return "IRT"
                    }
                }
            }

            AssetRegistry.getInstance().allMap.forEach { entry ->
                if (entry.key != "PMN" && entry.value.display_trade && entry.value.display)
                    return entry.key
            }

        } catch (e: Exception) {
            DebugLog.log("ee : ${e.message}")
        }

        return null
    }

    /**
     * Truncates the spendable balance to 7 decimals. For example, "12.345678919" becomes
     * "12.3456789". A failed parse yields "0", which also zeroes the percentage amounts.
     */
    fun getAvailableBalance(code: String): String {
        return try {
            if (code == "PMN") {
                BigDecimal(AccountKeys.getSpendableNativeBalance())
                    .divide(
                        BigDecimal.ONE,
                        7,
                        RoundingMode.DOWN
                    ).toPlainString()

            } else {
                BigDecimal(AccountKeys.getSpendableBalance(code))
                    .divide(
                        BigDecimal.ONE,
                        7,
                        RoundingMode.DOWN
                    ).toPlainString()
            }
        } catch (e: Exception) {
            "0"
        }
    }


    fun getBidsItem(
        index: Int,
        bids: Array<OrderBookResponse.Row>,
        rl_box: RelativeLayout
    ): OrderBookItem {
        try {
            // Bid amounts are given in the price token; convert them to the amount token.
            val amountD =
                BigDecimal(bids[index].amount)
                    .divide(
                        BigDecimal(bids[index].price),
                        7,
                        RoundingMode.HALF_DOWN
                    ).toPlainString()

            val amount = AppUtils.formatNumber(amountD)

            val price = AppUtils.formatNumber(bids[index].price)
            rl_box.isEnabled = true
            return OrderBookItem(amount, price)
        } catch (e: Exception) {
            rl_box.isEnabled = false
            return OrderBookItem("", "")
        }
    }

    /**
     * Loads the pair's trades and treats trades[0] as the newest. Each price is the numerator
     * divided by the denominator, truncated to 7 decimals. An empty or null list leaves lastPrice
     * unchanged.
     */
    fun getLatestPrice() {

        if (!isExistAssetIssuer(token_amount) || !isExistAssetIssuer(token_price)) {
            initAllMap()
            return
        }

        HorizonClient.loadAssetTrades(
            getAsset(token_amount),
            getAsset(token_price),
            object : AssetTradesListener {
                override fun onError() {
                    runOnUiThread {
                        if (context != null) {}
                    }
                }

                override fun onTrades(trades: ArrayList<TradeResponse>?) {
                    runOnUiThread {
                        if (context != null) {

                            if (trades != null) {
                                // With a single trade there is nothing to compare, so its price is
                                // shown in the neutral color.
                                if (trades.size == 1) {

                                    val previous = BigDecimal(trades[0].price.numerator.toLong())
                                        .divide(
                                            BigDecimal(trades[0].price.denominator.toLong()),
                                            7,
                                            RoundingMode.DOWN
                                        )

                                    lastPrice.text = AppUtils.formatNumber(previous.toPlainString())

                                    lastPrice.setTextColor(resources.getColor(R.color.textColor))

                                } else if (trades.size >= 2) {
                                    val current = BigDecimal(trades[0].price.numerator.toLong())
                                        .divide(
                                            BigDecimal(trades[0].price.denominator.toLong()),
                                            7,
                                            RoundingMode.DOWN
                                        )

                                    val previous = BigDecimal(trades[1].price.numerator.toLong())
                                        .divide(
                                            BigDecimal(trades[1].price.denominator.toLong()),
                                            7,
                                            RoundingMode.DOWN
                                        )

                                    lastPrice.text = AppUtils.formatNumber(current.toPlainString())

                                    // Green when the price rose, red when it fell, neutral when
                                    // equal. For example, 3/2 = 1.5 against a previous 7/5 = 1.4
                                    // turns green.
                                    if (current.toDouble() > previous.toDouble()) {
                                        lastPrice.setTextColor(resources.getColor(R.color.bg_exchange_green))
                                    } else if (current.toDouble() < previous.toDouble()) {
                                        lastPrice.setTextColor(resources.getColor(R.color.text_exchange_red))
                                    } else {
                                        lastPrice.setTextColor(resources.getColor(R.color.textColor))
                                    }
                                }
                            }


                        }
                    }
                }
            })
    }

    /**
     * Called from onResume and setupOpenOrder. The arguments true, "" and 200 are passed through
     * unchanged to loadOffers.
     */
    fun getOpenOrders() {

        try {
            HorizonClient.loadOffers(object : HorizonClient.OffersListener {
                override fun onError(errorMessage: String) {
                    runOnUiThread {
                        if (context != null) {
                            // An error only shows the empty text. The previous list and adapter
                            // contents are kept.
                            emptyOrdersText.visibility = View.VISIBLE
                        }
                    }
                }

                @SuppressLint("NotifyDataSetChanged")
                override fun onOffers(
                    response: ArrayList<OfferResponse>,
                    nextPageUrl: String
                ) {
                    runOnUiThread {
                        if (context != null) {
                            // Refilled in place, because the adapter holds this exact list.
                            // updateOpenOrders runs only after the notify, so the positions it
                            // reports match the new contents.
                            openOrderList.clear()
                            openOrderList.addAll(filterOffers(response))

                            openOrdersList.adapter?.notifyDataSetChanged()

                            if (openOrderList.size == 0) {
                                emptyOrdersText.visibility = View.VISIBLE
                            } else {
                                emptyOrdersText.visibility = View.GONE
                            }

                            updateOpenOrders()
                        }
                    }
                }
            }, true, "", 200)
        } catch (e: Exception) {
            if (context != null) {
                ToastUtils.show(context, getString(R.string.server_error))
            }
        }
    }

    /**
     * Asks for the order book with token_price first and token_amount second, the reverse of the
     * argument order getLatestPrice uses for trades. The last price is refreshed only after a
     * successful order-book reply.
     */
    fun getOrderBook() {

        if (!isExistAssetIssuer(token_amount) || !isExistAssetIssuer(token_price)) {
            initAllMap()
            return
        }

        val header = JsonRequestBody()

        try {
            progressBar3.visibility = View.VISIBLE
            // The auth token is chosen by the network stored in preferences and sent as the
            // Authorization header, with the app version.
            val token = if (memory.network == memory.LIVE) memory.loadTokenReal()
            else memory.loadTokenTest()

            header.addHeader("Content-Type", "application/json")
            header.addHeader("Authorization", token)
            header.addHeader("platform-version", WalletApplication.appVersion)

            DebugLog.log("$token_amount/$token_price")

            HorizonClient.loadOrderBook(object : HorizonClient.OrderBookListener {
                override fun onError(errorMessage: String) {
                    runOnUiThread {
                        if (context != null) {
                            DebugLog.log(errorMessage)

                            progressBar3.visibility = View.GONE
                        }
                    }
                }

                override fun onOrderBook(
                    asks: Array<OrderBookResponse.Row>,
                    bids: Array<OrderBookResponse.Row>
                ) {
                    runOnUiThread {
                        if (context != null) {
                            progressBar3.visibility = View.GONE

                            updateOrderBook(asks, bids)
                            getLatestPrice()
                        }
                    }
                }
            }, getAsset(token_price), getAsset(token_amount), header.toString())
        } catch (e: Exception) {
        }
    }

    /**
     * Both codes open the same WalletManagerActivity, and only the request code differs. Any other
     * code does nothing.
     */
    fun getPin(code: String) {
        if (code == cancel_offer) {
            startActivityForResult(
                WalletManagerActivity.createIntent(context),
                requestcode_cancel_offer
            )
        } else if (code == make_offer) {
            startActivityForResult(
                WalletManagerActivity.createIntent(context),
                requestcode_make_offer
            )
        }
    }

    /**
     * Returns the decrypted seed on live and the test seed otherwise, as a CharArray.
     */
    fun getSecretSeed(): CharArray? {
        return context?.let {
            when {
                AppUtils.isLive() -> {
                    AccountKeys.getDecryptedSeed(it)
                }
                else -> {
                    AccountKeys.getTestSecretSeed(it)
                }
            }
        }
    }

    /**
     * Token for the current network, sent as auth with the supported-assets query.
     */
    fun getToken(): String {
        return if (AppUtils.isLive()) {
            memory.loadTokenReal()
        } else {
            memory.loadTokenTest()
        }
    }

    /**
     * A missing asset or a failed conversion gives 0, which makes the price watcher show 0.
     */
    fun getTokenPriceIRR(code: String): Long {
        return try {
            AssetRegistry.getInstance().allMap[code]?.irr?.toLong() ?: 0
        } catch (e: Exception) {
            0
        }
    }

    /**
     * matched is replaced only when trades come back non-empty, so an offer with no fills keeps
     * "0". Errors are only logged.
     */
    fun getTradeById(offer: MyOfferItem, position: Int) {
        HorizonClient.loadOfferTrades(
            offer.id,
            object : HorizonClient.TradesListener {
                override fun onError(errorMessage: String) {
                    DebugLog.log("onFailed $errorMessage")
                }

                override fun onTrades(trades: ArrayList<TradeResponse>) {
                    if (context != null) {

                        runOnUiThread {
                            if (trades.isNotEmpty()) {
                                DebugLog.log("trades ${trades.size}")
                                offer.matched = calculateMatch(trades)

                                openOrdersList.adapter?.notifyItemChanged(position)
                            }
                        }
                    }
                }
            })
    }

    fun getTrades() {
        HorizonClient.loadAccountTrades(object : HorizonClient.TradesListener {
            override fun onError(errorMessage: String) {
                if (context != null) {
                    runOnUiThread {
                        if (context != null) {
                            ToastUtils.show(context, errorMessage)
                        }
                    }
                }
            }

            override fun onTrades(trades: ArrayList<TradeResponse>) {
                if (context != null) {
                    runOnUiThread() {}
                }
            }
        })
    }

    /**
     * The native code always counts as present. Any other code needs a non-empty issuer in
     * AssetRegistry.
     */
    fun isExistAssetIssuer(code: String): Boolean {
        return if (code == "PMN") {
            true
        } else {
            !AssetRegistry.getInstance().getIssuer(code).isNullOrEmpty()
        }
    }

    fun manageProgressbar(max: String, amount: String, ll: LinearLayout) {

        var percentage = 0.0

        try {
            // Layout weight is the amount as a percentage of the side's maximum. For example, max
            // "200" and amount "50" give 25.0. An empty amount throws, leaving the weight at 0.
            percentage = ((amount.replace(",", "").toDouble() * 100) / max.toDouble())
        } catch (ignore: Exception) {
        }

        val param = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.WRAP_CONTENT,
            LinearLayout.LayoutParams.MATCH_PARENT,
            percentage.toFloat()
        )

        ll.layoutParams = param
    }

    /**
     * The parameter shadows the field. Callers set the field first, and the final
     * manageBalanceAndTotal reads the field.
     */
    fun manageSegment(isBuyMode: Boolean) {

        if (isBuyMode) {
            tv_segment_buy.background = resources.getDrawable(R.drawable.bg_segment_buy)
            ButtonStyler.setTextColor(tv_segment_buy, resources.getColor(R.color.white))
            tv_segment_sell.background = null
            ButtonStyler.setTextColor(tv_segment_sell, resources.getColor(R.color.text_exchange_gray))
            submitButton.setBackgroundResource(R.drawable.ripple_green)
            submitLabel.text = getString(R.string.buy)
        } else {
            tv_segment_buy.background = null
            ButtonStyler.setTextColor(tv_segment_buy, resources.getColor(R.color.text_exchange_gray))
            tv_segment_sell.background = resources.getDrawable(R.drawable.bg_segment_sell)
            ButtonStyler.setTextColor(tv_segment_sell, resources.getColor(R.color.white))
            submitButton.setBackgroundResource(R.drawable.ripple_test)
            submitLabel.text = getString(R.string.sell)
        }
        manageBalanceAndTotal()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Only RESULT_OK results act. Cancelled PIN or market screens leave every field unchanged.
        if (resultCode == Activity.RESULT_OK && requestCode == requestcode_cancel_offer) {
            offerForRemovePosition?.let { removeOffer(it) }
        } else if (resultCode == Activity.RESULT_OK && requestCode == requestcode_make_offer) {
            createOffer()
        } else if (resultCode == Activity.RESULT_OK && requestCode == requestcode_select_market) {

            // Missing extras become empty strings. The next setupExchange then runs its issuer
            // checks against those codes.
            token_amount = data?.getStringExtra("token_amount") ?: ""
            token_price = data?.getStringExtra("token_price") ?: ""

            setupExchange(true)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_exchange)

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        }

        setSupportActionBar(toolbar)
        // Listeners are attached before any data arrives, so the watchers and buttons are in place
        // when the first results fill the views.
        listener()

        val assets = AssetRegistry.getInstance().allMap

        // An empty or missing registry map means issuers are unknown, so the map is loaded first.
        // initAllMap then calls setupExchange itself.
        if (assets == null || assets.isEmpty()) {
            initAllMap()
        } else {
            setupExchange(false)
        }

        // Runs on every creation, independent of the pair, to rebuild the markets list that
        // MarketsActivity reads.
        getCounter()

    }

    override fun onResume() {
        super.onResume()

        // Reloads open orders each time the screen returns, for example from OpenOrdersActivity.
        getOpenOrders()
    }

    /**
     * Copies the row's shown price, which may include grouping commas. The price watcher and
     * calculateTotal strip them before parsing.
     */
    fun orderBookClicked(tv: TextView) {
        try {
            priceInput.setText(tv.text.toString())
        } catch (e: java.lang.Exception) {
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    fun removeOffer(position: Int) {
        progressBar.visibility = View.VISIBLE
        val publicKey = if (AppUtils.isLive()) AppUtils.ca() else WalletApplication.wallet.getAccountId()
        WalletApiClient.getInstance(context).getAccountInfo(publicKey, object : AccountCallback {
            override fun onResult(
                response: AccountResponse?,
                success: Boolean,
                message: String?,
                code: Int
            ) {
                if (success) {
                    runOnUiThread {
                        if (context != null) {
                            progressBar.visibility = View.GONE

                            val open_order_item = openOrderList[position]
                            // A sell offer with amount "0" deletes the existing offer.
                            val transaction =
                                Transaction.Builder(
                                    response,
                                    HorizonClient.networkOf(memory)
                                )
                                    .setTimeout(10800)
                                    .setBaseFee(50000)
                                    .addOperation(
                                        ManageSellOfferOperation.Builder(
                                            open_order_item.selling,
                                            open_order_item.buying,
                                            "0",
                                            "1",
                                        ).setOfferId(open_order_item.id)
                                            .build()
                                    )
                                    .build()

                            // A successful submit runs setupExchange(true), which reloads open
                            // orders so the cancelled offer drops out of the list.
                            val keyPair = KeyPair.fromSecretSeed(getSecretSeed())

                            transaction.sign(keyPair)

                            submitTransaction(transaction)

                        }
                    }

                } else runOnUiThread {
                    if (context != null) {
                        progressBar.visibility = View.GONE
                        ToastUtils.show(context, getString(R.string.server_error))
                    }
                }
            }
        })
    }

    @SuppressLint("SetTextI18n")
    fun setThisPercentageForAmount(percent: Double) {
        try {
            if (isBuyMode) {
                val price = priceInput.text?.toString()?.replace(",", "") ?: "0"

                val amount =
                    BigDecimal(
                        getAvailableBalance(
                            token_price
                        )
                    ).divide(BigDecimal(price), 7, RoundingMode.DOWN)
                        .multiply(BigDecimal(percent)).divide(BigDecimal.ONE, 7, RoundingMode.DOWN)

                amountInput.setText(amount.toPlainString())
            } else {
                val amount =
                    BigDecimal(getAvailableBalance(token_amount))
                        .multiply(BigDecimal(percent))
                        .divide(BigDecimal.ONE, 7, RoundingMode.DOWN)
                amountInput.setText(amount.toPlainString())
            }

        } catch (e: Exception) {
            amountInput.setText("0")
        }
    }

    /**
     * Fills six ask and six bid rows, then sizes each row's bar against the largest amount on its
     * side. For example, ask amounts 10, 40 and 20 give a max of 40 and weights of 25, 100 and 50.
     */
    @SuppressLint("SetTextI18n")
    fun updateOrderBook(
        asks: Array<OrderBookResponse.Row>, bids: Array<OrderBookResponse.Row>
    ) {
        val listSells = arrayListOf<OrderBookItem>()
        val listBids = arrayListOf<OrderBookItem>()

        val asksItemRow1 = getAsksItem(0, asks, rl_box_sell_1)
        listSells.add(asksItemRow1)
        sellAmount1.text = asksItemRow1.amount
        tv_price_sell_1.text = asksItemRow1.price

        val asksItemRow2 = getAsksItem(1, asks, rl_box_sell_2)
        listSells.add(asksItemRow2)
        sellAmount2.text = asksItemRow2.amount
        tv_price_sell_2.text = asksItemRow2.price

        val asksItemRow3 = getAsksItem(2, asks, rl_box_sell_3)
        listSells.add(asksItemRow3)
        sellAmount3.text = asksItemRow3.amount
        tv_price_sell_3.text = asksItemRow3.price

        val asksItemRow4 = getAsksItem(3, asks, rl_box_sell_4)
        listSells.add(asksItemRow4)
        sellAmount4.text = asksItemRow4.amount
        tv_price_sell_4.text = asksItemRow4.price

        val asksItemRow5 = getAsksItem(4, asks, rl_box_sell_5)
        listSells.add(asksItemRow5)
        sellAmount5.text = asksItemRow5.amount
        tv_price_sell_5.text = asksItemRow5.price

        val asksItemRow6 = getAsksItem(5, asks, rl_box_sell_6)
        listSells.add(asksItemRow6)
        sellAmount6.text = asksItemRow6.amount
        tv_price_sell_6.text = asksItemRow6.price

        val bidsItemRow1 = getBidsItem(0, bids, rl_box_buy_1)
        listBids.add(bidsItemRow1)
        buyAmount1.text = bidsItemRow1.amount
        tv_price_buy_1.text = bidsItemRow1.price

        val bidsItemRow2 = getBidsItem(1, bids, rl_box_buy_2)
        listBids.add(bidsItemRow2)
        buyAmount2.text = bidsItemRow2.amount
        tv_price_buy_2.text = bidsItemRow2.price

        val bidsItemRow3 = getBidsItem(2, bids, rl_box_buy_3)
        listBids.add(bidsItemRow3)
        buyAmount3.text = bidsItemRow3.amount
        tv_price_buy_3.text = bidsItemRow3.price

        val bidsItemRow4 = getBidsItem(3, bids, rl_box_buy_4)
        listBids.add(bidsItemRow4)
        buyAmount4.text = bidsItemRow4.amount
        tv_price_buy_4.text = bidsItemRow4.price

        val bidsItemRow5 = getBidsItem(4, bids, rl_box_buy_5)
        listBids.add(bidsItemRow5)
        buyAmount5.text = bidsItemRow5.amount
        tv_price_buy_5.text = bidsItemRow5.price

        val bidsItemRow6 = getBidsItem(5, bids, rl_box_buy_6)
        listBids.add(bidsItemRow6)
        buyAmount6.text = bidsItemRow6.amount
        tv_price_buy_6.text = bidsItemRow6.price


        // Kept as strings and compared after parsing. A side with no rows stays "0", and its empty
        // amounts give zero-weight bars.
        var maxSell = "0"

        var maxBuy = "0"

        listSells.forEach { sellItem ->
            if (sellItem.amount.isNotEmpty()) {
                // Amounts carry grouping commas from formatNumber, so they are stripped before the
                // numeric comparison.
                if (sellItem.amount.replace(",", "").toDouble() > maxSell.toDouble()) {
                    maxSell = sellItem.amount.replace(",", "")
                }
            }
        }

        listBids.forEach { buyItem ->
            if (buyItem.amount.isNotEmpty()) {
                if (buyItem.amount.replace(",", "").toDouble() > maxBuy.toDouble()) {
                    maxBuy = buyItem.amount.replace(",", "")
                }
            }
        }

        manageProgressbar(maxSell, asksItemRow1.amount, progressBarSell_1)
        manageProgressbar(maxSell, asksItemRow2.amount, progressBarSell_2)
        manageProgressbar(maxSell, asksItemRow3.amount, progressBarSell_3)
        manageProgressbar(maxSell, asksItemRow4.amount, progressBarSell_4)
        manageProgressbar(maxSell, asksItemRow5.amount, progressBarSell_5)
        manageProgressbar(maxSell, asksItemRow6.amount, progressBarSell_6)

        manageProgressbar(maxBuy, bidsItemRow1.amount, progressBarBuy_1)
        manageProgressbar(maxBuy, bidsItemRow2.amount, progressBarBuy_2)
        manageProgressbar(maxBuy, bidsItemRow3.amount, progressBarBuy_3)
        manageProgressbar(maxBuy, bidsItemRow4.amount, progressBarBuy_4)
        manageProgressbar(maxBuy, bidsItemRow5.amount, progressBarBuy_5)
        manageProgressbar(maxBuy, bidsItemRow6.amount, progressBarBuy_6)

    }

    companion object {
        /**
         * Plain explicit intent with no extras. The pair is chosen inside the screen from the
         * registry or from MarketsActivity.
         */
        fun createIntent(context: Context) = Intent(context, ExchangeActivity::class.java)
    }

}
