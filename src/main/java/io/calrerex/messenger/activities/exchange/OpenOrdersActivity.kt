/*
 * Shows open exchange offers in a paged list, fills in how much of each offer has been matched,
 * and cancels an offer after a PIN check. setup wires the adapter and calls getOpenOrders, which
 * replaces the list with the first page and then requests each row's trades through
 * updateOpenOrders and getTradeById. The adapter's load-more callback calls loadNextPage, which
 * appends the page found at nextPageUrl. A cancel goes through the adapter click, getPin,
 * onActivityResult, removeOffer and submitTransaction, with offerForRemovePosition carrying the
 * chosen row across the PIN screen.
 */
package io.calrerex.messenger.activities.exchange

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.network.HorizonClient
import app.network.WalletApiClient
import app.resources4.ViewIds
import app.ui.AccountKeys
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
import io.calrerex.messenger.models.MyOfferItem
import io.calrerex.messenger.models.SharedPreferencesHandler
import io.calrerex.messenger.views.ToastUtils
import java.math.BigDecimal
import org.calrerex.sdk.responses.AccountResponse
import org.calrerex.sdk.responses.OfferResponse
import org.calrerex.sdk.responses.TradeResponse
import callbacks.AccountCallback

class OpenOrdersActivity : BaseActivity() {

    /**
     * Set once a further page comes back empty, and never reset in this class. After that the
     * adapter's load-more callback no longer calls loadNextPage.
     */
    var isEnded=false
    /**
     * Row index chosen for cancelling. It is kept while the PIN activity is open so that
     * onActivityResult can pass it to removeOffer, and it stays null until the first cancel tap.
     */
    var offerForRemovePosition: Int? = null
    /**
     * Code passed to getPin. requestcode_cancel_offer is the matching request code checked in
     * onActivityResult.
     */
    var cancel_offer = "cancel_offer"
    var requestcode_cancel_offer = 100
    var context:Context = this
    /**
     * The same list object is handed to OpenOrdersAdapter, so each change here must be followed by
     * a notify call on the adapter.
     */
    var openOrderList:ArrayList<MyOfferItem> = arrayListOf()
    /**
     * Cursor returned with each page; loadNextPage sends it to fetch the following page.
     */
    var nextPageUrl=""
    /**
     * Passed to transaction submission and to HorizonClient.networkOf when a cancel transaction is
     * built.
     */
    var memory:SharedPreferencesHandler = SharedPreferencesHandler(context)

    /**
     * Adds up each trade's amount on the side that matches the offer's base code, as a plain
     * decimal string. Example: with base "X", a trade whose base code is X adds its baseAmount of
     * 2.5, and a trade whose base code is Y adds its counterAmount of 4, giving "6.5". An empty
     * list gives "0".
     */
    private fun calculateMatch(base: String, trades: ArrayList<TradeResponse>): String {
        var sum = BigDecimal.ZERO
        trades.forEach { trade ->
            if (base == getBaseCode(trade)) {
                sum = sum.add(BigDecimal(trade.baseAmount))
            } else {
                sum = sum.add(BigDecimal(trade.counterAmount))
            }
        }
        return sum.toPlainString()
    }

    /**
     * Each row takes its base code from selectBase, falling back to the selling asset's code and
     * then to "". Its matched value starts at "0" until getTradeById fills it in.
     */
    private fun filterOffers(offers: java.util.ArrayList<OfferResponse>) : ArrayList<MyOfferItem> {
        val array:ArrayList<MyOfferItem> = arrayListOf()
        offers.forEach{
            var baseCode=selectBase(it.selling,it.buying)
            if (baseCode==null)
                baseCode = AssetUtil.getCode(it.selling) ?: ""

            val myOfferItem=MyOfferItem(it.lastModifiedTime, it.buying, it.selling,
                    it.id.toLong(),it.amount,it.price_r, it.price,baseCode, "0")
            array.add(myOfferItem)
        }
        return array
    }

    /**
     * Native trades map to the fixed code "PMN" so that calculateMatch can compare them with base
     * codes taken from AssetUtil.
     */
    private fun getBaseCode(trade: TradeResponse): String {
        return if ("native" == trade.baseAssetType) {
            "PMN"
        } else trade.baseAssetCode
    }

    // The asset with the higher IRR price is used as the base of the pair
    private fun selectBase(sell: org.calrerex.sdk.Asset, buy: org.calrerex.sdk.Asset): String? {
        // Assets missing from the registry count as "0".
        val sellingAssetIrrPrice = AssetRegistry.getInstance().supportedAssets[AssetUtil.getCode(sell)]?.irr ?: "0"
        val buyingAssetIrrPrice = AssetRegistry.getInstance().supportedAssets[AssetUtil.getCode(buy)]?.irr ?: "0"
        // Example: a selling irr of "1200" against a buying irr of "300" returns the selling code.
        // Equal prices return the buying code.
        return if (sellingAssetIrrPrice.toLong() > buyingAssetIrrPrice.toLong()) AssetUtil.getCode(sell)  else AssetUtil.getCode(buy)
    }

    private fun setup() {
        findViewById<RecyclerView>(ViewIds.recyclerOpenOrders).layoutManager = LinearLayoutManager(context)
        // The first lambda handles a cancel tap by remembering the row and asking for the PIN. The
        // trailing lambda is the load-more request.
        findViewById<RecyclerView>(ViewIds.recyclerOpenOrders).adapter = OpenOrdersAdapter(context, openOrderList,
                {
                    offerForRemovePosition = it
                    getPin(cancel_offer)
                }) {
            if (!isEnded)
                loadNextPage()
        }
        getOpenOrders()
    }

    /**
     * position is the row's index in openOrderList at the time of the cancel. On success that row
     * is removed and the whole list is redrawn, while a failure only hides the spinner.
     */
    private fun submitTransaction(transaction: org.calrerex.sdk.Transaction, position: Int) {
        findViewById<ProgressBar>(ViewIds.progressBar).visibility = View.VISIBLE
        HorizonClient.newSubmitTransactionTask(object : SubmitTransactionListener {
            override fun onSuccess() {
                runOnUiThread {
                    if (context != null) {
                        openOrderList.removeAt(position)
                        findViewById<RecyclerView>(ViewIds.recyclerOpenOrders).adapter?.notifyDataSetChanged()
                        findViewById<ProgressBar>(ViewIds.progressBar).visibility = View.GONE
                    }
                }
            }

            override fun onFailure() {
                runOnUiThread {
                    if (context != null) {
                        findViewById<ProgressBar>(ViewIds.progressBar).visibility = View.GONE
                    }
                }
            }
        }, { _, message ->
            runOnUiThread {
                if (context != null) {
                    if (!message.isNullOrEmpty() && message != "empty")
                        ToastUtils.showWithIcon(context, message, R.drawable.info_white)
                }
            }
        }, memory, transaction).execute()
    }

    /**
     * Starts one trade request per row. Each reply updates only its own index, so replies may
     * arrive in any order.
     */
    private fun updateOpenOrders(){
        openOrderList.forEachIndexed { index, myOfferItem ->
            DebugLog.log("forEachIndexed")
            getTradeById(myOfferItem, index)
        }
    }

    /**
     * Loads the first page with flag true, an empty cursor and 15 offers per page. It replaces the
     * list rather than appending to it, and on error it shows the empty-state text.
     */
    fun getOpenOrders() {
        findViewById<ProgressBar>(ViewIds.progressBar).visibility = View.VISIBLE
        HorizonClient.loadOffers(object : HorizonClient.OffersListener {
            override fun onError(message: String) {
                runOnUiThread {
                    if (context != null) {
                        findViewById<ProgressBar>(ViewIds.progressBar).visibility = View.GONE
                        findViewById<TextView>(ViewIds.textEmpty).visibility=View.VISIBLE
                    }
                }
            }

            override fun onOffers(offers: java.util.ArrayList<OfferResponse>,next:String) {
                runOnUiThread {
                    if (context != null) {
                        findViewById<ProgressBar>(ViewIds.progressBar).visibility = View.GONE
                        openOrderList.clear()
                        openOrderList.addAll(filterOffers(offers))
                        findViewById<RecyclerView>(ViewIds.recyclerOpenOrders).adapter?.notifyDataSetChanged()
                        if (openOrderList.size==0)
                            findViewById<TextView>(ViewIds.textEmpty).visibility=View.VISIBLE
                        else
                            findViewById<TextView>(ViewIds.textEmpty).visibility=View.GONE

                        // The cursor is stored here so that the first scroll request continues
                        // after this page.
                        nextPageUrl=next
                        updateOpenOrders()
                    }
                }
            }
        }, true,"",15)
    }

    /**
     * Only cancel_offer opens the PIN screen; other codes do nothing.
     */
    fun getPin(code: String) {
        if (code == cancel_offer) {
            startActivityForResult(WalletManagerActivity.newPinIntent(context), requestcode_cancel_offer)
        }
    }

    /**
     * Picks the seed store by whether the secondary account is active, the same test removeOffer
     * uses to pick the account.
     */
    fun getSecretSeed(): CharArray? {
        return context?.let {
            if (AppUtils.isSecondaryAccount())
                AccountKeys.getSecretSeed2(it)
            else
                AccountKeys.getDecryptedSeed(it)
        }
    }
     /**
      * Fetches the trades filled against this offer. An empty list leaves matched at "0", and
      * errors are only logged.
      */
     fun getTradeById(offer: MyOfferItem, index: Int) {
        HorizonClient.loadOfferTrades(offer.id, object : HorizonClient.TradesListener {
            override fun onError(message: String) {
                DebugLog.log("onFailed "+message)
            }

            override fun onTrades(trades: ArrayList<TradeResponse>) {
                if (context!=null) {
                    runOnUiThread {
                        if (trades.isNotEmpty()) {
                            offer.matched = calculateMatch(offer.base_code, trades)
                            findViewById<RecyclerView>(ViewIds.recyclerOpenOrders).adapter?.notifyItemChanged(index)
                        }
                    }
                }
            }
        })
    }


    fun loadNextPage() {
        // Example: 30 rows gives 30 % 15 == 0 and a request is made, while 22 rows gives 7 and
        // nothing is requested.
        try {
            // Only a full page of 15 offers means another page may follow
            if (openOrderList.size%15==0) {
                findViewById<ProgressBar>(ViewIds.progressBar)?.visibility = View.VISIBLE
                HorizonClient.loadOffers(object : HorizonClient.OffersListener {
                    override fun onError(message: String) {
                        findViewById<ProgressBar>(ViewIds.progressBar)?.visibility = View.GONE
                    }

                    override fun onOffers(offers: java.util.ArrayList<OfferResponse>, next: String) {
                        findViewById<ProgressBar>(ViewIds.progressBar)?.visibility = View.GONE
                        // Records the first new index so that only the appended rows get trade
                        // requests, each under its own list position.
                        val start = openOrderList.size
                        openOrderList.addAll(filterOffers(offers))
                        findViewById<RecyclerView>(ViewIds.recyclerOpenOrders).adapter?.notifyDataSetChanged()
                        for (i in start until openOrderList.size)
                            getTradeById(openOrderList[i], i)
                        nextPageUrl = next
                        // An empty page marks the end, so the adapter stops asking for more.
                        if (offers.size==0)
                            isEnded=true
                    }
                }, false,nextPageUrl,15)
            }
        }catch (e:Exception) {
            // An exception thrown while starting the request shows a server-error toast.
            context?.let { it1 -> ToastUtils.show(it1, getString(R.string.server_error)) }
        }
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_open_orders)
        // The light status bar flag exists only from API level 23.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        setSupportActionBar(findViewById(ViewIds.toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(false)
        supportActionBar?.setDisplayShowTitleEnabled(false)
        setup()
    }

    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A PIN screen closed without RESULT_OK leaves the offer in place.
        if (resultCode != Activity.RESULT_OK)
            return
        if (requestCode == requestcode_cancel_offer) {
            offerForRemovePosition?.let { removeOffer(it) }
        }
    }


    fun removeOffer(position: Int) {
        findViewById<ProgressBar>(ViewIds.progressBar).visibility = View.VISIBLE
        // Account info is needed because the transaction builder takes the AccountResponse as its
        // source account.
        val account = if (AppUtils.isSecondaryAccount()) AppUtils.getSecondaryAccountId() else WalletApplication.getUserSession().getAccountId()
        WalletApiClient.getInstance(context).getAccountInfo(account, AccountCallback { response: AccountResponse, success: Boolean, _: String?, _: Int ->
            if (success) {
                runOnUiThread {
                    if (context != null) {
                        findViewById<ProgressBar>(ViewIds.progressBar).visibility = View.GONE
                        // The row is read by index, so the list must not have shifted since the
                        // cancel tap.
                        val item = openOrderList[position]
                        // Cancelling an offer is done by setting its amount to 0
                        val transaction = org.calrerex.sdk.Transaction.Builder(response, HorizonClient.networkOf(memory))
                                .setTimeout(10800L).setBaseFee(50000)
                                .addOperation(org.calrerex.sdk.ManageSellOfferOperation.Builder(
                                        item.selling, item.buying, "0", "1").setOfferId(item.id).build()).build()
                        // Signed with the seed of the same account whose AccountResponse built the
                        // transaction.
                        transaction.sign(org.calrerex.sdk.KeyPair.fromSecretSeed(getSecretSeed()))
                        submitTransaction(transaction, position)
                    }

                }
            } else {
                runOnUiThread {
                    context?.let { it1 ->
                        findViewById<ProgressBar>(ViewIds.progressBar).visibility = View.GONE
                        ToastUtils.show(it1, getString(R.string.server_error))
                    }

                }
            }
        })
    }

    companion object {
        /**
         * Intent for opening this screen from another context.
         */
        fun createIntent(context: Context): Intent {
            return Intent(context, OpenOrdersActivity::class.java)
        }
    }

}
