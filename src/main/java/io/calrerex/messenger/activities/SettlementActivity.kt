/*
 * Lets the user send each token's fractional remainder, meaning the digits beyond the asset's
 * registered decimal count, to one address taken from the wallet configs. On create, getAddress
 * stores that address. getAccountFirst then fills settleList, which the adapter shares, with one
 * model per remainder, and getAssetsRequest adds each model's unit price and issuer, so these
 * calls must run in that order. Submitting opens WalletManagerActivity for a result, and on
 * RESULT_OK the selected models become payment operations. getAccount checks the native balance
 * against a session minimum before submitTransactionNotNative sends them as one multi-payment.
 */
package io.calrerex.messenger.activities

import android.app.Activity
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager

import callbacks.AccountResponseCallback
import callbacks.ConfigsCallback
import hb.TransactionResultCallback

import io.calrerex.messenger.R
import io.calrerex.messenger.WalletApplication
import io.calrerex.messenger.adapters.SettlementAdapter
import io.calrerex.messenger.helpers.AppUtils
import io.calrerex.messenger.helpers.AssetRegistry
import io.calrerex.messenger.helpers.DebugLog
import io.calrerex.messenger.helpers.SettingsHelper
import io.calrerex.messenger.models.AssetsResponse
import io.calrerex.messenger.models.HorizonException
import io.calrerex.messenger.models.MySettleModel
import io.calrerex.messenger.models.SharedPreferencesHandler
import io.calrerex.messenger.models.SupportedAsset
import io.calrerex.messenger.models.SupportedAssetType
import io.calrerex.messenger.models.configsrequest.ConfigsData
import io.calrerex.messenger.remote.SupportedAssetsApi
import io.calrerex.messenger.views.ToastUtils

import org.json.JSONException
import json.JsonRequestBody

import app.ui.AccountKeys

import kotlinx.android.synthetic.main.activity_settlement.*

import app.network.ApiClient
import app.network.HorizonClient
import app.network.WalletApiClient

import org.calrerex.sdk.Asset
import org.calrerex.sdk.KeyPair
import org.calrerex.sdk.PaymentOperation
import org.calrerex.sdk.TransactionCallback
import org.calrerex.sdk.requests.AccountsRequestBuilder
import org.calrerex.sdk.responses.AccountResponse
import org.calrerex.sdk.responses.SubmitTransactionResponse

import resources.ResourceReader

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class SettlementActivity : BaseActivity(), TransactionCallback {

    /**
     * Wraps settleList itself, so changes made to that list appear after notifyDataSetChanged.
     */
    private lateinit var adapter: SettlementAdapter
    /**
     * Holds the most recently built settle model; later steps read settleList, not this field.
     */
    private var mySettleModel: MySettleModel? = null
    private var unitPrice: Int = 0
    /**
     * One entry per asset whose balance has more fractional digits than its registered decimals.
     * getAccountFirst fills it, getAssetsRequest enriches it, and onActivityResult reads it on
     * submit.
     */
    private var settleList: ArrayList<MySettleModel> = arrayListOf()
    private var memory: SharedPreferencesHandler = SharedPreferencesHandler(null)
    /**
     * Destination of every settlement payment. It stays empty until getAddress succeeds, and the
     * account load only starts after it is set.
     */
    private var dustCleanAddress: String = ""
    /**
     * Tags the WalletManagerActivity launch so onActivityResult acts only on its own result.
     */
    private val requestCode = 1234
    /**
     * Descriptions for the PMN entry: convertBalanceToSupportedAsset picks this one when
     * memory.isFa() is true and the next one otherwise.
     */
    val pmn_fa_desc = "\u067e\u06cc\u0645\u0627\u0646\u060c \u062a\u0648\u06a9\u0646 \u062f\u0627\u0631\u0627\u06cc\u06cc \u0628\u0627 \u067e\u0634\u062a\u0648\u0627\u0646\u0647 \u0637\u0644\u0627 \u0628\u0648\u062f\u0647 \u06a9\u0647 \u0627\u0631\u0632\u0634 \u0647\u0631 \u067e\u06cc\u0645\u0627\u0646 \u0645\u0639\u0627\u062f\u0644 \u06cc\u06a9 \u0633\u0648\u062a \u0637\u0644\u0627\u06cc 24 \u0639\u06cc\u0627\u0631 \u0645\u06cc \u0628\u0627\u0634\u062f. \u0627\u0632 \u0627\u06cc\u0646 \u062a\u0648\u06a9\u0646 \u0628\u0647 \u0639\u0646\u0648\u0627\u0646 \u062a\u0646\u0647\u0627 \u06af\u0632\u06cc\u0646\u0647 \u067e\u0631\u062f\u0627\u062e\u062a \u06a9\u0627\u0631\u0645\u0632\u062f \u062a\u0631\u0627\u06a9\u0646\u0634 \u0647\u0627\u06cc \u062f\u0631\u0648\u0646 \u0634\u0628\u06a9\u0647 Ledgerline \u0627\u0633\u062a\u0641\u0627\u062f\u0647 \u0645\u06cc \u0634\u0648\u062f."
    val pmn_en_desc = "Paymon (PMN) is a gold-backed asset with the value of a milligram 24 carat gold. This token is used for fee payment within the Ledgerline network."

    /**
     * Turns the account's balances into display assets. The result always starts with an entry
     * built from the map's "PMN" value, followed by one entry per matched, displayable non-native
     * balance. It also changes map entries matched by lowercase code and registers the map with
     * AssetRegistry.
     */
    private fun convertBalanceToSupportedAsset(
        balances: Array<org.stellar.sdk.responses.AccountResponse.Balance>,
        supportedAssetsMap: Map<String, SupportedAsset>
    ): List<SupportedAsset> {
        var pmDescSupp = pmn_fa_desc
        if (!memory.isFa()) {
            pmDescSupp = pmn_en_desc
        }
        // The map must contain a "PMN" key; if it is missing, this cast throws before anything is
        // built.
        val pmn = supportedAssetsMap["PMN"] as SupportedAsset
        // The name follows SettingsHelper's language setting, while the description follows
        // memory's. Amount, irr and divergence are filled later from the native balance.
        val pmSupp = SupportedAsset(
            0,
            "PMN",
            "https://www.ledgerline.example/wp-content/uploads/2019/07/paymon17@3x.png",
            "",
            "",
            if (SettingsHelper.getInstance().isFa()) "\u067e\u06cc\u0645\u0627\u0646" else "Paymon",
            "",
            "",
            "",
            "0",
            SupportedAssetType.ADDED,
            null,
            pmn.whitepaper,
            pmn.contract,
            pmn.anchor,
            pmn.decimal,
            pmn.display_refund,
            "www.ledgerline.example",
            pmn.display,
            pmDescSupp,
            "0",
            pmn.display_sale,
            pmn.display_info,
            pmn.divergence_24h,
            pmn.display_qr,
            pmn.display_trade,
            pmn.asset_type,
            pmn.display_send,
            false
        )

        val tmpSupportedAssets = mutableListOf<SupportedAsset>()
        if (tmpSupportedAssets.size > 1) {
            tmpSupportedAssets.sortWith(SupportedAssetIdComparator())
        }
        // Added first so the native branch below can write into tmpSupportedAssets[0].
        tmpSupportedAssets.add(pmSupp)
        if (balances.isNotEmpty()) {
            tmpSupportedAssets.addAll(
                balances.map {
                    var tmpBalance: SupportedAsset? = null
                    // Non-native balances are matched against the map by three keys in turn:
                    // lowercase code, exact code, then code plus the issuer's first three
                    // characters.
                    if (it.assetType != "native") {
                        if (supportedAssetsMap.containsKey(it.assetCode.get().lowercase())) {
                            // This branch changes the map's own object in place, so the map later
                            // passed to AssetRegistry carries this balance too. The display flag
                            // is not checked here.
                            tmpBalance =
                                supportedAssetsMap[it.assetCode.get().lowercase()]!!.apply {
                                    amount = it.balance
                                    type =
                                        SupportedAssetType.ADDED
                                    asset = Asset.of(it.asset.get())
                                }
                        } else {
                            val code: String? = it.assetCode.get()
                            if (code != null) {
                                // Builds a fresh copy carrying the balance's issuer, limit and
                                // amount. The whitepaper, contract and anchor values must be
                                // non-null, or the !! throws.
                                if (supportedAssetsMap.keys.contains(code)) {
                                    supportedAssetsMap[code]!!.let { supported ->
                                        tmpBalance = SupportedAsset(
                                            supported.id,
                                            code.uppercase(),
                                            supported.image,
                                            it.assetIssuer.get(),
                                            it.limit,
                                            supported.name,
                                            "",
                                            supported.fee,
                                            "",
                                            it.balance,
                                            SupportedAssetType.ADDED,
                                            Asset.of(it.asset.get()),
                                            supported.whitepaper!!,
                                            supported.contract!!,
                                            supported.anchor!!,
                                            supported.decimal,
                                            supported.display_refund,
                                            supported.domain,
                                            supported.display,
                                            supported.description,
                                            supported.irr,
                                            supported.display_sale,
                                            supported.display_info,
                                            supported.divergence_24h,
                                            supported.display_qr,
                                            supported.display_trade,
                                            supported.asset_type,
                                            supported.display_send,
                                            supported.display_share
                                        )

                                        // A hidden asset becomes null here and is removed by
                                        // filterNotNull below.
                                        if (!supported.display)
                                            tmpBalance = null
                                    }
                                } else if (supportedAssetsMap.keys.contains(
                                        code + it.assetIssuer.get()
                                            .substring(0, 3)
                                    )
                                ) {
                                    // Example: code "ABC" with issuer "GXYZ..." looks up "ABCGXY".
                                    // This requires an issuer at least three characters long.
                                    supportedAssetsMap[code + it.assetIssuer.get()
                                        .substring(0, 3)]!!.let { supported ->
                                        tmpBalance = SupportedAsset(
                                            supported.id,
                                            code.uppercase(),
                                            supported.image,
                                            it.assetIssuer.get(),
                                            it.limit,
                                            supported.name,
                                            "",
                                            supported.fee,
                                            "",
                                            it.balance,
                                            SupportedAssetType.ADDED,
                                            Asset.of(it.asset.get()),
                                            supported.whitepaper!!,
                                            supported.contract!!,
                                            supported.anchor!!,
                                            supported.decimal,
                                            supported.display_refund,
                                            supported.domain,
                                            supported.display,
                                            supported.description,
                                            supported.irr,
                                            supported.display_sale,
                                            supported.display_info,
                                            supported.divergence_24h,
                                            supported.display_qr,
                                            supported.display_trade,
                                            supported.asset_type,
                                            supported.display_send,
                                            supported.display_share
                                        )
                                        if (!supported.display)
                                            tmpBalance = null

                                    }
                                }
                            }
                        }

                    } else {
                        // The native balance adds no entry. It sets the amount of the PMN entry at
                        // index 0 and copies irr and 24h divergence from the "PMN" map entry; any
                        // failure during that copy is ignored.
                        try {
                            val irr = supportedAssetsMap["PMN".uppercase()]
                            tmpSupportedAssets[0].divergence_24h = irr!!.divergence_24h
                            tmpSupportedAssets[0].irr = irr.irr
                        } catch (error: Exception) {
                        }
                        tmpSupportedAssets[0].amount = it.balance
                    }

                    // Null for unmatched or hidden assets, which filterNotNull drops.
                    return@map tmpBalance
                }.filterNotNull()
            )
        }
        // Publishes the map, including entries changed above, to the shared registry.
        AssetRegistry.getInstance().setSupportedAssets(supportedAssetsMap)
        // The sort by id covers the whole list, so the PMN entry stays first only if no other id
        // is below its id of 0.
        if (tmpSupportedAssets.size > 1) {
            tmpSupportedAssets.sortWith(SupportedAssetIdSortComparator())
        }

        return tmpSupportedAssets
    }

    /**
     * Second account fetch, made on submit. It locks the button while the request runs and submits
     * the operations only if the native balance meets the session's minimum for non-native
     * payments.
     */
    private fun getAccount(
        secret: CharArray,
        operationList: ArrayList<PaymentOperation>
    ) {
        progressBar.visibility = View.VISIBLE
        if (submitButton != null) {
            submitButton?.isEnabled = false;
        }
        // The headers are serialized into a JSON string, which the fetch task receives as its
        // second argument.
        val data = JsonRequestBody()
        try {
            data.addHeader("Content-Type", "application/json")
            data.addHeader("Authorization", memory.loadTokenReal())
            data.addHeader("platform-version", AppUtils.getPlatformVersion(this))
        } catch (e: JSONException) {
            e.printStackTrace()
        }

        HorizonClient
            .newAccountFetchTask(
                object : AccountResponseCallback {
                    override fun onAccountResponse(response: AccountResponse?) {
                        if (response != null) {

                            // The session minimum must already be loaded, or the !! throws.
                            // Example: a minimum of 2.5 with a native balance of 3 submits, while
                            // a native balance of 2 shows balance_not_enough.
                            if (WalletApplication.getUserSession().minimumBalance?.minBalanceForPaymentNotNative!! <= AppUtils.getNativeBalance(
                                    response
                                )
                            ) {
                                submitTransactionNotNative(
                                    response,
                                    secret,
                                    operationList
                                )
                            } else {
                                ToastUtils.showError(
                                    this@SettlementActivity,
                                    getString(R.string.balance_not_enough)
                                )
                                // Each non-submitting path restores the progress bar and button
                                // here; the submitting path restores them in
                                // submitTransactionNotNative's callbacks.
                                progressBar.visibility = View.INVISIBLE
                                submitButton?.isEnabled = true

                            }
                        } else {
                            ToastUtils.showError(
                                this@SettlementActivity,
                                getString(R.string.server_error)
                            )
                            progressBar.visibility = View.INVISIBLE
                            submitButton?.isEnabled = true

                        }
                    }
                },
                data.toString()
            )
            .execute()
    }

    /**
     * First account fetch when the screen opens. It collects remainder balances into settleList,
     * then starts getAssetsRequest so prices and issuers can be matched to the new models.
     */
    private fun getAccountFirst() {
        DebugLog.log("1")
        val data = JsonRequestBody()
        try {
            data.addHeader("Content-Type", "application/json")
            data.addHeader("Authorization", memory.loadTokenReal())
            data.addHeader("platform-version", AppUtils.getPlatformVersion(this))
        } catch (e: JSONException) {
            e.printStackTrace()
        }

        HorizonClient
            .newAccountFetchTask(object : AccountResponseCallback {
                override fun onAccountResponse(account: AccountResponse?) {
                    // The request's status code is read from the request builder. Any value other
                    // than 200 shows server_error, even if an account arrived.
                    val restStatus =
                        AccountsRequestBuilder.getAccountStatus()

                    // The progress bar hides on every outcome, and the empty text shows until
                    // balances prove otherwise.
                    progressBar.visibility = View.GONE
                    if (settleList.isEmpty())
                        emptyText.visibility = View.VISIBLE

                    if (restStatus == 200) {

                        if (account != null) {
                            if (account.data != null)
                                emptyText.visibility = View.GONE

                            account.balances.forEach {
                                if (it?.assetType != "native") {
                                    // Only positive balances written with a fractional part are
                                    // checked, so whole or zero balances never produce a
                                    // remainder.
                                    if (it.balance.toDouble() > 0 && it.balance.contains(".")) {
                                        // tmpD is the decimal count registered for this asset
                                        // code.
                                        val tmpD = AssetRegistry.getInstance()
                                            .getAssetDecimal(it.assetCode.get())
                                        val amount =
                                            AppUtils.formatWithDecimals(
                                                it.balance.toDouble(),
                                                tmpD,
                                                AssetRegistry.getInstance()
                                            )

                                        // A remainder exists only when the balance has more
                                        // fractional digits than tmpD. Example: a balance of
                                        // 1.2345678 with tmpD 2 and a formatted amount of 1.23
                                        // gives an extra of 0.0045678.
                                        if (AssetRegistry.getInstance().getDecimalCount(it.balance) > tmpD
                                        ) {
                                            val extraBalance =
                                                AppUtils.mySubtract(
                                                    it.balance.toDouble(),
                                                    amount.toDouble()
                                                )

                                            if (extraBalance.toDouble() > 0.0) {
                                                // Only the code and remainder are known at this
                                                // point; getAssetsRequest later sets the model's
                                                // unitPrice and issuer.
                                                mySettleModel = MySettleModel(
                                                    it.assetCode.get(),
                                                    extraBalance,
                                                    "",
                                                    "",
                                                    false,
                                                    ""
                                                )

                                                settleList.add(mySettleModel!!)
                                            }
                                        }
                                    }

                                }
                            }

                            adapter.notifyDataSetChanged()
                            // Runs only after settleList is filled, because it copies prices into
                            // models that already exist.
                            getAssetsRequest()

                            // Submitting is possible only when there is something to settle.
                            if (settleList.isEmpty()) {
                                emptyText.visibility = View.VISIBLE
                                submitButton?.isEnabled = false;
                            } else {
                                emptyText.visibility = View.GONE
                                submitButton?.isEnabled = true;

                            }
                        } else {
                            ToastUtils.showError(
                                this@SettlementActivity,
                                getString(R.string.server_error)
                            )
                        }
                    } else {
                        ToastUtils.showError(
                            this@SettlementActivity,
                            getString(R.string.server_error)
                        )
                    }

                }
            }, data.toString())
            .execute()

    }

    /**
     * Loads the wallet configs, stores the settlement destination and only then loads the account.
     * On failure, the progress bar hides and the returned message is shown.
     */
    private fun getAddress() {
        WalletApiClient.getInstance(this).getConfigs(object : ConfigsCallback {
            override fun onResult(success: Boolean, data: ConfigsData?, message: String?) {
                if (success) {
                    dustCleanAddress = data?.dustCleanAddress!!
                    DebugLog.log("3")
                    getAccountFirst()
                } else {
                    DebugLog.log("2")
                    progressBar?.visibility = View.GONE
                    ToastUtils.showError(this@SettlementActivity, message)

                }
            }

        })
    }

    /**
     * Fetches the supported assets using the token, app version, language and account. It merges
     * them with the stored balances and copies each match's irr and issuer into the settle models.
     */
    private fun getAssetsRequest() {
        val api = ApiClient.createService(SupportedAssetsApi::class.java)
        api.getAssets(
            memory.loadTokenReal(),
            "android_v${WalletApplication.appVersion}",
            getLang(),
            AppUtils.ca()
        ).enqueue(object : Callback<AssetsResponse> {
            override fun onResponse(
                call: Call<AssetsResponse>,
                response: Response<AssetsResponse>
            ) {
                if (response.code() == 200) {
                    // Built only for matching against settleList; it is neither shown nor kept.
                    val tmpSupportedAssets = mutableListOf<SupportedAsset>()

                    val supportedAssetsMap = AppUtils.toSupportedAssetMap(response.body()?.data)

                    // merge the account balances with the supported assets from the backend
                    tmpSupportedAssets.addAll(
                        convertBalanceToSupportedAsset(
                            WalletApplication.accountStore().getBalances(AppUtils.ca()),
                            supportedAssetsMap
                        )
                    )

                    // supported assets the account does not hold yet
                    val filteredSS = getFilteredSupportedAssets(supportedAssetsMap)
                    if (filteredSS.isNotEmpty())
                        tmpSupportedAssets.addAll(filteredSS)


                    // copy unit price and issuer into the matching settle models
                    for (i in tmpSupportedAssets.indices) {
                        // A failure on one entry skips only that entry's copy.
                        try {
                            val it = tmpSupportedAssets[i]
                            for (element in settleList) {
                                // Matching uses the uppercased code alone, so if several assets
                                // share a code, they write in list order and the last one wins.
                                if (element.assetCode == it.code.uppercase()) {
                                    element.apply {
                                        unitPrice = it.irr.toString()
                                        issuer = it.issuer

                                    }

                                }
                            }
                        } catch (error: Exception) {
                        }


                    }
                    // Redraws the rows with the prices and issuers just copied.
                    adapter.notifyDataSetChanged()

                } else {
                    // Non-200 replies show server_error, while transport failures show
                    // error_supported_assets_message.
                    ToastUtils.showError(this@SettlementActivity, getString(R.string.server_error))
                }
            }

            override fun onFailure(call: Call<AssetsResponse>, t: Throwable) {
                ToastUtils.showError(
                    this@SettlementActivity,
                    getString(R.string.error_supported_assets_message)
                )
            }
        })

    }

    /**
     * Returns map values whose uppercased code is not among the account's balance codes; the
     * native balance contributes null, which no code equals. Example: balances USD and native,
     * with map values usd and EUR, return only EUR.
     */
    private fun getFilteredSupportedAssets(supportedAssetsMap: Map<String, SupportedAsset>): List<SupportedAsset> {
        val result = mutableListOf<SupportedAsset>()
        supportedAssetsMap.values.forEach {
            val assetsCodes =
                WalletApplication.accountStore().getBalances(AppUtils.ca())
                    .map { balance -> if (balance.assetCode.isPresent) balance.assetCode.get() else null }
            if (!assetsCodes.contains(it.code.uppercase()))
                result.add(it)
        }

        return result
    }

    fun onSelect(selected: Boolean, position: Int) {

    }

    /**
     * Language tag sent with the assets request, based on the stored Persian setting.
     */
    private fun getLang(): String {
        var result = "en-US"
        if (memory.isFa())
            result = "fa-IR"
        return result
    }

    /**
     * Wires the submit button. It opens WalletManagerActivity for a result only if at least one
     * settle model is selected; the payments themselves are built in onActivityResult.
     */
    private fun listeners() {

        submitButton.setOnClickListener {

            // Becomes true as soon as any model is selected.
            var notSelect = false
            for (i in settleList) {
                if (i.isSelected)
                    notSelect = true
            }

            if (notSelect) {

                startActivityForResult(
                    WalletManagerActivity.createIntent(this),
                    requestCode
                )
            } else {
                ToastUtils.showError(this, getString(R.string.no_selected_token))
            }
        }

        // Logs the first resource read and ignores any failure.
        try {
            DebugLog.log(ResourceReader(this).read(this)[0] as String)
        } catch (e: Exception) {
        }
    }

    /**
     * Sends all operations in one multi-payment task signed with the secret. This activity
     * receives the task's status messages through callback.
     */
    private fun submitTransactionNotNative(
        account: AccountResponse,
        secret: CharArray,
        operationList: ArrayList<PaymentOperation>
    ) {
        HorizonClient.newMultiPaymentTask(object : TransactionResultCallback {
            // On success the screen closes. On error only the controls are restored, and any
            // message comes through callback.
            override fun onSuccess() {
                ToastUtils.showSuccess(this@SettlementActivity, getString(R.string.send_success_message))
                progressBar?.visibility = View.INVISIBLE
                submitButton?.isEnabled = true;
                onBackPressed()
            }

            override fun onError(ex: HorizonException) {
                progressBar?.visibility = View.INVISIBLE
                submitButton?.isEnabled = true;

            }

        }, secret, "", operationList, account, memory, "", this, this)
            .execute()
    }

    /**
     * runOnUiThread lets this be called from any thread. Null, empty and the literal "empty"
     * messages are not shown.
     */
    override fun callback(status: SubmitTransactionResponse.Extras.ResultCodes?, message: String?) {
        runOnUiThread {
            if (!message.isNullOrEmpty() && message != "empty") {
                ToastUtils.showWithIcon(this, message, R.drawable.info_white)
            }
        }
    }

    /**
     * Acts only on this screen's request code with RESULT_OK; any other result leaves everything
     * unsent.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == this.requestCode) {
            if (resultCode == Activity.RESULT_OK) {
                val operationList = arrayListOf<PaymentOperation>()
                // dustCleanAddress must already hold a valid account id, because this line runs
                // outside the try below.
                val destination = KeyPair.fromAccountId(dustCleanAddress)
                for (i in settleList) {
                    if (i.isSelected) {
                        // If any operation fails to build, an error is shown and nothing is
                        // submitted.
                        try {
                            // Each selected model needs the issuer set by getAssetsRequest, and
                            // its amount is the remainder computed in getAccountFirst.
                            val asset = Asset.createNonNativeAsset(i.assetCode, i.issuer)
                            val operation = PaymentOperation.Builder(
                                destination.accountId,
                                asset,
                                i.amount
                            ).build()
                            operationList.add(operation)
                        } catch (ex: Exception) {
                            ToastUtils.showError(this, getString(R.string.server_error))
                            return

                        }
                    }
                }
                // The decrypted seed is passed down to the signing task as a char array.
                getAccount(
                    AccountKeys.getDecryptedSeed(applicationContext),
                    operationList
                )
            }


        }


    }

    /**
     * Builds the list over settleList and starts the chain getAddress, getAccountFirst,
     * getAssetsRequest. Listeners are set after the first request has started.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_settlement)

        // Dark status bar icons need API 23 or later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        }

        setSupportActionBar(toolbar)
        if (supportActionBar != null) {
            supportActionBar!!.setDisplayHomeAsUpEnabled(true)
            supportActionBar!!.setDisplayShowHomeEnabled(false)
            supportActionBar!!.setDisplayShowTitleEnabled(false)

        }
        // The adapter and settleList share one list instance, which later steps fill.
        adapter = SettlementAdapter(this, settleList)
        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.adapter = adapter

        getAddress()
        listeners()


    }

    /**
     * The toolbar's up arrow behaves like back.
     */
    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }
}
