/*
 * Shows one asset's detail screen: header price and 24h change, a price chart, balances, reserve
 * or info rows, a paged effect history and a trustline flow. createIntent stores the asset code
 * and type in companion statics, and onCreate registers listeners before setup, whose tab
 * selections fire them and start the network loads. The trustline path runs from the button
 * through balance checks, an info dialog and wallet verification into onActivityResult,
 * changeTrust and submitChangeTrust, which signs, submits, reloads the account and reruns setup.
 * Tapping an effect row goes through click and the presenter into onSuccess, which opens a
 * shareable details dialog.
 */
package io.calrerex.messenger.activities

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.os.Handler
import android.text.Spannable
import android.text.SpannableString
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.View.GONE
import android.view.View.VISIBLE
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.content.FileProvider
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.ui.AccountKeys
import app.ui.StatusBarHelper
import app.ui.AmountFormatter
import com.bumptech.glide.Glide
import com.db.williamchart.view.LineChartView
import com.google.android.material.tabs.TabLayout
import com.makeramen.roundedimageview.RoundedImageView
import database.OperationDetailsPresenter
import database.OperationView
import hb.TokenInfoCallback
import hb.SubmitTransactionListener
import callbacks.OperationCallback
import io.calrerex.messenger.WalletApplication
import io.calrerex.messenger.adapters.TokenDetailsAdapter
import io.calrerex.messenger.adapters.TokenInfoAdapter
import io.calrerex.messenger.adapters.InvoiceListAdapter
import io.calrerex.messenger.helpers.AssetRegistry
import io.calrerex.messenger.helpers.DebugLog
import io.calrerex.messenger.helpers.InvoiceItem
import io.calrerex.messenger.helpers.InsufficientFundsDialog
import io.calrerex.messenger.helpers.ReserveConfig
import io.calrerex.messenger.helpers.SettingsHelper
import io.calrerex.messenger.helpers.AppUtils
import io.calrerex.messenger.helpers.effect_detaile.operations_sub_models.AccountMergeOperationSubModel
import io.calrerex.messenger.helpers.effect_detaile.operations_sub_models.ChangeTrustOperationSubModel
import io.calrerex.messenger.helpers.effect_detaile.operations_sub_models.CreateAccountOperationSubModel
import io.calrerex.messenger.helpers.effect_detaile.operations_sub_models.ManageOfferOperationSubModel
import io.calrerex.messenger.helpers.effect_detaile.operations_sub_models.OperationBaseObjResponse
import io.calrerex.messenger.helpers.effect_detaile.operations_sub_models.PathPaymentReceiveOperationSubModel
import io.calrerex.messenger.helpers.effect_detaile.operations_sub_models.PathPaymentSendOperationSubModel
import io.calrerex.messenger.helpers.effect_detaile.operations_sub_models.PaymentOperationSubModel
import io.calrerex.messenger.models.MinimumBalance
import io.calrerex.messenger.models.SharedPreferencesHandler
import io.calrerex.messenger.models.SupportedAsset
import io.calrerex.messenger.models.candles.Candle
import io.calrerex.messenger.models.tokenInfoRequest.TokenInfoData
import io.calrerex.messenger.models.tokendetailsitem.TokenDetailsBaseModel
import io.calrerex.messenger.models.tokendetailsitem.TokenInformationModel
import io.calrerex.messenger.models.tokendetailsitem.TokenReserveModel
import io.calrerex.messenger.models.tokendetailsitem.TokenReservePMNModel
import io.calrerex.messenger.views.ToastUtils
import io.calrerex.messenger.R
import java.io.File
import java.math.BigDecimal
import java.util.ArrayList
import java.util.HashSet
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import org.calrerex.sdk.Asset
import org.calrerex.sdk.AssetTypeNative
import org.calrerex.sdk.ChangeTrustAsset
import org.calrerex.sdk.ChangeTrustOperation
import org.calrerex.sdk.KeyPair
import org.calrerex.sdk.PaymentOperation
import org.calrerex.sdk.Transaction
import org.calrerex.sdk.TransactionCallback
import org.calrerex.sdk.responses.AccountResponse
import app.network.HorizonClient
import app.network.WalletApiClient
import callbacks.AccountCallback

/**
 * The overrides of click, onError, onFailure and onSuccess are how this activity receives taps on
 * effect rows from its adapters and operation-detail results from presenterImpl.
 */
class TokenDetailsActivity : BaseActivity(), OperationView, OperationCallback {

    /**
     * Adapter for rv_list, backed by tokenItemList. Tabs 0 and 1 both use it, so only one of the
     * reserve rows and the info rows is shown at a time.
     */
    private var adapter: TokenDetailsAdapter? = null
    /**
     * Adapter for rv_list_effect, backed by effectList. setup builds a new one on every run, but
     * it always wraps the same list instance.
     */
    private var adapterEffect: TokenDetailsAdapter? = null
    /**
     * Filled only by a successful getTokensInfoRequest. Until then the trustline button opens no
     * dialog, and onActivityResult has no fee_destination to pass on.
     */
    private var tokenInfoModel: TokenInformationModel? = null
    /**
     * Holds (created_at, price) points for the chart. Each successful candle response clears it
     * before refilling it.
     */
    private var candleList: ArrayList<Pair<String, Float>> = ArrayList()
    /**
     * Looked up from AssetRegistry in setup and stays null when the code is not in
     * supportedAssets. Every reader falls back through ?. and ?: to a default text or value.
     */
    private var tokenObject: SupportedAsset? = null
    /**
     * Accumulates effect pages in arrival order. When nothing has loaded, it holds exactly one
     * TokenDetailsBaseModel(4) placeholder, and that placeholder is removed before real items are
     * appended.
     */
    private var effectList: ArrayList<TokenDetailsBaseModel> = ArrayList()
    /**
     * Starts as this activity. The callbacks test it for null before touching views or showing
     * toasts.
     */
    var context: Context? = this
    /**
     * Shared by tabs 0 and 1. Each of those tabs clears it before its request adds new rows.
     */
    private var tokenItemList: ArrayList<TokenDetailsBaseModel> = ArrayList()
    /**
     * Loads full operation details for a tapped effect. Its view is attached in onResume, so
     * results reach this activity only after a resume.
     */
    private val presenterImpl = OperationDetailsPresenter()
    /**
     * Paging cursor returned with the last effects page. The scroll listener passes it back to
     * request the following page.
     */
    private var nextPage: String? = null
    /**
     * Set to true once a page returns fewer than 15 items, which matches the page size "15" sent
     * in getEffectsRequest. After that the scroll listener stops paging.
     */
    private var isEnded: Boolean = false
    /**
     * Cursor of the page request still in flight. It is non-empty only between the scroll trigger
     * and the response callback, which keeps repeated bottom-of-scroll events from firing
     * duplicate requests.
     */
    private var pageOnLoading: String? = null
    /**
     * Keeps the last asset description that getTokenDescriptionRequest returned successfully.
     */
    private var description:String = ""
    /**
     * Built in a field initializer from the context field declared above it, so that field must
     * stay declared first. It is used for the language check and for the network passed to
     * transactions.
     */
    private var memory: SharedPreferencesHandler = SharedPreferencesHandler(context)
    /**
     * Holds the buying and selling codes from the last click. The manage-offer rows of the details
     * dialog read them, because the operation model itself does not carry them.
     */
    private var buyCode : String = ""
    private var sellCode : String = ""
    /**
     * The open trustline dialog, kept so the close and manage buttons can dismiss it.
     */
    private var dialog: AlertDialog? = null
    /**
     * True between onResume and onPause. onSuccess opens a details dialog only while it is true.
     */
    private var isActivityRunning : Boolean = false

    /**
     * Step one of trustline submission. It locks the button and shows progress, then fetches the
     * current account. The AccountResponse from that fetch goes to Transaction.Builder in
     * submitChangeTrust. secretChars comes from onActivityResult.
     */
    private fun changeTrust(
        asset: Asset,
        assetLimit: String,
        fee: String?,
        feeDestination: String?,
        secretChars: CharArray
    ) {

        findViewById<ProgressBar>(R.id.progress_bar).visibility = View.VISIBLE
        findViewById<Button>(R.id.btn_trust_line).isEnabled = false

        // context is dereferenced with !!, so this request needs the field to be non-null at call
        // time.
        WalletApiClient.getInstance(context!!).getAccountInfo(
            AppUtils.getAccountId(),
            object : AccountCallback {
                override fun onResult(
                    response: AccountResponse?,
                    isSuccess: Boolean,
                    error: String?,
                    code: Int
                ) {
                    // Re-enables the UI on success, then posts submitChangeTrust, which disables
                    // the button and shows progress again before it submits.
                    if (isSuccess) {
                        findViewById<ProgressBar>(R.id.progress_bar).visibility = GONE
                        findViewById<Button>(R.id.btn_trust_line).isEnabled = true
                        if (context != null) {
                            runOnUiThread {
                                submitChangeTrust(
                                    assetLimit,
                                    secretChars,
                                    response,
                                    this@TokenDetailsActivity,
                                    asset,
                                    fee,
                                    feeDestination
                                )
                            }
                        }
                    } else {
                        // On failure the button is unlocked so the user can retry, and the error
                        // text from the account request is shown.
                        if (context != null) {
                            runOnUiThread {
                                findViewById<ProgressBar>(R.id.progress_bar).visibility = GONE
                                findViewById<Button>(R.id.btn_trust_line).isEnabled = true
                                ToastUtils.showError(context!!, error)
                            }
                        }
                    }
                }
            })

    }


    /**
     * State kept here is shared by every instance and outlives the activity within the process.
     * The launch Intent carries no extras, so createIntent must run before the activity starts, or
     * the screen shows whatever token was stored last.
     */
    companion object {

        private var token: String? = null
        private var assetType:String? = null
        /**
         * Set to true after a trustline submission succeeds. Other screens can read it through
         * isNewTrustSubmitted, and it goes back to false only through setNewTrustSubmitted.
         */
        private var newTrustSubmitted : Boolean = false

        /**
         * Stores token and assetType in the statics as a side effect and returns a plain Intent
         * for this activity.
         */
        fun createIntent(context: Context,token: String,assetType:String) : Intent {
            setToken(token)
            setAssetType(assetType)
            return Intent(context, TokenDetailsActivity::class.java)
        }

        fun isNewTrustSubmitted():Boolean{
            return newTrustSubmitted
        }

        fun getToken():String?{
            return token
        }

        fun setAssetType(assetType:String?){
            this.assetType =  assetType
        }

        fun setNewTrustSubmitted(boolean: Boolean){
            this.newTrustSubmitted =  boolean
        }
        fun setToken(token:String?){
            this.token = token
        }
    }

    /**
     * Builds a one- or two-operation transaction: the change-trust operation, plus a native
     * payment of fee to feeDestination when both are given and fee is above zero. It signs the
     * transaction with the seed and submits it. On success it refreshes the stored balances and
     * redraws the screen through setup.
     */
    private fun submitChangeTrust(
        assetLimit: String,
        secretSeed: CharArray,
        response: AccountResponse?,
        activity: TokenDetailsActivity,
        asset: Asset,
        fee: String?,
        feeDestination: String?
    ) {

        // An empty limit from AssetRegistry is replaced by this fixed default string. Any
        // non-empty limit is passed through unchanged.
        val limit = if (assetLimit.isEmpty()) "92233720368" else assetLimit
        val source = KeyPair.fromSecretSeed(secretSeed)
        val operation = ChangeTrustOperation.Builder(ChangeTrustAsset.create(asset),limit).build()

        // The timeout is 180 * 60 = 10800, converted to Long. The base fee is fixed at 50_000.
        val transactionBuilder = Transaction.Builder(response, HorizonClient.networkOf(activity.memory))
            .addOperation(operation)
            .setTimeout(180 * 60.toLong())
            .setBaseFee(50_000)

        // Both values must be present. For example, fee "0" adds no payment and fee "1.5" adds a
        // 1.5 native payment. fee must be a decimal string, because BigDecimal throws
        // NumberFormatException on anything else.
        if (fee != null && feeDestination != null) {
            if (BigDecimal(fee).compareTo(BigDecimal.ZERO) > 0) {
                transactionBuilder.addOperation(
                    PaymentOperation.Builder(
                        feeDestination,
                        AssetTypeNative(),
                        fee
                    ).build()
                )
            }
        }

        // The transaction is signed once here. The same signed object is handed to the submit task
        // below.
        val transaction = transactionBuilder.build()
        transaction.sign(source)
        activity.findViewById<ProgressBar>(R.id.progress_bar).visibility = View.VISIBLE
        activity.findViewById<Button>(R.id.btn_trust_line).isEnabled = false

        // The listener's onFailure only unlocks the UI. Any message from the server arrives
        // through the TransactionCallback passed as the next argument.
        HorizonClient.newSubmitTransactionTask(object : SubmitTransactionListener {
            override fun onFailure() {
                runOnUiThread {
                    if (activity.context != null) {
                        activity.findViewById<ProgressBar>(R.id.progress_bar).visibility = GONE
                        activity.findViewById<Button>(R.id.btn_trust_line).isEnabled = true
                    }

                }
            }

            // Marks the trustline as submitted, then reloads the account so the new trustline
            // shows up in balances and reserves.
            override fun onSuccess() {
                runOnUiThread {
                    if (activity.context != null) {
                        setNewTrustSubmitted(true)
                        // reload the account so balances and reserves include the new trustline
                        WalletApiClient.getInstance(activity.context!!).getAccountInfo(
                            AppUtils.getAccountId(),
                            object : AccountCallback {
                                override fun onResult(
                                    accountResponse: AccountResponse?,
                                    isSuccess: Boolean,
                                    error: String?,
                                    code: Int
                                ) {
                                    if (isSuccess) {
                                        activity.runOnUiThread {
                                            if (activity.context != null) {
                                                activity.findViewById<ProgressBar>(R.id.progress_bar).visibility = GONE
                                                activity.findViewById<Button>(R.id.btn_trust_line).isEnabled = true
                                                if (accountResponse != null) {
                                                    // Updates the app-wide account state in this order:
                                                    // the balance list, then the session's
                                                    // MinimumBalance built from the same response, then
                                                    // the available native balance taken from
                                                    // AccountKeys.
                                                    WalletApplication.accountStore().setBalances(
                                                        AppUtils.getAccountId(),
                                                        accountResponse.balances
                                                    )
                                                    WalletApplication.getUserSession().minimumBalance =
                                                        MinimumBalance(accountResponse)
                                                    WalletApplication.accountStore().setAvailableBalance(
                                                        AppUtils.getAccountId(),
                                                        AccountKeys.getSpendableNativeBalance()
                                                    )
                                                }
                                                ToastUtils.showSuccess(
                                                    activity,
                                                    activity.resources.getString(R.string.trustline_created)
                                                )
                                                // Reruns the whole screen setup. Now that the asset
                                                // is held, the main panel, the balances and the
                                                // effect history can appear.
                                                activity.setup()
                                            }
                                        }
                                    } else {
                                        // If the reload fails, only the progress bar is hidden and
                                        // the error is shown. The trustline has already been
                                        // submitted at this point.
                                        activity.runOnUiThread {
                                            val context = activity.context
                                            if (context != null) {
                                                activity.findViewById<ProgressBar>(R.id.progress_bar).visibility = GONE
                                                ToastUtils.showError(context, error)
                                            }
                                        }
                                    }
                                }
                            })
                    }
                }
            }
        }, TransactionCallback { _, description ->
            runOnUiThread {

                if (activity.context != null) {
                    if (!description.isNullOrEmpty() && description != "empty") {
                        ToastUtils.showWithIcon(
                            activity.context!!,
                            description,
                            R.drawable.info_white
                        )
                    }
                }
            }
        },activity.memory,transaction).execute()

    }

    /**
     * Maps a candle tab label to a timeframe and a fetch size: 1h gives hourly 20, 4h hourly 80,
     * 1d daily 20, 1w daily 140, 1m daily 600. A label that matches none of them keeps timeframe
     * "" and size 20. The fetched candles are then thinned into candleList, and the chart is drawn
     * or hidden.
     */
    private fun getCandle(time: String, token: String) {

        var timeFrame = ""
        var responseSize = 20

        when (time) {
            getString(R.string.one_hour) -> {
                timeFrame = "hourly"
                responseSize = 20
            }
            getString(R.string.four_hour) -> {
                timeFrame = "hourly"
                responseSize = 80
            }
            getString(R.string.one_day) -> {
                timeFrame = "daily"
                responseSize = 20
            }
            getString(R.string.one_week) -> {
                timeFrame = "daily"
                responseSize = 140
            }
            getString(R.string.one_month) -> {
                timeFrame = "daily"
                responseSize = 600
            }
        }

        // The result is handled inside runOnUiThread because it updates views and candleList.
        WalletApiClient.getInstance(this).getCandles(timeFrame, token, responseSize) { isSuccess, list, error ->

            runOnUiThread {

                if (isSuccess) {

                    DebugLog.log("size :" + list.size)

                    candleList.clear()

                    // The one-hour and one-day tabs chart every returned candle. The longer
                    // periods are thinned by manageCandle with an interval of 4, 7 or 30.
                    if (time == getString(R.string.one_hour)) {

                        for (index in list) {

                            candleList?.add(Pair<String, Float>(index.created_at,index.price.toFloat()))
                        }
                    } else if (time == getString(R.string.four_hour)) {

                        candleList?.addAll(manageCandle(list, 4))

                    } else if (time == getString(R.string.one_day)) {

                        for (index in list) {

                            candleList?.add(Pair<String, Float>(index.created_at,index.price.toFloat()))
                        }

                    } else if (time == getString(R.string.one_week)) {

                        candleList?.addAll(manageCandle(list, 7))

                    } else if (time == getString(R.string.one_month)) {

                        candleList?.addAll(manageCandle(list, 30))

                    }

                    DebugLog.log("candle list $candleList")
                    // The chart is shown when there are two or more distinct pairs or exactly one
                    // point. The pairs include created_at, so [("a",5),("b",5)] still counts as
                    // two distinct points and is drawn. An empty list hides the section.
                    var isPriceChanged = false

                    if (candleList.size > 1) {
                        isPriceChanged = HashSet<Pair<String,Float>>(candleList).size > 1
                    } else if (candleList.size == 1) {
                        isPriceChanged = true
                    }

                    if (!isPriceChanged) {
                        findViewById<LinearLayout>(R.id.ll_candle_detail).visibility = GONE
                    } else {
                        setLineChart(candleList)
                        findViewById<LinearLayout>(R.id.ll_candle_detail).visibility = VISIBLE
                    }

                } else {
                    // On failure the chart section keeps its previous state and only the error is
                    // shown.
                    ToastUtils.showError(context, error)
                }

            }

            }

        }

    /**
     * Wires every click, tab and scroll handler. onCreate calls this before setup, so the tab
     * selections that setup makes reach these listeners. Selecting a tab that is already selected
     * only calls onTabReselected, and that handler is empty.
     */
    private fun listeners() {

        // Gate for the trustline button. If the native balance is zero, or cannot be parsed, the
        // insufficient-funds dialog opens with false. If it is positive, spendable native must be
        // at least 0.505: "0.505" passes, while "0.5" opens the dialog with true. A negative
        // comparison result does nothing.
        findViewById<Button>(R.id.btn_trust_line).setOnClickListener {

            var balance = 0

            try {
                // Any parse or lookup exception leaves balance at 0, which is then handled exactly
                // like an empty wallet.
                balance = BigDecimal(AccountKeys.getBalance("native")).compareTo(BigDecimal.ZERO)
            } catch (e: Exception) {
            }

            DebugLog.log("balance : $balance")

            if (balance == 0) {

                InsufficientFundsDialog.getInstance().show(this, false)

            } else if (balance == 1) {

                val balance = BigDecimal(AccountKeys.getSpendableNativeBalance()).compareTo(BigDecimal("0.505"))

                DebugLog.log("balance : $balance")

                if (balance == 0 || balance == 1) {
                    // The dialog opens only after the info tab has loaded a non-empty info list.
                    // Without it the tap has no visible effect.
                    if (!tokenInfoModel?.infoModel?.info.isNullOrEmpty()) {
                        showDialogTrustLine(tokenInfoModel?.infoModel?.info)
                    }

                } else {

                    InsufficientFundsDialog.getInstance().show(this,true)

                }

            }

        }

        // The tab's text is passed as the time key, so each candle tab label must equal one of the
        // one_hour through one_month strings. Otherwise getCandle requests with an empty
        // timeframe.
        findViewById<TabLayout>(R.id.tabs_candle)?.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabReselected(tab: TabLayout.Tab?) {
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {
            }

            override fun onTabSelected(tab: TabLayout.Tab?) {
                DebugLog.log("click tab :" + tab?.position)
                getCandle(tab?.text.toString(), token ?: "")
            }

        })

        // Tab 0 reloads reserve rows and tab 1 reloads info rows after 300 ms; both write into
        // tokenItemList. Tab 2 switches to the effect list after 270 ms and adds the placeholder
        // when nothing has loaded. The delayed runnables run even if another tab has been chosen
        // by then.
        findViewById<TabLayout>(R.id.tabs).addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabReselected(tab: TabLayout.Tab?) {
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {
            }

            override fun onTabSelected(tab: TabLayout.Tab?) {
                when (tab?.position) {
                    0 -> {
                        findViewById<RecyclerView>(R.id.rv_list).visibility = VISIBLE
                        findViewById<RecyclerView>(R.id.rv_list_effect).visibility = GONE
                        // Clearing before the request means rows are not duplicated when the user
                        // switches tabs back and forth.
                        tokenItemList.clear()
                        if(token != null) {
                            getReserveDetails(token!!)
                        }
                    }
                    1 -> {
                        findViewById<RecyclerView>(R.id.rv_list).visibility = VISIBLE
                        findViewById<RecyclerView>(R.id.rv_list_effect).visibility = GONE
                        tokenItemList.clear()
                        val handler = Handler()
                        handler.postDelayed({
                            if(token != null) {
                                getTokensInfoRequest(token!!)
                            }
                        }, 300)
                    }
                    2 -> {
                        val handler = Handler()
                        handler.postDelayed({
                            findViewById<RecyclerView>(R.id.rv_list).visibility = GONE
                            findViewById<RecyclerView>(R.id.rv_list_effect).visibility = VISIBLE
                            // Inserts the placeholder at position 0 and reports it with
                            // notifyItemInserted(0). This happens only when effectList is empty,
                            // so loaded effects are never replaced here.
                            if (effectList.isEmpty()) {
                                effectList.add(TokenDetailsBaseModel(4))
                                adapterEffect?.notifyItemInserted(0)
                            }

                        }, 270)
                    }
                }
            }

        })

        // Opens the address manager for a send, using a slide-up entry animation.
        findViewById<LinearLayout>(R.id.ll_send_liquid).setOnClickListener {

            startActivity(AddressManagerActivity.newNormalIntent(this))
            overridePendingTransition(
                R.anim.slide_in_up,
                R.anim.stay
            )
        }

        findViewById<LinearLayout>(R.id.ll_receive).setOnClickListener {

            startActivity(ReceiveActivity.createIntent(this, true))
            overridePendingTransition(
                R.anim.slide_in_up,
                R.anim.stay
            )
        }

        // Receive for this specific token. The last argument is true when the code contains "CF".
        findViewById<LinearLayout>(R.id.ll_receive_tokens).setOnClickListener {

            if(token != null) {

                startActivity(
                    ReceiveActivity.createIntentWithCode(
                        this,
                        false,
                        token!!,
                        token!!.contains("CF")
                    )
                )
                overridePendingTransition(
                    R.anim.slide_in_up,
                    R.anim.stay
                )
            }
        }

        // The native code "PMN" opens RefundActivity with the native balance and an empty last
        // argument. Any other code opens RefundExceptPMNActivity with the token's own balance and
        // its registry issuer. Missing images and issuers become "". A click runs on the UI
        // thread, so runOnUiThread executes the block immediately.
        findViewById<LinearLayout>(R.id.ll_refund).setOnClickListener {

            runOnUiThread {
                if(token != null) {
                    if (token == "PMN") {
                        val image = AssetRegistry.getInstance().getImage(token) ?: ""
                        startActivity(
                            RefundActivity.createIntent(
                                this,
                                token!!,
                                image,
                                AccountKeys.getBalance("native"),
                                ""
                            )
                        )
                        overridePendingTransition(
                            R.anim.slide_in_up,
                            R.anim.stay
                        )
                    } else {
                        val image = AssetRegistry.getInstance().getImage(token) ?: ""
                        val amount = AccountKeys.getBalance(token!!)
                        val issuer = AssetRegistry.getInstance().getIssuer(token) ?: ""
                        startActivity(
                            RefundExceptPMNActivity.createIntent(
                                this,
                                token!!,
                                image,
                                amount,
                                issuer
                            )
                        )
                        overridePendingTransition(
                            R.anim.slide_in_up,
                            R.anim.stay
                        )

                    }

                }
            }


        }

        // Calls onBackPressed, then also calls finish on this activity.
        findViewById<ImageView>(R.id.iv_back).setOnClickListener {

            onBackPressed()
            this@TokenDetailsActivity.finish()

        }

        // diff is the distance between the last child's bottom and the visible bottom. For
        // example, a child bottom of 2400, height 800 and scrollY 1600 give diff 0, which triggers
        // the next page. The request is made only with a cursor and a token, no request in flight,
        // and isEnded false.
        findViewById<NestedScrollView>(R.id.sv).viewTreeObserver.addOnScrollChangedListener {

            val view = findViewById<NestedScrollView>(R.id.sv).getChildAt(findViewById<NestedScrollView>(R.id.sv).childCount - 1)
            val diff: Int = view.bottom - (findViewById<NestedScrollView>(R.id.sv).height + findViewById<NestedScrollView>(R.id.sv).scrollY)

            // reached the bottom of the list: load the next page of effects
            if (diff == 0) {
                val tempNextPage = nextPage
                val tempToken = token
                if (tempNextPage != null && tempToken != null) {
                    DebugLog.log("next page")
                    if ((pageOnLoading == null || pageOnLoading!!.isEmpty())&&!isEnded) {
                        // Marks this cursor as in flight before launching. getEffectsRequest
                        // resets pageOnLoading to null when its response arrives.
                        pageOnLoading = tempNextPage
                        // The coroutine runs on Main and getEffectsRequest is not suspending, so
                        // this only defers the call to the main dispatcher.
                        CoroutineScope(Dispatchers.Main).launch {
                            getEffectsRequest(tempToken, tempNextPage)
                        }
                    }
                }
            }
        }
    }


    /**
     * Builds the trustline dialog: the info rows, the token name and IRR price, image or initial,
     * and a description with two clickable links. It keeps the shown dialog in the field for the
     * close and manage buttons.
     */
    private fun showDialogTrustLine(info: List<InvoiceItem>?) {

        val dialog: AlertDialog

        val dialogBuilder = AlertDialog.Builder(context!!)
        val inflater = context!!.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val dialogView: View = inflater.inflate(R.layout.trustline_dialog, null)
        dialogBuilder.setView(dialogView)
        dialogBuilder.create()
         dialog = dialogBuilder.show()
        this.dialog = dialog
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        val adapter = TokenInfoAdapter(
            context,
            info
        )
        dialogView.findViewById<ListView>(R.id.list_info).adapter = adapter
        dialogView.findViewById<ListView>(R.id.list_info).divider = null
        dialogView.findViewById<ListView>(R.id.list_info).dividerHeight = 0

        dialogView.findViewById<TextView>(R.id.token_name).text = token

        dialogView.findViewById<TextView>(R.id.token_name_second).text = tokenObject?.name ?: ""

        dialogView.findViewById<TextView>(R.id.token_price).text = resources.getString(R.string.IRR) + "  " + AppUtils.formatNumber(tokenObject?.irr ?: "")

        // Codes containing "CF" link to one project page and all others to a token page. The link
        // stays "" when the token is null.
        var linkString1 = ""

        if (token != null) {
            linkString1 = if (token!!.contains("CF")) {
                "https://cf.wallet.example/landing/project/$token"
            } else {
                "https://www.wallet.example/tokens/$token"
            }
        }


        // The span ranges below are fixed character offsets into add_tra_dis. They must be kept in
        // step with each language's text, because a range past the end of the string makes setSpan
        // throw IndexOutOfBoundsException.
        val spannableString1 =  SpannableString(
            getString(R.string.add_tra_dis))


        val clickableSpan1 = WhitePaperSpan(linkString1,this)
        val clickableSpan2 = object : ClickableSpan() {
            override fun onClick(p0: View) {
                val intent = WebViewActivity.createIntent(context!!,getString(R.string.whitePaper),"https://www.wallet.example/wp/")
                startActivity(intent)
            }
        }

        // link positions differ between the Persian and English text
        if (SettingsHelper.getInstance().isFa()) {
            spannableString1.setSpan(clickableSpan1, 85, 104, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            spannableString1.setSpan(ForegroundColorSpan(Color.BLUE), 85, 104, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            spannableString1.setSpan(clickableSpan2, 107, 139, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            spannableString1.setSpan(ForegroundColorSpan(Color.BLUE), 107, 139, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        } else {
            spannableString1.setSpan(clickableSpan1, 132, 142, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            spannableString1.setSpan(ForegroundColorSpan(Color.BLUE), 132, 142, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            spannableString1.setSpan(clickableSpan2, 173, 183, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            spannableString1.setSpan(ForegroundColorSpan(Color.BLUE), 173, 183, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

        }


        dialogView.findViewById<TextView>(R.id.txt_des).text = spannableString1
        // LinkMovementMethod is what makes the ClickableSpans respond to taps inside the TextView.
        dialogView.findViewById<TextView>(R.id.txt_des).movementMethod = LinkMovementMethod.getInstance()

        // When there is no image URL, the first character of the token code is shown in place of
        // the logo.
        if (tokenObject?.image.isNullOrEmpty()) {
            dialogView.findViewById<TextView>(R.id.txt_des_2).visibility = VISIBLE
            dialogView.findViewById<ImageView>(R.id.token_image).visibility = GONE
            dialogView.findViewById<TextView>(R.id.txt_des_2).text = token?.get(0).toString()
        } else {
            dialogView.findViewById<TextView>(R.id.txt_des_2).visibility = GONE
            dialogView.findViewById<ImageView>(R.id.token_image).visibility = VISIBLE
            Glide.with(this).load(tokenObject?.image).into(dialogView.findViewById<ImageView>(R.id.token_image))
        }


        dialogView.findViewById<Button>(R.id.btn_close).setOnClickListener {

            showDialogTrustLine_close()

        }

        // Manage opens the wallet verification screen. Its result continues the trustline flow in
        // onActivityResult.
        dialogView.findViewById<Button>(R.id.btn_manage_wallet).setOnClickListener {

            showDialogTrustLine_manage()

        }

    }


    private fun showDialogTrustLine_close() {
        dialog?.dismiss()
    }

    /**
     * Dismisses the dialog and starts WalletManagerActivity for a result under
     * VERIFY_REQUEST_CODE.
     */
    private fun showDialogTrustLine_manage() {
        if (context != null) {
            dialog?.dismiss()
            startActivityForResult(WalletManagerActivity.createIntent(context!!),
                VERIFY_REQUEST_CODE)
        }
    }

    /**
     * Called for a tapped effect row. The codes are stored for the manage-offer rows, progress is
     * shown, and the presenter loads the operation at link. It answers through onSuccess,
     * onFailure or onError.
     */
    override fun click(link: String,buyCode: String,sellCode: String) {

        this.buyCode = buyCode
        this.sellCode = sellCode
        findViewById<ProgressBar>(R.id.progress_bar_effect).visibility = View.VISIBLE
        presenterImpl.fetchOperations(link)

    }

    /**
     * Skips the first size % interval entries, then keeps every (interval + 1)-th entry, because
     * counter runs 0..interval between kept points. Tracing 80 candles with interval 4 keeps
     * indices 0, 5, ..., 75, which is 16 points. 140 candles with interval 7 keep 18 points, and
     * 600 with interval 30 keep 20.
     */
    private fun manageCandle(list: List<Candle>, interval: Int): ArrayList<Pair<String, Float>> {
        val candleList = ArrayList<Pair<String, Float>>()
        var counter = interval
        for (i in list.size % interval until list.size) {
            if (counter == interval) {
                candleList.add(Pair<String, Float>(list[i].created_at,list[i].price.toFloat()))
                counter = 0
            } else {
                counter++
            }
        }
        return candleList
    }

    /**
     * Request code shared by startActivityForResult and onActivityResult.
     */
    private var VERIFY_REQUEST_CODE = 100

    /**
     * After verification returns RESULT_OK, it picks the seed for the active network: the
     * decrypted live seed or the test seed. It then collects the asset and issuer, the limit, the
     * fee and the fee destination, and starts changeTrust. Any other result ends the flow with no
     * message.
     */
    override fun onActivityResult(
        requestCode: Int,
        resultCode: Int,
        data: Intent?
    ) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == VERIFY_REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                if (context != null) {
                    val secretChars = if (AppUtils.isLiveNetwork()) {
                        AccountKeys.getDecryptedSeed(context!!)
                    } else {
                        AccountKeys.getTestSecretSeed(context!!)
                    }
                        if (token != null) {
                            val asset = Asset.createNonNativeAsset(token, AssetRegistry.getInstance().getIssuer(token))
                            // A missing limit becomes "", which submitChangeTrust replaces with
                            // its default.
                            val assetLimit = AssetRegistry.getInstance().getAssetLimit(token) ?: ""
                            val fee = AssetRegistry.getInstance().getFee(token)
                            // fee_destination comes from the info model loaded by tab 1. If that
                            // tab never loaded successfully, it is null and no fee payment is
                            // added.
                            val trustInfoData = tokenInfoModel?.infoModel
                            val data = trustInfoData?.data
                            val feeDestination = data?.fee_destination

                            changeTrust(asset, assetLimit, fee, feeDestination, secretChars)
                        }
                }
            }
        }
    }

    /**
     * listeners must be registered before setup, because setup's tab selections are what start the
     * candle, effect and info loads.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_token_details)
        listeners()
        setup()
    }

    /**
     * Fills the screen for the token stored in the companion. It requests the description, sets
     * the session's current asset, selects the candle tab, and fills the header and button states.
     * It then shows either the main panel or the cannot-get-asset panel, creates both adapters,
     * and selects the effects tab or the info tab. It runs again after a successful trustline.
     */
    private fun setup() {

        if (context != null) {
            StatusBarHelper.setupStatusBar(this)
        }

        if (token != null) {

            val issuer = AssetRegistry.getInstance().getIssuer(token) ?: ""

            getTokenDescriptionRequest(token!!,issuer)

            // The native code maps to the session asset code "native" with a fixed display name
            // and an empty issuer. Any other code is stored with its registry issuer.
            if (token == "PMN") {

                WalletApplication.getUserSession().currAssetCode = "native"
                WalletApplication.getUserSession().currAssetName = "Paymon"
                WalletApplication.getUserSession().currAssetIssuer = ""

            } else {
                WalletApplication.getUserSession().currAssetCode = token
                WalletApplication.getUserSession().currAssetIssuer = AssetRegistry.getInstance().getIssuer(token) ?: ""
            }
            // Everything up to the adapters sits in this try. A missing candle TabLayout or tab
            // makes the !! after select() throw, and the exception is logged while the rest of the
            // header is skipped.
            try {


                // The candle tab chosen at start is index 4 in Persian and 2 otherwise.
                if (memory.isFa()) {
                    findViewById<TabLayout>(R.id.tabs_candle)?.getTabAt(4)?.select()!!
                } else {
                    findViewById<TabLayout>(R.id.tabs_candle)?.getTabAt(2)?.select()!!
                }


                val hasAsset = AssetRegistry.getInstance().hasAsset(token)


                tokenObject = AssetRegistry.getInstance().supportedAssets[token]

                findViewById<TextView>(R.id.txt_token_price).text = AppUtils.formatNumber(tokenObject?.irr ?: "0")

                // With no registry entry, the name falls back to the code wrapped as " (CODE)".
                findViewById<TextView>(R.id.txt_token_name).text = tokenObject?.name ?: " (" + token.toString() + ")"

                Glide.with(this).load(tokenObject?.image).into(findViewById<RoundedImageView>(R.id.logo_token))


                // Each action needs an account id, the asset's display flag (false when
                // tokenObject is null) and the asset being held. Deposit and receive need only the
                // account id and the held asset.
                findViewById<LinearLayout>(R.id.ll_buy).isEnabled =
                    !AppUtils.getAccountId().isNullOrEmpty() && tokenObject?.display_sale ?: false && hasAsset

                findViewById<LinearLayout>(R.id.ll_receive_tokens).isEnabled =
                    !AppUtils.getAccountId().isNullOrEmpty() && tokenObject?.display_sale ?: false && hasAsset

                findViewById<LinearLayout>(R.id.ll_refund_token).isEnabled =
                    !AppUtils.getAccountId().isNullOrEmpty() && tokenObject?.display_refund ?: false && hasAsset

                findViewById<LinearLayout>(R.id.ll_refund).isEnabled =
                    !AppUtils.getAccountId().isNullOrEmpty() && tokenObject?.display_refund ?: false && hasAsset

                findViewById<LinearLayout>(R.id.ll_send).isEnabled =
                    !AppUtils.getAccountId().isNullOrEmpty() && tokenObject?.display_send ?: false && hasAsset

                findViewById<LinearLayout>(R.id.ll_send_liquid).isEnabled =
                    !AppUtils.getAccountId().isNullOrEmpty() && tokenObject?.display_send ?: false && hasAsset

                findViewById<LinearLayout>(R.id.ll_deposit).isEnabled =
                    !AppUtils.getAccountId().isNullOrEmpty() && hasAsset

                findViewById<LinearLayout>(R.id.ll_receive).isEnabled =
                    !AppUtils.getAccountId().isNullOrEmpty() && hasAsset

                // A null tokenObject or null divergence compares as 0 and shows a white "0". For
                // example, 1.25 shows as green "+1.25" and -0.8 as red "-0.8".
                val divergenceCompare = tokenObject?.divergence_24h?.compareTo(0.0) ?: 0

                when {
                    divergenceCompare > 0 -> {
                        findViewById<TextView>(R.id.txt_percentage).setTextColor(resources.getColor(R.color.green_percentage))
                        findViewById<TextView>(R.id.txt_percentage).text = "+" + tokenObject?.divergence_24h
                    }
                    divergenceCompare == 0 -> {
                        findViewById<TextView>(R.id.txt_percentage).setTextColor(resources.getColor(R.color.white))
                        findViewById<TextView>(R.id.txt_percentage).text = "0"
                    }
                    divergenceCompare < 0 -> {
                        findViewById<TextView>(R.id.txt_percentage).setTextColor(resources.getColor(R.color.red))
                        findViewById<TextView>(R.id.txt_percentage).text = tokenObject?.divergence_24h.toString()
                    }
                }

                // The main panel and the balances are shown for the native code or a held asset.
                // Otherwise the cannot-get-asset panel is shown. The trustline button is enabled
                // whenever an account id exists.
                if (!AppUtils.getAccountId().isNullOrEmpty()) {
                    if (token == "PMN" || hasAsset) {
                        findViewById<LinearLayout>(R.id.ll_main).visibility = VISIBLE
                        findViewById<LinearLayout>(R.id.ll_cannot_get_asset).visibility = GONE
                        showBalances(token!!, tokenObject?.irr ?: "0")
                    } else {
                        findViewById<LinearLayout>(R.id.ll_main).visibility = GONE
                        findViewById<LinearLayout>(R.id.ll_cannot_get_asset).visibility = VISIBLE
                    }

                    findViewById<Button>(R.id.btn_trust_line).isEnabled = true
                } else {
                    findViewById<Button>(R.id.btn_trust_line).isEnabled = false
                }

            } catch (e: Exception) {
                DebugLog.log(e.message)
            }


            // New adapters are created on every setup run but wrap the same lists, so earlier rows
            // stay in those lists.
            adapter = TokenDetailsAdapter(this, token!!, tokenItemList, this, null)

            adapterEffect = TokenDetailsAdapter(this, token!!, effectList, this, {})

            findViewById<RecyclerView>(R.id.rv_list).layoutManager = LinearLayoutManager(this)

            findViewById<RecyclerView>(R.id.rv_list_effect).layoutManager = LinearLayoutManager(this)

            findViewById<RecyclerView>(R.id.rv_list).adapter = adapter

            findViewById<RecyclerView>(R.id.rv_list_effect).adapter = adapterEffect

            // A held asset with an account loads the first effects page with an empty cursor and
            // selects the effects tab. Otherwise the info tab is selected, which starts
            // getTokensInfoRequest.
            if (AssetRegistry.getInstance().hasAsset(token) && !AppUtils.getAccountId().isNullOrEmpty()) {
                findViewById<ProgressBar>(R.id.progress_bar_effect).visibility = View.VISIBLE
                getEffectsRequest(token!!, "")
                findViewById<TabLayout>(R.id.tabs).getTabAt(2)?.select()

            } else {
                findViewById<TabLayout>(R.id.tabs).getTabAt(1)?.select()

            }

        }
    }


    /**
     * Animates the points into the line chart, then labels the highest and lowest prices. Two
     * spacer views are sized by weight so each label sits roughly above its point on a 0–1000
     * scale.
     */
    private fun setLineChart(list: ArrayList<Pair<String, Float>>) {
        findViewById<LineChartView>(R.id.linechart).gradientFillColors = (
            intArrayOf(
                resources.getColor(R.color.white),
                Color.TRANSPARENT
            )
        )
        findViewById<LineChartView>(R.id.linechart).animation.duration = 1000
        findViewById<LineChartView>(R.id.linechart).onDataPointTouchListener =
            { _, _, _ -> }
        findViewById<LineChartView>(R.id.linechart).animate(list)

        val size = list.size
        var xAxisIndex = 0
        var xAxisIndex2 = 0
        var maxYAxis = 0F
        var minYAxis = Float.MAX_VALUE

        // Uses strict comparisons, so on ties the first occurrence of the max and min sets the
        // index.
        for ((index, i: Pair<String, Float>) in list.withIndex()) {
            if (i.second > maxYAxis) {
                maxYAxis = i.second
                xAxisIndex = index
            }
            if (i.second < minYAxis) {
                minYAxis = i.second
                xAxisIndex2 = index
            }
        }
        // toLong() drops the fraction, so a top price of 12.9 shows as 12.
        findViewById<TextView>(R.id.txt_y_axis).text = AppUtils.formatNumber(maxYAxis.toLong().toString() ) + " " + getString(R.string.IRR)
        findViewById<TextView>(R.id.txt_y_axis_min).text = AppUtils.formatNumber(minYAxis.toLong().toString()) + " " + getString(R.string.IRR)


        // Label weight grows with text length: a 13-character label gets 13 * 200 / 13 = 200.
        val yAxisSize = findViewById<TextView>(R.id.txt_y_axis).length().times(200).div(13F)
        val yAxisSMinize = findViewById<TextView>(R.id.txt_y_axis_min).length().times(200).div(13F)

        findViewById<TextView>(R.id.txt_y_axis).layoutParams = LinearLayout.LayoutParams(
            0,
            LinearLayout.LayoutParams.MATCH_PARENT,
            yAxisSize
        )

        findViewById<TextView>(R.id.txt_y_axis_min).layoutParams = LinearLayout.LayoutParams(
            0,
            LinearLayout.LayoutParams.MATCH_PARENT,
            yAxisSMinize
        )

        // Horizontal weight step between points. For example, 11 points give 1000 / 10 = 100 per
        // index, and a single point gives 0.
        val minParticipant = if (size > 1) 1000 / (size - 1F) else 0F

        // Centres the label on its point, then keeps its right edge inside 1000. A max at index 10
        // with step 100 and width 200 gives 1000 - 100 = 900, which is clamped to 800.
        var firstWeight = (xAxisIndex * minParticipant) - (yAxisSize / 2)
        if (firstWeight > 1000 - yAxisSize) {
            firstWeight = 1000F - yAxisSize
        }

        // Positions the min label the same way, using its own width.
        var firstWeight2 = (xAxisIndex2 * minParticipant) - (yAxisSMinize / 2)
        if (firstWeight2 > 1000 - yAxisSMinize) {
            firstWeight2 = 1000F - yAxisSMinize
        }

        val latParams = LinearLayout.LayoutParams(
            0,
            LinearLayout.LayoutParams.MATCH_PARENT,
            firstWeight
        )

        val latParams2 = LinearLayout.LayoutParams(
            0,
            LinearLayout.LayoutParams.MATCH_PARENT,
            firstWeight2
        )

        findViewById<View>(R.id.view_hide_max_price).layoutParams = latParams

        findViewById<View>(R.id.view_hide_min_price).layoutParams = latParams2
    }

    /**
     * Loads trustline info for the token. A response with info becomes tokenInfoModel, which
     * enables the trustline dialog, and is added to tokenItemList. A response without info adds
     * the type-4 placeholder and shows a server error. Only the failure branch posts to the UI
     * thread explicitly.
     */
    private fun getTokensInfoRequest(token: String) {

        WalletApiClient.getInstance(this).getTrustlineInfo(object : TokenInfoCallback {
            override fun onResult(
                isSuccess: Boolean,
                response: TokenInfoData?,
                error: String?
            ) {
                if (isSuccess) {
                    if (response?.info != null) {
                        // Rebuilds TokenInfoData from the response's data and info. The same model
                        // is then both stored in the field and shown as a row.
                        tokenInfoModel = TokenInformationModel(TokenInfoData(response.data,response.info))
                        tokenItemList.add(tokenInfoModel!!)
                    } else {
                        ToastUtils.showError(
                            context,
                            resources.getString(R.string.server_error)

                        )
                        tokenItemList.add(
                            TokenDetailsBaseModel(
                                4
                            )
                        )
                    }

                    adapter?.notifyDataSetChanged()
                } else {
                    runOnUiThread {
                        // Falls back to the generic server error text when the callback gives no
                        // message.
                        val str = error
                            ?: resources.getString(R.string.server_error)
                        ToastUtils.showError(this@TokenDetailsActivity, str)
                        adapter?.notifyDataSetChanged()
                    }
                }
            }
        },token)
    }

    /**
     * Adds one reserve row for the current account, and nothing when no account id exists. Called
     * from the tab listener on the UI thread, the runOnUiThread block runs immediately, so the
     * notify below sees the added row.
     */
    private fun getReserveDetails(token: String) {
        runOnUiThread {
            if (!AppUtils.getAccountId().isNullOrEmpty()) {
                if (token == "PMN") {
                    var model:TokenReservePMNModel
                    if (WalletApplication.getUserSession().minimumBalance != null) {
                        // Arguments in order: a base count of 2 with amount 2 * 0.5 = 1.0,
                        // trustline count and amount, offer count and amount, signer amount, and
                        // signer count minus 1, so a single-signer account shows 0. Then come
                        // ReserveConfig's count and computed amount, formatted native selling
                        // liabilities, and a total of totalAmountNew plus those liabilities.
                        model = TokenReservePMNModel(
                            "2",
                            (Integer.parseInt("2") * 0.5).toString(),
                            WalletApplication.getUserSession().minimumBalance.trustlines.count.toString(),
                            WalletApplication.getUserSession().minimumBalance.trustlines.amount.toString(),
                            WalletApplication.getUserSession().minimumBalance.offers.count.toString(),
                            WalletApplication.getUserSession().minimumBalance.offers.amount.toString(),
                            WalletApplication.getUserSession().minimumBalance.signers.amount.toString(),
                            WalletApplication.getUserSession().minimumBalance.signers.count!!.minus(1).toString(),
                            ReserveConfig.getInstance().baseCount.toString(),
                            ReserveConfig.getInstance().calculateAmount().toString(),
                            AppUtils.formatValue(AccountKeys.getSellingLiabilities("native")),
                            (WalletApplication.getUserSession().minimumBalance.totalAmountNew.plus(AccountKeys.getSellingLiabilities("native").toDouble()).toString())
                        )
                    } else {
                        // With no MinimumBalance in the session, every figure is "0" or "0.00"
                        // apart from the ReserveConfig base count and base amount.
                        model = TokenReservePMNModel("0","0","0","0","0","0","0","0",
                            ReserveConfig.getInstance().baseCount.toString(),
                            ReserveConfig.getInstance().baseAmount.toString(),"0.00","0.00")
                    }
                    tokenItemList.add(model)
                }
                else {
                    // Non-native tokens show only selling liabilities, and the same formatted
                    // value is passed for both fields.
                    val model = TokenReserveModel(AppUtils.formatValue(AccountKeys.getSellingLiabilities(token)),AppUtils.formatValue(AccountKeys.getSellingLiabilities(token)))
                    tokenItemList.add(model)}
            }

        }
        adapter?.notifyDataSetChanged()
    }

    /**
     * Fills the total, available, locked and IRR-value texts. The native code uses AmountFormatter
     * over native amounts; other tokens use raw AccountKeys strings. Locked is total minus
     * spendable in BigDecimal: 10.5 - 8 gives 2.5.
     */
    private fun showBalances(token: String, price: String) {
        val balanceSpend: String
        val balance: String
        if (token == "PMN") {
            balanceSpend = AmountFormatter.formatAmount(AccountKeys.getSpendableNativeBalance())
            balance = AmountFormatter.formatAmount(AccountKeys.getBalance("native"))
        } else {
            balanceSpend = AccountKeys.getSpendableBalance(token)
            balance = AccountKeys.getBalance(token)
        }

        findViewById<TextView>(R.id.txt_total_balance).text = AppUtils.formatDouble(balance.toDouble())
        findViewById<TextView>(R.id.txt_available_balance).text = AppUtils.formatDouble(balanceSpend.toDouble())


        val liability = BigDecimal(balance).subtract(BigDecimal(balanceSpend)).toPlainString()


        findViewById<TextView>(R.id.txt_locked_balance).text =
            AppUtils.formatDouble(liability.toDouble())

        // The IRR value is the balance times the price, truncated to an integer: 10.5 * 1200.7 =
        // 12607.35 shows as 12607.
        findViewById<TextView>(R.id.txt_total_balance_IRR).text =
            AppUtils.formatNumber(
                BigDecimal(balance).multiply(BigDecimal(price)).toBigInteger().toString()
            ) + " " + getString(R.string.IRR)

        DebugLog.log(AppUtils.formatDouble(15836.12))
    }

    /**
     * Requests one page of 15 effects after nexPageId, where "" means the first page. With no
     * account id, the list becomes just the placeholder and no request is made.
     */
    private fun getEffectsRequest(token: String?, nexPageId: String?) {
        val isPmn = token == "PMN"
        val accountId = AppUtils.getAccountId()
        if(accountId.isNullOrEmpty()) {
            effectList.clear()
            effectList.add(TokenDetailsBaseModel(4))
            adapterEffect?.notifyDataSetChanged()
        }
        else
            WalletApiClient.getInstance(this).getEffects(AppUtils.getAccountId(),
                assetType,
                token,
                AssetRegistry.getInstance().getIssuer(token),
                { isSuccess, listing, next_page, error, code ->

            runOnUiThread {

                if (isSuccess) {

                    findViewById<ProgressBar>(R.id.progress_bar_effect).visibility = GONE
                    // The next cursor is stored on every success. A short page sets isEnded: 15
                    // items keep paging, while 7 stop it.
                    nextPage = next_page
                    isEnded = if (listing.size < 15) true else false

                    // An empty first page produces the placeholder. Otherwise a lone placeholder
                    // is removed and the new items are appended after the existing ones.
                    if (effectList.isEmpty() && listing.isEmpty()) {
                        effectList.clear()
                        effectList.add(TokenDetailsBaseModel(4))
                    } else {
                        if (effectList.size == 1 && effectList[0].type_ == 4)
                            effectList.clear()
                        effectList.addAll(listing)

                    }

                    adapterEffect?.notifyDataSetChanged()
                } else {
                    findViewById<ProgressBar>(R.id.progress_bar_effect).visibility = GONE

                    // 404 is treated as having no data, so it is not shown as an error. Any other
                    // failure shows a toast.
                    if (code != 404) {
                        ToastUtils.showError(
                            this,
                            error ?: resources.getString(R.string.server_error)
                        )
                    }

                    adapter?.notifyDataSetChanged()
                }
            }
            // Runs on the callback thread for both success and failure, outside runOnUiThread, so
            // a failed page can be requested again by scrolling.
            pageOnLoading = null
            }, isPmn, "15", nexPageId)
    }

    /**
     * On success the description is stored and pushed to whatever adapter exists at that moment.
     * Failures are silently ignored.
     */
    private fun getTokenDescriptionRequest(token: String, issuer: String) {
        WalletApiClient.getInstance(this).getAssetDescription(token,issuer) { isSuccess, description, error ->
            if (isSuccess) {
                this.description = description
                adapter?.updateDescription(description)
                DebugLog.log("desc : $description")
            }
        }
    }

    /**
     * An error from operation details hides the effect progress and shows the generic server
     * error, whatever the code and body were.
     */
    override fun onError(errorCode: Int, errorBody: String) {
        runOnUiThread {
            findViewById<ProgressBar>(R.id.progress_bar_effect).visibility = GONE
            ToastUtils.showError(context, getString(R.string.server_error))

        }

    }

    override fun onPause() {
        super.onPause()
        isActivityRunning = false
    }

    override fun onResume() {
        super.onResume()
        isActivityRunning = true
        // The presenter's view is set again on each resume.
        presenterImpl.setView(this)
    }

    override fun onFailure(failureMessage: String?) {
        runOnUiThread {
            findViewById<ProgressBar>(R.id.progress_bar_effect).visibility = GONE
            ToastUtils.showError(context, getString(R.string.server_error))
        }

    }

    /**
     * The details dialog opens only while the activity is between onResume and onPause. A result
     * arriving outside that window leaves the effect progress bar visible.
     */
    override fun onSuccess(operationBaseObjResponse: OperationBaseObjResponse) {
        if(isActivityRunning) {
            runOnUiThread {
                findViewById<ProgressBar>(R.id.progress_bar_effect).visibility = GONE

                showDialogDetailsEffect(operationBaseObjResponse)

            }
        }

    }

    /**
     * Builds a key/value row list for the operation, chosen by its type string. Each branch casts
     * to the matching sub-model, so a type paired with a different class throws
     * ClassCastException. Unknown types show an empty list and an empty share text. The row list
     * is shown through InvoiceListAdapter.
     */
    private fun showDialogDetailsEffect(effect:OperationBaseObjResponse){

        val dialogBuilder = AlertDialog.Builder(this)
        val inflater =
            getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        var dialog: Dialog? = null
        val dialogView: View = inflater.inflate(R.layout.dialog_details, null)
        dialogBuilder.setView(dialogView)
        dialogBuilder.create()
        dialog = dialogBuilder.show()
        val window = dialog.window
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // Set inside the when branches to the transaction page built from the hash. It is later
        // sent as the share text.
        var link = ""


        dialogView.findViewById<ImageView>(R.id.iv_close).setOnClickListener {
            dialog?.dismiss()
        }

        dialogView.findViewById<ImageView>(R.id.iv_share).visibility = VISIBLE

        // The lambda captures the var link, so it reads the value assigned further down in the
        // when block at the moment the share is tapped.
        dialogView.findViewById<LinearLayout>(R.id.ll_share)?.setOnClickListener {
            showDialogDetailsEffect_share(dialogView, link)
        }

        val list = ArrayList<InvoiceItem>()

        when (effect.type) {
            "path_payment_strict_receive", "path_payment" -> {

                val r = effect as PathPaymentReceiveOperationSubModel
                link  = "https://horizon.wallet.example/transactions/" + r.transaction_hash

                // In Persian the type row uses a fixed localized label. Otherwise it shows the raw
                // operation type string.
                if (memory.isFa()) {
                    list.add(
                        InvoiceItem(
                            getString(R.string.efect_type),
                            "دریافت مقدار مشخص"
                        )
                    )
                } else {
                    list.add(InvoiceItem(getString(R.string.efect_type), r.type))
                }


                // Asset types starting with "native" are suffixed with " PMN", and others with
                // their asset code. The same rule applies to every amount row below.
                if (r.sourceAssetType?.startsWith("native") == true) {
                    list.add(InvoiceItem(getString(R.string.max_sending_asset_code_and_value), r.maxSendingAssetAmount + " PMN"))
                } else {
                    list.add(
                        InvoiceItem(
                            getString(R.string.max_sending_asset_code_and_value),
                            r.maxSendingAssetAmount + " " + r.sourceAssetCode
                        )
                    )
                }

                if (r.sourceAssetType?.startsWith("native") == true) {
                    list.add(InvoiceItem(getString(R.string.sended_asset_code_and_value), r.sourceAmount + " PMN"))
                } else {
                    list.add(
                        InvoiceItem(
                            getString(R.string.sended_asset_code_and_value),
                            r.sourceAmount + " " + r.sourceAssetCode
                        )
                    )
                }

                if (r.receivingAssetType?.startsWith("native") == true) {
                    list.add(InvoiceItem(
                        getString(R.string.received_dest_amount),
                        r.receivingAmount + " PMN"
                    ))
                }else {
                    list.add(
                        InvoiceItem(
                            getString(R.string.received_dest_amount),
                            r.receivingAmount + " " + r.receivingAssetCode
                        )
                    )
                }

                // Converts the charged fee through peanutsToPmn before appending " PMN".
                val fee = peanutsToPmn(r.fee_charged).toString() + " PMN"

                list.add(InvoiceItem(getString(R.string.fee_sender),fee))

                // The date language flag comes from a fresh SharedPreferencesHandler(null), not
                // from memory.
                val date = AppUtils.formatDate(r.created_at, SharedPreferencesHandler(null).isFa)

                list.add(InvoiceItem(getString(R.string.efect_created_at),date))

                list.add(InvoiceItem(getString(R.string.efect_from),r.from))

                list.add(InvoiceItem(getString(R.string.efect_to),r.to))

                list.add(InvoiceItem(getString(R.string.efect_transaction_hash),r.transaction_hash))

            }
            "path_payment_strict_send" -> {

                val r = effect as PathPaymentSendOperationSubModel

                link  = "https://horizon.wallet.example/transactions/" + r.transaction_hash

                if (memory.isFa()) {
                    list.add(
                        InvoiceItem(
                            getString(R.string.efect_type),
                            "ارسال مقدار مشخص"
                        )
                    )
                } else {
                    list.add(InvoiceItem(getString(R.string.efect_type), r.type))
                }

                if (r.sourceAssetType?.startsWith("native") == true) {
                    list.add(InvoiceItem(getString(R.string.sending_asset_code_and_value), r.sourceAssetAmount + " PMN"))
                } else {
                    list.add(
                        InvoiceItem(
                            getString(R.string.sending_asset_code_and_value),
                            r.sourceAssetAmount + " " + r.sourceAssetCode
                        )
                    )
                }

                // In this branch the two receiving rows are labelled by assetType, not
                // receivingAssetType.
                if (r.assetType?.startsWith("native") == true) {
                    list.add(InvoiceItem(getString(R.string.destination_min), r.min_receiving + " PMN"))
                } else {
                    list.add(
                        InvoiceItem(
                            getString(R.string.destination_min),
                            r.min_receiving + " " + r.receivingAssetCode
                        )
                    )
                }

                if (r.assetType?.startsWith("native") == true) {
                    list.add(InvoiceItem(getString(R.string.dest_amount_received), r.received_amount + " PMN"))
                } else {
                    list.add(
                        InvoiceItem(
                            getString(R.string.dest_amount_received),
                            r.received_amount + " " + r.receivingAssetCode
                        )
                    )
                }

                list.add(InvoiceItem(getString(R.string.fee_sender),peanutsToPmn(r.fee_charged).toString() + " PMN"))

                val date = AppUtils.formatDate(r.created_at, SharedPreferencesHandler(null).isFa)

                list.add(InvoiceItem(getString(R.string.efect_created_at),date))

                list.add(InvoiceItem(getString(R.string.efect_from),r.from))

                list.add(InvoiceItem(getString(R.string.efect_to),r.to))

                list.add(InvoiceItem(getString(R.string.efect_transaction_hash),r.transaction_hash))

            }
            "payment" -> {

                val r = effect as PaymentOperationSubModel
                link  = "https://horizon.wallet.example/transactions/" + r.transaction_hash
                // In Persian the label depends on direction: one label when this account is the
                // source, another when it is not. Other languages show the raw type.
                if (memory.isFa()) {
                    if(AppUtils.getAccountId() ==r.sourceAccount ) {
                        list.add(InvoiceItem(getString(R.string.efect_type), "پرداخت"))
                    }

                    if(AppUtils.getAccountId() !=r.sourceAccount ) {
                        list.add(InvoiceItem(getString(R.string.efect_type), "دریافت"))
                    }
                }
                else
                {
                    list.add(InvoiceItem(getString(R.string.efect_type), r.type))
                }
                // The amount is suffixed with the session's current asset code, which setup sets
                // to this screen's token.
                list.add(InvoiceItem(getString(R.string.asset_code_and_value), r.amount +" "+ WalletApplication.getUserSession().formattedCurrentAssetCode))
                val fee = peanutsToPmn(r.fee_charged).toString() + " PMN"

                list.add(InvoiceItem(getString(R.string.fee_sender),fee))

                val date = AppUtils.formatDate(r.created_at, SharedPreferencesHandler(null).isFa)

                list.add(InvoiceItem(getString(R.string.efect_created_at),date))

                list.add(InvoiceItem(getString(R.string.efect_from),r.from))

                list.add(InvoiceItem(getString(R.string.efect_to),r.to))

                list.add(InvoiceItem(getString(R.string.efect_transaction_hash),r.transaction_hash))

            }
            "manage_buy_offer", "manage_offer", "manage_sell_offer" -> {
                val r = effect as ManageOfferOperationSubModel
                link  = "https://horizon.wallet.example/transactions/" + r.transaction_hash

                if (memory.isFa()) {
                    list.add(InvoiceItem(getString(R.string.efect_type),"مبادله"))
                }
                else
                {
                    list.add(InvoiceItem(getString(R.string.efect_type),r.type))
                }
                // These two rows come from the codes stored by the last click, not from the
                // operation model.
                list.add(InvoiceItem(getString(R.string.efect_selling_asset_type),sellCode))
                list.add(InvoiceItem(getString(R.string.efect_buying_asset_type),buyCode))
                val date = AppUtils.formatDate(r.created_at, SharedPreferencesHandler(null).isFa)
                list.add(InvoiceItem(getString(R.string.efect_created_at),date))
                list.add(InvoiceItem(getString(R.string.efect_source_account),r.sourceAccount))
                list.add(InvoiceItem(getString(R.string.efect_transaction_hash),r.transaction_hash))
            }
            "account_merge" -> {
                val r = effect as AccountMergeOperationSubModel
                link  = "https://horizon.wallet.example/transactions/" + r.transaction_hash
                if (memory.isFa()) {
                    list.add(InvoiceItem(getString(R.string.efect_type),"ادغام"))
                }
                else
                {
                    list.add(InvoiceItem(getString(R.string.efect_type),r.type))
                }
                list.add(InvoiceItem(getString(R.string.efect_source_account),r.sourceAccount))
                val date = AppUtils.formatDate(r.created_at, SharedPreferencesHandler(null).isFa)
                list.add(InvoiceItem(getString(R.string.efect_created_at),date))
                list.add(InvoiceItem(getString(R.string.efect_transaction_hash),r.transaction_hash))
            }
            "change_trust" -> {

                val r = effect as ChangeTrustOperationSubModel
                link  = "https://horizon.wallet.example/transactions/" + r.transaction_hash
                if (memory.isFa()) {
                    list.add(InvoiceItem(getString(R.string.efect_type),"تغییر خط اعتماد"))
                }
                else
                {
                    list.add(InvoiceItem(getString(R.string.efect_type),r.type))
                }

                list.add(InvoiceItem(getString(R.string.efect_asset_code),r.assetCode))
                list.add(InvoiceItem(getString(R.string.efect_limit),r.limit))
                val fee = peanutsToPmn(r.fee_charged).toString() + " PMN"
                list.add(InvoiceItem(getString(R.string.fee),fee))
                val date = AppUtils.formatDate(r.created_at, SharedPreferencesHandler(null).isFa)
                list.add(InvoiceItem(getString(R.string.efect_created_at),date))
                list.add(InvoiceItem(getString(R.string.efect_asset_issuer),r.assetIssuer))
                list.add(InvoiceItem(getString(R.string.efect_source_account),r.sourceAccount))
                list.add(InvoiceItem(getString(R.string.efect_transaction_hash),r.transaction_hash))
            }
            "create_account" -> {
                // Unlike the other branches, the link is assigned in the middle of this branch.
                // The share still reads it because the listener evaluates it only on tap.
                val r = effect as CreateAccountOperationSubModel

                if (memory.isFa()) {
                    list.add(InvoiceItem(getString(R.string.efect_type),"ایجاد حساب"))
                }
                else
                {
                    list.add(InvoiceItem(getString(R.string.efect_type),r.type))
                }
                list.add(InvoiceItem(getString(R.string.efect_starting_balance),r.startingBalance))
                val fee = peanutsToPmn(r.fee_charged).toString() + " PMN"
                list.add(InvoiceItem(getString(R.string.fee),fee))
                link  = "https://horizon.wallet.example/transactions/" + r.transaction_hash
                val date = AppUtils.formatDate(r.created_at, SharedPreferencesHandler(null).isFa)
                list.add(InvoiceItem(getString(R.string.efect_created_at),date))
                list.add(InvoiceItem(getString(R.string.efect_funder),r.funder))
                list.add(InvoiceItem(getString(R.string.effect_account),r.account))
                list.add(InvoiceItem(getString(R.string.efect_transaction_hash),r.transaction_hash))

            }
        }

        val adapter2 = InvoiceListAdapter(this,list)
        val info = dialogView.findViewById<ListView>(R.id.list_view)
        info.adapter = adapter2

    }

    /**
     * Divides by 10_000_000: 500_000 becomes 0.05. A null input throws at !!.
     */
    private fun peanutsToPmn(peanuts: Int?):Float { return (peanuts!!).toFloat() / 10_000_000}

    /**
     * Shares only if AppUtils.hasPermission returns true for the captured list bitmap. It shares
     * whatever file sits at images/image.png in cacheDir as a stream, with text as the message.
     * The FileProvider authority must match a provider declared for this app, or getUriForFile
     * throws.
     */
    private fun showDialogDetailsEffect_share(dialogView: View, text:String) {

        if (AppUtils.hasPermission(
                this@TokenDetailsActivity,
                AppUtils.captureListBitmap(dialogView.findViewById<View>(R.id.list_view) as ListView)
            )
        ) {
            val imagePath = File(cacheDir, "images")
            val newFile = File(imagePath, "image.png")

            val contentUri =
                FileProvider.getUriForFile(
                    this,
                    "io.calrerex.messenger.fileprovider",
                    newFile
                )

            if (contentUri != null) {
                val shareIntent = Intent()
                shareIntent.action = Intent.ACTION_SEND
                // The read grant lets the receiving app open the content URI.
                shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                shareIntent.setDataAndType(
                    contentUri,
                    contentResolver.getType(contentUri)
                )
                shareIntent.putExtra(Intent.EXTRA_STREAM, contentUri)
                shareIntent.putExtra(Intent.EXTRA_TEXT,text)
                startActivity(Intent.createChooser(shareIntent, "Choose an app"))
            }
        }

    }

    /**
     * ClickableSpan that opens the given URL in WebViewActivity, titled with the whitePaper
     * string. It holds the activity to start the intent.
     */
    private class WhitePaperSpan(
        private val url: String,
        private val tokenDetailsActivity: TokenDetailsActivity
    ) : ClickableSpan() {

        override fun onClick(widget: View) {
            val intent = WebViewActivity.createIntent(
                this.tokenDetailsActivity,
                this.tokenDetailsActivity.getString(R.string.whitePaper),
                this.url
            )
            this.tokenDetailsActivity.startActivity(intent)
        }
    }

}
