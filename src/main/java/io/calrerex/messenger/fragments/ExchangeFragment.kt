/*
 * Runs an order-book trading screen for one asset pair, where token_amount is the asset being
 * bought or sold and token_price is the asset that prices are quoted in. onCreateView wires the
 * listeners, then sets up the pair from the asset map cached in AssetRegistry, or fetches that map
 * first and sets up afterwards. setupExchange draws the pair, loads the order book (each load then
 * refreshes the latest trade price) and loads the account's open offers with their matched
 * amounts. Placing or cancelling an offer first launches a PIN activity; onActivityResult
 * continues with createOffer or removeOffer, which build a signed transaction and pass it to
 * submitTransaction. Separately, getCounter refills the shared market list of MarketsActivity one
 * counter at a time and then broadcasts.
 */
package io.calrerex.messenger.fragments

import android.app.Activity
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager

import com.bumptech.glide.Glide

import styling.ButtonStyler

import json.JsonRequestBody

import hb.AssetTradesListener
import listeners.CompletionCallback
import listeners.EndListener
import listeners.ItemClickListener
import hb.SubmitTransactionListener

import io.calrerex.messenger.R
import io.calrerex.messenger.WalletApplication
import io.calrerex.messenger.activities.WalletManagerActivity
import io.calrerex.messenger.activities.exchange.MarketsActivity
import io.calrerex.messenger.activities.exchange.OpenOrdersActivity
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
import java.util.ArrayList
import java.util.Locale

import kotlinx.android.synthetic.main.fragment_exchange.view.*

import org.calrerex.sdk.Asset
import org.calrerex.sdk.AssetTypeNative
import org.calrerex.sdk.KeyPair
import org.calrerex.sdk.ManageBuyOfferOperation
import org.calrerex.sdk.ManageSellOfferOperation
import org.calrerex.sdk.Transaction
import org.calrerex.sdk.responses.OfferResponse
import org.calrerex.sdk.responses.OrderBookResponse
import org.calrerex.sdk.responses.TradeResponse

import app.ui.AccountKeys
import app.network.ApiClient
import app.network.HorizonClient
import app.network.WalletApiClient

import callbacks.AccountCallback

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Keeps the selected pair, the buy/sell mode and the open-offer list in mutable fields. Listeners
 * and network callbacks read these fields when they run, not when the request started, so a pair
 * change while a request is pending makes its callback use the new pair.
 */
class ExchangeFragment : Fragment() {

    /**
     * Assigned at the start of onCreateView; every helper that touches a view reads it, so calling
     * any of them before onCreateView throws UninitializedPropertyAccessException.
     */
    lateinit var fragmentView: View
    var memory = SharedPreferencesHandler(null)
    /**
     * True means buy: the balance of token_price is shown, the percentage buttons divide that
     * balance by the entered price, and createOffer uses ManageBuyOfferOperation. False switches
     * all three to the token_amount side and ManageSellOfferOperation.
     */
    var isBuyMode: Boolean = true
    /**
     * "PMN" is the one code that getAsset, isExistAssetIssuer and getAvailableBalance treat as the
     * native asset rather than looking up an issuer.
     */
    var token_amount: String = "PMN"
    /**
     * Replaced in setupExchange(false) by the first tradable asset in the registry, when one
     * exists.
     */
    var token_price: String = "KLT1"
    /**
     * Computed once when the fragment object is built; getCounter and getBase send this value, so
     * it does not follow a network switch made later while the fragment lives.
     */
    var network: String = if (AppUtils.isLiveNetwork()) "live" else "test"

    /**
     * The adapter holds this same list instance, so getOpenOrders refills it in place and then
     * notifies the adapter; assigning a new list here would leave the adapter showing the old one.
     */
    var openOrderList: ArrayList<MyOfferItem> = arrayListOf()
    /**
     * Set when an open-order item is tapped and read in onActivityResult after the PIN screen
     * returns; removeOffer then reads whatever offer sits at that index in openOrderList at that
     * time.
     */
    var offerForRemovePosition: Int? = null
    /**
     * Tags passed to getPin; each one selects the request code that routes the PIN result back to
     * the right action.
     */
    var cancel_offer: String = "cancel_offer"
    var make_offer: String = "make_offer"
    /**
     * These request codes must stay distinct, because onActivityResult tells the three flows apart
     * only by them.
     */
    var requestcode_cancel_offer: Int = 100
    var requestcode_make_offer: Int = 101
    var requestcode_select_market: Int = 102

    companion object {
        fun create(): ExchangeFragment{
            return ExchangeFragment()
        }
    }

    /**
     * fragmentView is assigned first because setup, listener and every later helper read it. The
     * pair is drawn either right away or after initAllMap returns, while getCounter runs in both
     * cases.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        fragmentView = inflater.inflate(R.layout.fragment_exchange, container, false)

        activity?.window?.statusBarColor = resources.getColor(R.color.colorPrimaryDark)
        // SYSTEM_UI_FLAG_LIGHT_STATUS_BAR exists only from API 23 (M), so older devices keep the
        // default status bar icons.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            activity?.window?.decorView?.systemUiVisibility = (View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR)
        }

        setup()
        listener()

        val assetRegistry = AssetRegistry.getInstance()
        val allMap = assetRegistry.allMap

        // A cached, non-empty map means asset issuers can be resolved now; otherwise initAllMap
        // fetches the map and calls setupExchange(false) once it holds data.
        if (!allMap.isNullOrEmpty()) {
            setupExchange(false)
        } else {
            initAllMap()
        }

        getCounter()

        return fragmentView
    }

    override fun onResume() {
        super.onResume()
        // Refreshes the offers each time the screen returns, for example after an offer was
        // cancelled in OpenOrdersActivity. On first display setupOpenOrder also calls
        // getOpenOrders, so both loads run.
        if (memory.getAccountList().isNotEmpty()) {
            getOpenOrders()
        }
    }

    /**
     * isFromUser is true only when MarketsActivity supplied the pair; in that case token_price is
     * kept as chosen instead of being reset to the first tradable asset. setupOpenOrder installs a
     * new adapter on every call.
     */
    fun setupExchange(isFromUser: Boolean) {

        if (!isFromUser){
            // A null result (no tradable asset, or a lookup error) leaves token_price at its
            // current value.
            var newToken = getAssetCodeForTrade()

            if (newToken != null){
                token_price = newToken
            }
        }

        manageSegment(isBuyMode)
        setupTowTokens()

        // If either token has no known issuer, getOrderBook calls initAllMap instead of loading,
        // and a successful fetch comes back here through setupExchange(false).
        getOrderBook()

        setupOpenOrder()

    }

    private fun listener() {
        // The segment taps only restyle the controls and refresh the balance; the order book and
        // open orders are not reloaded.
        fragmentView.tv_segment_buy.setOnClickListener {
            isBuyMode = true
            manageSegment(isBuyMode)
        }

        fragmentView.tv_segment_sell.setOnClickListener {
            isBuyMode = false
            manageSegment(isBuyMode)
        }

        fragmentView.fragment_exchange_btn_make_offer.setOnClickListener {
            // Only emptiness is checked here; a value that does not parse fails later inside the
            // transaction build in createOffer.
            if (fragmentView.fragment_exchange_et_amount.getText().toString().isEmpty() ||
               fragmentView.fragment_exchange_et_price.getText().toString().isEmpty()) {
                return@setOnClickListener;
            }

            getPin(make_offer)
        }

        fragmentView.fragment_exchange_et_price.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            // An empty field counts as 0, and commas are stripped before parsing. Example: "1,500"
            // with an irr value of 20000 gives 1500 × 20000 = 30000000 in the label. Text that
            // does not parse throws, and the catch leaves both the label and the total as they
            // were.
            override fun afterTextChanged(s: Editable?) {
                try {
                    val priceString = (if (s.isNullOrEmpty()) 0 else s).toString()
                    val price = priceString.replace(",", "")
                    val localCurrencyPrice = price.toDouble() * getTokenPriceIRR(token_price)
                    fragmentView.fragment_exchange_tv_price_irr.setText(localCurrencyPrice.toInt().toString())
                    calculateTotal()
                } catch (e: Exception) {

                }

            }
        })
        fragmentView.fragment_exchange_et_amount.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable?) {
                // The total depends on both fields, so it is recomputed after each amount edit as
                // well.
                calculateTotal()
            }
        })
        fragmentView.fragment_exchange_tv_open_orders.setOnClickListener {
            // Opening the open-orders screen needs an account, so taps do nothing when the account
            // list is empty.
            if (memory.getAccountList().isNotEmpty()) {
                startActivity(OpenOrdersActivity.createIntent(requireContext()))
                (context as Activity).overridePendingTransition(R.anim.slide_in_up, R.anim.stay)
            }
        }

        fragmentView.fragment_exchange_ll_select_market.setOnClickListener {
            // MarketsActivity returns the new pair as token_amount and token_price extras, which
            // onActivityResult reads under requestcode_select_market.
            startActivityForResult(MarketsActivity.createIntent(requireContext()), requestcode_select_market)
            (context as Activity).overridePendingTransition(R.anim.slide_in_up, R.anim.stay)
        }

        fragmentView.rl_box_sell_1.setOnClickListener{
            // Copies the price shown in a row into the price field, which fires the price watcher,
            // so the local-currency price and the total update as well. Rows with no data are
            // disabled by getAsksItem and getBidsItem and do not respond to taps.
            orderBookClicked(fragmentView.tv_price_sell_1)
        }

        fragmentView.rl_box_sell_2.setOnClickListener{
            orderBookClicked(fragmentView.tv_price_sell_2)
        }

        fragmentView.rl_box_sell_3.setOnClickListener{
            orderBookClicked(fragmentView.tv_price_sell_3)
        }

        fragmentView.rl_box_sell_4.setOnClickListener{
            orderBookClicked(fragmentView.tv_price_sell_4)
        }

        fragmentView.rl_box_sell_5.setOnClickListener{
            orderBookClicked(fragmentView.tv_price_sell_5)
        }

        fragmentView.rl_box_sell_6.setOnClickListener{
            orderBookClicked(fragmentView.tv_price_sell_6)
        }

        fragmentView.rl_box_buy_1.setOnClickListener{
            orderBookClicked(fragmentView.tv_price_buy_1)
        }

        fragmentView.rl_box_buy_2.setOnClickListener{
            orderBookClicked(fragmentView.tv_price_buy_2)
        }

        fragmentView.rl_box_buy_3.setOnClickListener{
            orderBookClicked(fragmentView.tv_price_buy_3)
        }

        fragmentView.rl_box_buy_4.setOnClickListener{
            orderBookClicked(fragmentView.tv_price_buy_4)
        }

        fragmentView.rl_box_buy_5.setOnClickListener{
            orderBookClicked(fragmentView.tv_price_buy_5)
        }

        fragmentView.rl_box_buy_6.setOnClickListener{
            orderBookClicked(fragmentView.tv_price_buy_6)
        }

        fragmentView.fragment_exchange_tv_btn_25percent.setOnClickListener {
            // Each button fills the amount field with that share of the spendable balance; see
            // setThisPercentageForAmount for how buy and sell differ.
            setThisPercentageForAmount(0.25)
        }

        fragmentView.fragment_exchange_tv_btn_50percent.setOnClickListener {
            setThisPercentageForAmount(0.5)
        }

        fragmentView.fragment_exchange_tv_btn_75percent.setOnClickListener {
            setThisPercentageForAmount(0.75)
        }

        fragmentView.fragment_exchange_tv_btn_100percent.setOnClickListener {
            setThisPercentageForAmount(1.0)
        }

    }

    private fun setup() {
        // Without any account an offer cannot be signed, so the button starts disabled.
        // submitTransaction toggles it again while a transaction is in flight.
        fragmentView.fragment_exchange_btn_make_offer.isEnabled = memory.getAccountList().isNotEmpty()
    }

    /**
     * Balance of the token
     * Total amount of the order
     * */
    private fun manageBalanceAndTotal() {
        // Buying spends token_price, so its balance is shown. Selling spends token_amount, so that
        // balance is shown, while the second label keeps naming token_price in both modes.
        if (isBuyMode){
            fragmentView.fragment_exchange_tv_balance_token_o.setText(token_price)
            fragmentView.fragment_exchange_tv_balance_token_t.setText(token_price)

            fragmentView.fragment_exchange_tv_balance_token_amount.text = AppUtils.formatNumber(getAvailableBalance(token_price))
        }else{
            fragmentView.fragment_exchange_tv_balance_token_o.setText(token_amount)
            fragmentView.fragment_exchange_tv_balance_token_t.setText(token_price)

            fragmentView.fragment_exchange_tv_balance_token_amount.text = AppUtils.formatNumber(getAvailableBalance(token_amount))
        }
    }

    private fun setupTowTokens() {
        // The icon address is built from the lower-cased asset code; until it loads, or if it
        // fails, the white logo drawable is shown.
        Glide.with(this)
            .load("https://icons.example/assets/icons/asset/" + token_amount
                .lowercase(Locale.ROOT) + "/2x.png")
            .placeholder(R.drawable.white_logo)
            .into(fragmentView.fragment_exchange_iv_token_amount)

        Glide.with(this)
            .load("https://icons.example/assets/icons/asset/" + token_price
                .lowercase(Locale.ROOT) + "/2x.png")
            .placeholder(R.drawable.white_logo)
            .into(fragmentView.fragment_exchange_iv_token_price)

        fragmentView.fragment_exchange_tv_select_pair.setText("$token_amount / $token_price")
        fragmentView.fragment_exchange_til_price.setHint(getString(R.string.price_exchange) + " "+ token_price)
        fragmentView.fragment_exchange_til_quantity.setHint(getString(R.string.amount_) + " "+ token_amount)
        fragmentView.fragment_exchange_tv_token_amount.text = token_amount
        fragmentView.fragment_exchange_tv_token_price.text = getString(R.string.price_exchange) + " "+ token_price

        // The pair may have changed, so the balance label is refreshed for the current mode.
        manageBalanceAndTotal()
    }

    private fun setupOpenOrder(){
        fragmentView.fragment_exchange_rv_open_orders.layoutManager = LinearLayoutManager(context)
        // Tapping an item stores its position and asks for the PIN; removeOffer runs only after
        // the PIN activity returns RESULT_OK.
        fragmentView.fragment_exchange_rv_open_orders.adapter =
            OpenOrdersAdapter(requireContext(), openOrderList, ItemClickListener { position ->
                offerForRemovePosition = position
                getPin(cancel_offer)
            }, EndListener {
            })

        if (memory.getAccountList().isNotEmpty()) {
            getOpenOrders()
        }
    }

    /**
     * Sets the row's weight to the item's share of the maximum, in percent.
     * */
    fun manageProgressbar(max: String, amount: String,
                          ll: LinearLayout){
        // The weight is the amount as a percentage of max. Example: max "40" and amount "10,0"
        // with the comma stripped gives 100 × 100 / 40 = 250… rather, amount "10" gives 10 × 100 /
        // 40 = 25.0. An empty or unparsable amount, such as an empty order-book slot, leaves the
        // weight at 0.
        var progress = 0.0
        try {
            progress = (amount.replace(",", "").toDouble() * 100) / max.toDouble()
        }catch (e: Exception){}
        // Replaces the layout params outright with width WRAP_CONTENT, height MATCH_PARENT and the
        // computed weight, so ll must sit inside a LinearLayout for the weight to apply.
        ll.layoutParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.WRAP_CONTENT,
            LinearLayout.LayoutParams.MATCH_PARENT,
            progress.toFloat()
        )
    }

    /**
     * Shows the page spinner and fetches every supported asset. The request sends the network's
     * auth token, the app version, the language and the account id.
     */
    private fun initAllMap(){
        fragmentView.fragment_exchange_pb.visibility = View.VISIBLE
        val api = ApiClient.createService(SupportedAssetsApi::class.java)
        val filter = "all"
        val customCallback = api.getAssetsWithQuery(getToken(), "android_v" + WalletApplication.appVersion,
            getLang(), filter, AppUtils.getAccountId())
        customCallback.enqueue(object : Callback<AssetsResponse> {
            override fun onFailure(call: Call<AssetsResponse>, t: Throwable) {
                requireActivity().runOnUiThread {
                    fragmentView.fragment_exchange_pb.visibility = View.GONE
                }
            }

            override fun onResponse(call: Call<AssetsResponse>, response: Response<AssetsResponse>) {

                if (context != null) {
                    requireActivity().runOnUiThread {
                        fragmentView.fragment_exchange_pb.visibility = View.GONE
                        if (response.isSuccessful)
                            // The registry is overwritten on any successful response, but the
                            // screen is rebuilt only when the resulting map is non-empty; a
                            // failure or an empty map just hides the spinner.
                            AssetRegistry.getInstance().setAllMap(AppUtils.toSupportedAssetMap(response.body()?.data))
                        if (response.isSuccessful && !AssetRegistry.getInstance().allMap.isNullOrEmpty()) {
                            setupExchange(false)
                        }
                    }
                }
            }
        })
    }

    /**
     * Picks the language sent with the asset request from the stored preference.
     */
    private fun getLang(): String { return if (memory.isFa()) "fa-IR" else "en-US" }

    /**
     * Picks the stored auth token for the live or the test network, based on
     * AppUtils.isLiveNetwork.
     */
    fun getToken(): String { return if (AppUtils.isLiveNetwork()) memory.loadTokenReal() else memory.loadTokenTest() }

    /**
     * Restyles the buy and sell segments and the make-offer button for the chosen mode. It then
     * calls manageBalanceAndTotal, because the balance shown depends on the mode.
     */
    fun manageSegment(isBuy: Boolean) {

        if (isBuy) {
            fragmentView.tv_segment_buy.setBackground(resources.getDrawable(R.drawable.bg_segment_buy));
            ButtonStyler.setTextColor(fragmentView.tv_segment_buy, resources.getColor(R.color.white))

            fragmentView.tv_segment_sell.setBackground(null);
            ButtonStyler.setTextColor(fragmentView.tv_segment_sell, resources.getColor(R.color.text_exchange_gray))

            fragmentView.fragment_exchange_btn_make_offer.setBackgroundResource(R.drawable.ripple_green)
            fragmentView.fragment_exchange_tv_make_offer.text = getString(R.string.buy)
        } else {
            fragmentView.tv_segment_buy.setBackground(null);
            ButtonStyler.setTextColor(fragmentView.tv_segment_buy, resources.getColor(R.color.text_exchange_gray))

            fragmentView.tv_segment_sell.setBackground(resources.getDrawable(R.drawable.bg_segment_sell));
            ButtonStyler.setTextColor(fragmentView.tv_segment_sell, resources.getColor(R.color.white))

            fragmentView.fragment_exchange_btn_make_offer.setBackgroundResource(R.drawable.ripple_test)
            fragmentView.fragment_exchange_tv_make_offer.text = getString(R.string.sell)
        }

        manageBalanceAndTotal()

    }

    /**
     * Fills six fixed slots per side. Missing rows become empty items and disabled boxes, ask
     * amounts are shown as received, and bid amounts are derived by getBidsItem. Each bar is then
     * weighted against the largest amount on its own side, so ask and bid bars are not comparable
     * to each other.
     */
    fun updateOrderBook(asks: Array<OrderBookResponse.Row>,
                        bids: Array<OrderBookResponse.Row>) {
        // Ask = sell
        val itemsAsk = ArrayList<OrderBookItem>()
        // fill itemsAsk with the top 6 ask rows
        itemsAsk.add(getAsksItem(0, asks, fragmentView.rl_box_sell_1))
        itemsAsk.add(getAsksItem(1, asks, fragmentView.rl_box_sell_2))
        itemsAsk.add(getAsksItem(2, asks, fragmentView.rl_box_sell_3))
        itemsAsk.add(getAsksItem(3, asks, fragmentView.rl_box_sell_4))
        itemsAsk.add(getAsksItem(4, asks, fragmentView.rl_box_sell_5))
        itemsAsk.add(getAsksItem(5, asks, fragmentView.rl_box_sell_6))

        // The slots are filled in index order, so slot 1 shows row 0 of the response as it was
        // returned.
        fragmentView.po_tv_ask_amount1!!.setText(itemsAsk[0].amount)
        fragmentView.tv_price_sell_1!!.setText(itemsAsk[0].price)

        fragmentView.po_tv_ask_amount2.setText(itemsAsk[1].amount)
        fragmentView.tv_price_sell_2.setText(itemsAsk[1].price)

        fragmentView.po_tv_ask_amount3.setText(itemsAsk[2].amount)
        fragmentView.tv_price_sell_3.setText(itemsAsk[2].price)

        fragmentView.po_tv_ask_amount4.setText(itemsAsk[3].amount)
        fragmentView.tv_price_sell_4.setText(itemsAsk[3].price)

        fragmentView.po_tv_ask_amount5.setText(itemsAsk[4].amount)
        fragmentView.tv_price_sell_5.setText(itemsAsk[4].price)

        fragmentView.po_tv_ask_amount6.setText(itemsAsk[5].amount)
        fragmentView.tv_price_sell_6.setText(itemsAsk[5].price)

        // Bid = buy
        val itemsBid = ArrayList<OrderBookItem>()
        // fill itemsBid with the top 6 bid rows
        itemsBid.add(getBidsItem(0, bids, fragmentView.rl_box_buy_1))
        itemsBid.add(getBidsItem(1, bids, fragmentView.rl_box_buy_2))
        itemsBid.add(getBidsItem(2, bids, fragmentView.rl_box_buy_3))
        itemsBid.add(getBidsItem(3, bids, fragmentView.rl_box_buy_4))
        itemsBid.add(getBidsItem(4, bids, fragmentView.rl_box_buy_5))
        itemsBid.add(getBidsItem(5, bids, fragmentView.rl_box_buy_6))

        fragmentView.po_tv_bid_amount1!!.setText(itemsBid[0].amount)
        fragmentView.tv_price_buy_1.setText(itemsBid[0].price)

        fragmentView.po_tv_bid_amount2.setText(itemsBid[1].amount)
        fragmentView.tv_price_buy_2.setText(itemsBid[1].price)

        fragmentView.po_tv_bid_amount3.setText(itemsBid[2].amount)
        fragmentView.tv_price_buy_3.setText(itemsBid[2].price)

        fragmentView.po_tv_bid_amount4.setText(itemsBid[3].amount)
        fragmentView.tv_price_buy_4.setText(itemsBid[3].price)

        fragmentView.po_tv_bid_amount5.setText(itemsBid[4].amount)
        fragmentView.tv_price_buy_5.setText(itemsBid[4].price)

        fragmentView.po_tv_bid_amount6!!.setText(itemsBid[5].amount)
        fragmentView.tv_price_buy_6!!.setText(itemsBid[5].price)


        //manage progressbar of orderbook
        var maximumAskAmount = "0"
        // The maximum is kept as a comma-free string and compared as a double. Empty slots are
        // skipped, so if all six are empty the maximum stays "0".
        for (offerItem in itemsAsk) {
            val amount = offerItem.amount
            if (!amount.isNullOrEmpty())
                if (amount.replace(",", "").toDouble() > maximumAskAmount.toDouble()) {
                    maximumAskAmount = amount.replace(",", "")
                }
        }

        var maximumBidAmount = "0"
        for (offerItem in itemsBid) {
            val amount = offerItem.amount
            if (!amount.isNullOrEmpty())
                if (amount.replace(",", "").toDouble() > maximumBidAmount.toDouble()) {
                    maximumBidAmount = amount.replace(",", "")
                }
        }

        // Example: ask amounts 10, 40 and 20 give a maximum of 40 and weights of 25, 100 and 50.
        // An empty slot passes "", and manageProgressbar turns that into weight 0.
        var amountForProgressbar = itemsAsk[0].amount
        manageProgressbar(maximumAskAmount, amountForProgressbar,
            fragmentView.progressBarSell_1);

        amountForProgressbar = itemsAsk[1].amount
        manageProgressbar(maximumAskAmount, amountForProgressbar,
            fragmentView.progressBarSell_2);

        amountForProgressbar = itemsAsk[2].amount
        manageProgressbar(maximumAskAmount, amountForProgressbar,
            fragmentView.progressBarSell_3);

        amountForProgressbar = itemsAsk[3].amount
        manageProgressbar(maximumAskAmount, amountForProgressbar,
            fragmentView.progressBarSell_4);

        amountForProgressbar = itemsAsk[4].amount
        manageProgressbar(maximumAskAmount, amountForProgressbar,
            fragmentView.progressBarSell_5);

        amountForProgressbar = itemsAsk[5].amount
        manageProgressbar(maximumAskAmount, amountForProgressbar,
            fragmentView.progressBarSell_6);

        amountForProgressbar = itemsBid[0].amount
        manageProgressbar(maximumBidAmount, amountForProgressbar,
            fragmentView.progressBarBuy_1);

        amountForProgressbar = itemsBid[1].amount
        manageProgressbar(maximumBidAmount, amountForProgressbar,
            fragmentView.progressBarBuy_2);

        amountForProgressbar = itemsBid[2].amount
        manageProgressbar(maximumBidAmount, amountForProgressbar,
            fragmentView.progressBarBuy_3);

        amountForProgressbar = itemsBid[3].amount
        manageProgressbar(maximumBidAmount, amountForProgressbar,
            fragmentView.progressBarBuy_4);

        amountForProgressbar = itemsBid[4].amount
        manageProgressbar(maximumBidAmount, amountForProgressbar,
            fragmentView.progressBarBuy_5);

        amountForProgressbar = itemsBid[5].amount
        manageProgressbar(maximumBidAmount, amountForProgressbar,
            fragmentView.progressBarBuy_6);
    }

    /**
     * If either token has no known issuer, the asset map is reloaded and no offer is placed, so
     * the user must tap again. Otherwise the source account is fetched first, since
     * Transaction.Builder needs the account response. The transaction is then built from the field
     * values and submitted.
     */
    private fun createOffer() {
        if (!isExistAssetIssuer(token_amount) || !isExistAssetIssuer(token_price)) {
            initAllMap()
            return
        }

        fragmentView.fragment_exchange_pb.visibility = View.VISIBLE

        // On the live network the account id comes from AppUtils; on the test network it comes
        // from the wallet object.
        val address: String = if (AppUtils.isLiveNetwork()) {
            AppUtils.getAccountId()
        } else {
            WalletApplication.wallet.getAccountId()
        }

        WalletApiClient.getInstance(context).getAccountInfo(address,
            AccountCallback { accountResponse, success, errorMsg, statusCode ->
                if (success) {
                    if (this@ExchangeFragment.context != null) {
                        fragmentView.fragment_exchange_pb.visibility = View.GONE
                        var amount_temp = fragmentView.fragment_exchange_et_amount.text.toString()
                        var price_temp = fragmentView.fragment_exchange_et_price.text.toString()
                        // Commas are removed so that values copied from formatted order-book rows
                        // reach the operation builder as plain decimals.
                        amount_temp = amount_temp.replace(",", "")
                        price_temp = price_temp.replace(",", "")

                        if (isBuyMode) {
                            // The timeout of 60 × 60 × 3 is 10800 seconds. This builder receives
                            // token_price first and token_amount second, the reverse of the sell
                            // branch.
                            val transaction = Transaction.Builder(accountResponse, HorizonClient.networkOf(memory))
                                // Wait a maximum of three hours
                                .setTimeout(60L * 60 * 3)
                                // Set the fee paid by the source account.
                                .setBaseFee(50000)
                                .addOperation(
                                        ManageBuyOfferOperation.Builder(getAsset(token_price),
                                                getAsset(token_amount), amount_temp, price_temp)
                                                .build())
                                .build()

                            // The secret seed is read only here, right before signing;
                            // getSecretSeed throws if the fragment has lost its context.
                            transaction.sign(KeyPair.fromSecretSeed(getSecretSeed()))
                            submitTransaction(transaction)

                        } else {

                            // Sell mode passes token_amount first and token_price second, with the
                            // same amount and price strings as the buy branch.
                            val transaction = Transaction.Builder(accountResponse, HorizonClient.networkOf(memory))
                                // Wait a maximum of three hours
                                .setTimeout(60L * 60 * 3)
                                // Set the fee paid by the source account.
                                .setBaseFee(50000)
                                .addOperation(
                                        ManageSellOfferOperation.Builder(getAsset(token_amount),
                                                getAsset(token_price), amount_temp, price_temp)
                                                .build())
                                .build()

                            transaction.sign(KeyPair.fromSecretSeed(getSecretSeed()))
                            submitTransaction(transaction)
                        }
                    }
                } else {
                    if (context != null) {
                        requireActivity().runOnUiThread {
                            fragmentView.fragment_exchange_pb.visibility = View.GONE
                        }
                    }
                }
            })

    }
    /**
     * Only the two known tags launch the PIN screen; any other code does nothing.
     */
    fun getPin(code: String) {

        if (code == cancel_offer) {
            startActivityForResult(WalletManagerActivity.createPinIntent(requireContext()), requestcode_cancel_offer)
        } else if (code == make_offer) {
            startActivityForResult(WalletManagerActivity.createPinIntent(requireContext()), requestcode_make_offer)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Results other than RESULT_OK are ignored, so backing out of the PIN or market screen
        // leaves everything unchanged.
        if (resultCode == Activity.RESULT_OK && requestCode == requestcode_cancel_offer) {

            if (offerForRemovePosition != null) {
                removeOffer(offerForRemovePosition!!)
            }

        }  else if (resultCode == Activity.RESULT_OK && requestCode == requestcode_make_offer) {

            createOffer()

        } else if (resultCode == Activity.RESULT_OK && requestCode == requestcode_select_market) {
            // A missing extra becomes an empty code; setupExchange(true) then redraws with it and
            // does not replace it.
            token_amount = data?.getStringExtra("token_amount") ?: ""
            token_price = data?.getStringExtra("token_price") ?: ""
            setupExchange(true)
        }
    }

    /**
     * For each trade it adds the side that matches token_amount: baseAmount when the trade's base
     * code equals token_amount, otherwise counterAmount. Example: two trades with base PMN and
     * baseAmount 5 and 3, while token_amount is "PMN", give "8". An empty list gives "0", and
     * codes are compared without issuers.
     */
    fun calculateMatch(trades: ArrayList<TradeResponse>): String {
        var matchIs = java.math.BigDecimal.ZERO

        for (offer in trades) {
            if (token_amount == getBaseCode(offer)) {
                matchIs = matchIs.add(java.math.BigDecimal(offer.baseAmount))
            } else {
                matchIs = matchIs.add(java.math.BigDecimal(offer.counterAmount))
            }
        }

        return matchIs.toPlainString()
    }

    private fun getBaseCode(trade: TradeResponse): String {
        // The native asset has no code in a trade, so it maps to "PMN" to compare equal with
        // token_amount.
        if (trade.baseAssetType == "native") {
            return "PMN"
        }
        return trade.baseAssetCode
    }

    /**
     * On success it clears the shared market list of MarketsActivity on the UI thread, resets the
     * cursor and walks the counters one by one. A failed request leaves the list untouched and
     * sends no broadcast.
     */
    private fun getCounter() {
        WalletApiClient
            .getInstance(context)
            .getMarketCounter(network) { success, list, errorMessage ->
                if (success) {
                    if (context != null) {
                        requireActivity().runOnUiThread(object : Runnable {
                            override fun run() {
                                MarketsActivity.getMarketsList().clear()
                                index = 0
                                initItems(list)
                            }
                        })
                    }
                }
            }
    }

    /**
     * Cursor into the counter list. It is shared by initItems and the completion callback and
     * reset to 0 by getCounter before each walk.
     */
    var index = 0;
    /**
     * Requests run one at a time: the next counter starts only after the previous one completes,
     * so entries are added in counter order. After the last counter a broadcast with
     * MarketsActivity's filter action is sent. A null list, or a cursor already past the end,
     * sends nothing.
     */
    private fun initItems(list: ArrayList<CounterItem>?) {
        if (list != null && index < list.size) {
            getAllMarketsForThisCounter(list[index].code, list[index].issuer,
                    list[index].id.toString(), CompletionCallback {
                index++
                if (index < list.size) {
                    initItems(list)
                } else {
                    DebugLog.log("sendBroadcast")
                    context?.sendBroadcast(Intent().setAction(MarketsActivity.getFilter()))
                }
            });

        }
    }

    private fun getAllMarketsForThisCounter(counter: String?, counterIssuer: String?,
                                            counterId: String?,
                                            completionCallback: CompletionCallback) {

        // A counter without a code is skipped but still completes, so the walk moves on to the
        // next one.
        if (counter != null) {
            getBase(counter, counterIssuer, counterId, completionCallback)
        } else completionCallback.onComplete()

    }

    private fun getBase(counter: String, counterIssuer: String?, counterId: String?,
                        completionCallback: CompletionCallback) {

        // With no context neither the request nor the completion runs, so the walk stops there and
        // no broadcast is sent.
        val context = context
        if (context != null) {
            WalletApiClient.getInstance(context).getMarketBase(network,
                counterId, counterIssuer,
                { success, list, errorMessage ->
                    if (success) {
                        if (this@ExchangeFragment.context != null) {
                            // Adds one header entry of type 0 for the counter, then one type 1
                            // entry for each base whose code differs from the counter.
                            MarketsActivity.getMarketsList().add(MarketItem(
                                0,
                                counter, null, null,
                                null,null))
                            for (item in list) {
                                if (counter != item.code) {
                                    MarketsActivity.getMarketsList().add(MarketItem(
                                            1, counter,
                                            item.code, item.divergence_24h,
                                        item.counter_value, item.price))
                                }
                            }
                            completionCallback.onComplete()
                        }

                    } else if (this@ExchangeFragment.context != null) {
                        completionCallback.onComplete()
                    }
                }, counter)
        }
    }

    /**
     * Keeps the offers that trade this pair in either direction, comparing asset codes only, with
     * a null code treated as "". matched starts at "0", and getTradeById later overwrites it.
     */
    private fun filterOffers(list: ArrayList<OfferResponse>): ArrayList<MyOfferItem> {

        val array: ArrayList<MyOfferItem> = arrayListOf()

        for (offer in list) {
            val sellingCode: String = AssetUtil.getCode(offer.selling) ?: ""
            val buyingCode: String = AssetUtil.getCode(offer.buying) ?: ""
            if (sellingCode == this.token_amount && buyingCode == token_price ||
                sellingCode == token_price && buyingCode == this.token_amount) {
                array.add(MyOfferItem(offer.lastModifiedTime, offer.buying, offer.selling, offer.id.toLong(), offer.amount, offer.price_r, offer.price, this.token_amount, "0"))
            }
        }

        return array

    }


    /**
     * Shows the price of the latest trade, colored by its change
     * from the trade before it.
     */
    fun getLatestPrice(){
        if (!isExistAssetIssuer(token_amount) || !isExistAssetIssuer(token_price)) {
            initAllMap()
            return
        }

        // Trade 0 is read as the latest and trade 1 as the one before. Each price is numerator /
        // denominator rounded down to 7 places, for example 3/2 gives 1.5000000. One trade shows
        // the neutral color; with two or more the label turns green on a rise, red on a fall and
        // neutral when equal. An empty list or an error leaves the label unchanged.
        HorizonClient.loadAssetTrades(
            getAsset(token_amount), getAsset(token_price),
            object : AssetTradesListener {
                override fun onError() {
                }

                override fun onTrades(assetTradesResponse: ArrayList<TradeResponse>?) {
                    if (context != null) {
                        if (assetTradesResponse!=null) {
                            if (assetTradesResponse!!.size==1) {
                                val latestPrice = BigDecimal(assetTradesResponse!!.get(0)!!.price!!.numerator!!.toLong()).divide(BigDecimal(assetTradesResponse!!.get(0)!!.price!!.denominator!!.toLong()),7, RoundingMode.DOWN)
                                fragmentView.fragment_exchange_tv_latest_price.text=AppUtils.formatNumber(latestPrice.toPlainString())
                                fragmentView.fragment_exchange_tv_latest_price.setTextColor(resources.getColor(R.color.textColor))
                            } else if (assetTradesResponse.size >=2){
                                val latestPrice = BigDecimal(assetTradesResponse!!.get(0)!!.price!!.numerator!!.toLong()).divide(BigDecimal(assetTradesResponse!!.get(0)!!.price!!.denominator!!.toLong()),7, RoundingMode.DOWN)
                                val secondLatestPrice = BigDecimal(assetTradesResponse!!.get(1)!!.price!!.numerator!!.toLong()).divide(BigDecimal(assetTradesResponse!!.get(1)!!.price!!.denominator!!.toLong()),7, RoundingMode.DOWN)
                                fragmentView.fragment_exchange_tv_latest_price.text=AppUtils.formatNumber(latestPrice.toPlainString())
                                if (latestPrice.toDouble()>secondLatestPrice.toDouble()){
                                    fragmentView.fragment_exchange_tv_latest_price.setTextColor(resources.getColor(R.color.bg_exchange_green))
                                } else if (latestPrice.toDouble()<secondLatestPrice.toDouble()){
                                    fragmentView.fragment_exchange_tv_latest_price.setTextColor(resources.getColor(R.color.text_exchange_red))
                                }else{
                                    fragmentView.fragment_exchange_tv_latest_price.setTextColor(resources.getColor(R.color.textColor))
                                }
                            }
                        }
                    }
                }
            })
    }

    /**
     * Any error while copying the text is swallowed, leaving the price field as it was.
     */
    fun orderBookClicked(tv: TextView) {
        try {
            fragmentView.fragment_exchange_et_price.setText(tv.text.toString())
        }catch (e: Exception){}
    }

    /**
     * Returns the first non-"PMN" entry, in the map's iteration order, whose display_trade and
     * display flags are both set. It returns null when none qualifies or when reading the map
     * throws.
     */
    fun getAssetCodeForTrade(): String? {
        try {
            val map = AssetRegistry.getInstance().allMap
            for (it in map) {
                if (it.key == "PMN") continue
                if (it.value.display_trade && it.value.display) {
                    return it.key
                }
            }
        }catch (e: Exception){
            DebugLog.log("ee : ${e.message}")
        }
        return null
    }

    /**
     * Return the value (in IRR) of an asset
     * @param token it's the asset code ,
     * @return the value (in IRR) of an asset
     *
     */
    fun getTokenPriceIRR(token: String): Long {
        return try {
            var mm = AssetRegistry.getInstance().allMap.get(token)
            var value = mm?.irr?.toLong() ?: 0L
            value}
        catch (e: Exception) { 0L }
    }

    /**
     * Only the offers in this one response are used; nextPageUrl is not followed. The list is
     * refilled in place, the empty-state label is toggled, and updateOpenOrders then fetches
     * matched amounts. Errors from the call or from the load itself show the empty-state label.
     */
    fun getOpenOrders(){
        try {
            HorizonClient.loadOffers(object : HorizonClient.OffersListener {
                override fun onError(errorMessage: String) {
                    if (context != null) {
                        requireActivity().runOnUiThread {
                            fragmentView.fragment_exchange_tv_no_data.visibility = View.VISIBLE
                        }
                    }
                }

                override fun onOffers(offers: ArrayList<OfferResponse>, nextPageUrl: String) {
                    if (context != null) {

                        openOrderList.clear()
                        openOrderList.addAll(filterOffers(offers))

                        fragmentView.fragment_exchange_rv_open_orders.adapter?.notifyDataSetChanged()

                        if (openOrderList.size == 0) {
                            fragmentView.fragment_exchange_tv_no_data.visibility = View.VISIBLE
                        } else {
                            fragmentView.fragment_exchange_tv_no_data.visibility = View.GONE
                        }

                        updateOpenOrders()
                    }
                }
            }, true, "",200)

        }catch (e: Exception){
            if (context != null) {
                requireActivity().runOnUiThread {
                    fragmentView.fragment_exchange_tv_no_data.visibility = View.VISIBLE
                }
            }
        }
    }

    /**
     * "PMN" maps to the native asset; any other code is built with the issuer stored in the
     * registry, which is why callers check isExistAssetIssuer first.
     */
    fun getAsset(code: String):Asset{
        if (code=="PMN"){
            return AssetTypeNative()
        }
        val issuer = AssetRegistry.getInstance().getIssuer(code)
        val asset = Asset.createNonNativeAsset(code, issuer)
        return asset
    }

    /**
     * Checks whether the token is native or has a known issuer.
     * @param token is asset code, Example : PMN
     * @return true means is exists.
     */
    fun isExistAssetIssuer(token: String): Boolean {
        if (token == "PMN"){
            return true
        }
        // Any code other than "PMN" counts as known only when the registry has a non-empty issuer
        // for it.
        val assetRegistry = AssetRegistry.getInstance()
        val issuer = assetRegistry.getIssuer(token)
        if (!issuer.isNullOrEmpty()){
            return true
        }
        return false
    }

    /**
     * Requires both issuers, and otherwise reloads the asset map instead. The request headers are
     * collected in a JsonRequestBody and passed as its string form. On success the rows are drawn
     * and getLatestPrice runs, so every book load also refreshes the latest price. Exceptions
     * while starting the request are swallowed.
     */
    fun getOrderBook() {
        if (!isExistAssetIssuer(token_amount) || !isExistAssetIssuer(token_price)) {
            initAllMap()
            return
        }

        var params:JsonRequestBody = JsonRequestBody()

        try {
            fragmentView.fragment_exchange_order_book_pb.visibility = View.VISIBLE
            //Creating Req
            val token = if (memory.getNetwork() == memory.LIVE)
                memory.loadTokenReal()
            else
                memory.loadTokenTest()
            params.put("Content-Type", "application/json")
            params.put("Authorization", token)
            params.put("platform-version", WalletApplication.appVersion)

            DebugLog.log("${token_amount}/${token_price}")

            val listener = object : HorizonClient.OrderBookListener {
                override fun onError(errorMessage: String) {
                    if (this@ExchangeFragment.context != null) {
                        requireActivity().runOnUiThread {
                            fragmentView.fragment_exchange_order_book_pb.visibility = View.GONE
                            DebugLog.log(errorMessage)
                        }
                    }
                }

                override fun onOrderBook(asks: Array<OrderBookResponse.Row>, bids: Array<OrderBookResponse.Row>) {
                    if (context != null) {
                        requireActivity().runOnUiThread {
                            fragmentView.fragment_exchange_order_book_pb.visibility = View.GONE
                            updateOrderBook(asks, bids)
                            getLatestPrice()
                        }
                    }
                }
            }

            // token_price is passed as the first asset and token_amount as the second.
            HorizonClient.loadOrderBook(listener, getAsset(token_price),
                getAsset(token_amount), params.toString())

        }catch (e: Exception){

        }
    }

    /**
     * The position is captured when the request starts; when the trades arrive, matched is set on
     * this offer object and that adapter position is redrawn.
     */
    fun getTradeById(offer: MyOfferItem, positionWithItem: Int){
        HorizonClient.loadOfferTrades(offer.id, object : HorizonClient.TradesListener {
            override fun onError(errorMessage: String) {
                DebugLog.log("onFailed $errorMessage")
            }

            override fun onTrades(trades: ArrayList<TradeResponse>) {
                if (context != null) {
                    requireActivity().runOnUiThread {
                        offer.matched = calculateMatch(trades)
                        fragmentView.fragment_exchange_rv_open_orders.adapter?.notifyItemChanged(positionWithItem)
                    }
                }
            }
        })
    }

    fun getTrades() {
        HorizonClient.loadAccountTrades(object : HorizonClient.TradesListener{
            override fun onError(errorMessage: String) {
                requireActivity().runOnUiThread {
                    DebugLog.log(errorMessage)
                }
            }

            override fun onTrades(trades: ArrayList<TradeResponse>) {
                if (context != null) {

                }
            }
        })
    }

    private fun updateOpenOrders() {
        // Starts one trade request per offer at the same time; responses may arrive in any order,
        // and each one updates only its own item.
        openOrderList.forEachIndexed { positionWithItem, offer ->
            DebugLog.log("forEachIndexed")
            getTradeById(offer, positionWithItem)
        }
    }

    /**
     * The account is fetched first, as in createOffer. The offer is then read from openOrderList
     * at the given position when the response arrives, and a manage-sell operation with amount "0"
     * and the offer's id is submitted for the offer's own selling and buying assets.
     */
    fun removeOffer(position: Int) {
        fragmentView.fragment_exchange_pb.visibility = View.VISIBLE

        val address: String = if (AppUtils.isLiveNetwork()) {
            AppUtils.getAccountId()
        } else {
            WalletApplication.wallet.getAccountId()
        }

        WalletApiClient.getInstance(context).getAccountInfo(address,
            AccountCallback { accountResponse, success, _message, statusCode ->
                if (success) {
                    if (this@ExchangeFragment.context != null) {
                        fragmentView.fragment_exchange_pb.visibility = View.GONE

                        val offer = openOrderList[position]

                        val transaction = Transaction.Builder(accountResponse, HorizonClient.networkOf(memory))
                            // Wait a maximum of three hours
                            .setTimeout(60L * 60 * 3)
                            // Set the fee paid by the source account.
                            .setBaseFee(50000)
                            .addOperation(
                                ManageSellOfferOperation.Builder(offer.selling, offer.buying, "0", "1")
                                    .setOfferId(offer.id).build())
                            .build()

                        transaction.sign(KeyPair.fromSecretSeed(getSecretSeed()))
                        submitTransaction(transaction)
                    }
                } else {
                    if (this.context != null) {
                        requireActivity().runOnUiThread {
                            fragmentView.fragment_exchange_pb.visibility = View.GONE
                        }
                    }
                }
            })
    }

    private fun submitTransaction(transaction: Transaction) {
        DebugLog.log("this 2")
        // The make-offer button stays disabled until one of the callbacks re-enables it, which
        // blocks a second submission from this screen while one is in flight.
        fragmentView.fragment_exchange_pb.visibility = View.VISIBLE
        fragmentView.fragment_exchange_btn_make_offer.isEnabled = false

        HorizonClient.newSubmitTransactionTask(object : SubmitTransactionListener {
            override fun onSuccess() {
                if (context != null) {
                    requireActivity().runOnUiThread {
                        fragmentView.fragment_exchange_pb.visibility = View.GONE
                        fragmentView.fragment_exchange_btn_make_offer.isEnabled = true
                        // After a successful submit the open orders are reloaded, so a new or
                        // cancelled offer shows up.
                        getOpenOrders()
                    }
                }
            }

            override fun onFailure() {
                if (context != null) {
                    requireActivity().runOnUiThread {
                        fragmentView.fragment_exchange_pb.visibility = View.GONE
                        fragmentView.fragment_exchange_btn_make_offer.isEnabled = true
                    }
                }
            }

        }, { _resultCodes, _message ->
            if (context != null) {
                requireActivity().runOnUiThread(object : Runnable {
                    override fun run() {
                        fragmentView.fragment_exchange_btn_make_offer.isEnabled = true
                        // Messages that are null, empty or exactly "empty" produce no toast; any
                        // other message is shown with the info icon.
                        if (!_message.isNullOrEmpty() && _message != "empty") {
                            DebugLog.log("this 3 $_message")
                            ToastUtils.showWithIcon(context, _message, R.drawable.info_white)
                        }
                    }
                })
            }
        }, memory, transaction).execute()

    }

    /**
     * Multiplies the values of the amount and price fields after stripping commas and rounds down
     * to 7 places. Example: 2.5 and "1,200" give 3000.0000000. If either field is empty or does
     * not parse, the total shows "0".
     */
    fun calculateTotal(){
        try {
            val price = fragmentView.fragment_exchange_et_amount.text.toString()

            val price_temp = price.replace(",", "")
            val amount = fragmentView.fragment_exchange_et_price.text.toString()
            val amount_temp = amount.replace(",", "")
            val total = java.math.BigDecimal(amount_temp).multiply(
                java.math.BigDecimal(price_temp)).divide(java.math.BigDecimal.ONE, 7, RoundingMode.DOWN)
            fragmentView.fragment_exchange_tv_total.text = total.toPlainString()
        }catch (e: java.lang.Exception){
            fragmentView.fragment_exchange_tv_total.text = "0"
        }
    }

    /**
     * Returns the decrypted live seed or the test seed, depending on the network. context!! throws
     * if the fragment is detached, which the callers avoid by checking context first.
     */
    fun getSecretSeed(): CharArray? {
        val context = context

        return if (AppUtils.isLiveNetwork()) {
            AccountKeys.getDecryptedSeed(context!!)
        } else {
            AccountKeys.getTestSecretSeed(context!!)
        }
    }

    /**
     * Builds the order book row at the given position, or an empty one if there is none.
     */
    fun getAsksItem(position: Int, asks: Array<OrderBookResponse.Row>,
                    item: RelativeLayout): OrderBookItem {
        // Any failure, including a position past the end of asks, disables the row box so it
        // ignores taps, and returns empty strings.
        try {
            val amountFinal = AppUtils.formatNumber(asks.get(position).amount)
            val amountPrice = AppUtils.formatNumber(asks.get(position).price)
            item.isEnabled = true
            return OrderBookItem(amountFinal, amountPrice)
        } catch (e: Exception) {
            item.isEnabled = false
            return OrderBookItem("", "")
        }
    }

    /**
     * The amount is derived as row amount divided by row price, to 7 places with HALF_DOWN, then
     * formatted. Example: amount "30" and price "1.5" give 20.0000000. A missing row, a null field
     * or a zero price throws and yields an empty, disabled slot.
     */
    fun getBidsItem(position: Int, asks: Array<OrderBookResponse.Row>,
                    item: RelativeLayout): OrderBookItem {
        try {
            val counterAmount = asks.get(position).amount!!
            val buyingAmount = asks.get(position).price!!
            val amountFinal: String = BigDecimal(counterAmount).divide(BigDecimal(buyingAmount), 7, RoundingMode.HALF_DOWN).toPlainString()
            val amountPrice: String = AppUtils.formatNumber(asks.get(position).price)
            item.isEnabled = true
            return OrderBookItem(AppUtils.formatNumber(amountFinal), amountPrice)
        } catch (e: Exception) {
            item.isEnabled = false
            return OrderBookItem("", "")
        }
    }

    /**
     * @param percent is like 0.25 or 0.50 or 0.75 .... up to 1.0
     */
    fun setThisPercentageForAmount(percent: Double) {
        try {
            // maximum amount that user can do order, depending to the token.
            var amountMaximum: String = ""

            if (isBuyMode){
                val et_price = fragmentView.fragment_exchange_et_price.text
                var price = "0"
                if (et_price == null){
                    price = "0"
                }else{
                    price = et_price.toString().replace(",", "")
                }

                amountMaximum = BigDecimal(getAvailableBalance(token_price))
                    .divide(BigDecimal(price), 7, RoundingMode.DOWN)
                    .multiply(BigDecimal(percent))
                    .divide(BigDecimal.ONE, 7, RoundingMode.DOWN).toPlainString()

                fragmentView.fragment_exchange_et_amount.setText(amountMaximum)
            }else{

                amountMaximum = BigDecimal(getAvailableBalance(token_amount))
                    .multiply(BigDecimal(percent))
                    .divide(BigDecimal.ONE, 7, RoundingMode.DOWN).toPlainString()

                fragmentView.fragment_exchange_et_amount.setText(amountMaximum)
            }

        }catch (e: Exception){
            fragmentView.fragment_exchange_et_amount.setText("0")
        }
    }
    /**
     * @param token is the asset code, Example PMN
     */
    fun getAvailableBalance(token: String): String{
        // Reads the spendable balance from AccountKeys, native for "PMN" and per code otherwise,
        // truncated to 7 places. Any failure returns "0", which callers treat as a zero balance.
        return try {
            if (token == "PMN"){
                BigDecimal(AccountKeys.getSpendableNativeBalance())
                    .divide(BigDecimal.ONE, 7, RoundingMode.DOWN).toPlainString()
            }else{
                BigDecimal(AccountKeys.getSpendableBalance(token))
                    .divide(BigDecimal.ONE, 7, RoundingMode.DOWN).toPlainString()
            }

        }catch (e: java.lang.Exception){
            "0"
        }
    }

    /**
     * Holds a formatted amount and price for one order-book slot; both are empty strings when the
     * slot has no row.
     */
    data class OrderBookItem(val amount: String, val price: String)
}
