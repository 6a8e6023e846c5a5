/*
 * Shows the user agreement with clickable links and, on Accept, sets up the current account to
 * hold the SKYC asset. There are two paths. If the account is stored and ready,
 * getSequenceNumberAndKYCAsset fetches the account info and then the supported assets through
 * AssetsCallback, and createTxAndSendForSign builds a change-trust plus set-options transaction
 * and passes it to WaitingDialogHelper. Otherwise the decrypted seed becomes a KeyPair, getAccount
 * checks the native balance, getAssetsRequest finds the SKYC issuer, and submitTransaction runs
 * the HorizonClient set-options task. If the seed cannot be read, WalletManagerActivity opens and
 * onActivityResult retries. The progress bar is shown at the start, and stopLoading hides it at
 * each end point of either path.
 */
package io.calrerex.messenger.activities

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import org.json.JSONException
import json.JsonRequestBody

import callbacks.AccountResponseCallback
import hb.SubmitTransactionListener

import io.calrerex.messenger.R
import io.calrerex.messenger.WalletApplication
import io.calrerex.messenger.helpers.WaitingDialogHelper
import io.calrerex.messenger.helpers.AppUtils
import io.calrerex.messenger.helpers.AnalyticsLogger
import io.calrerex.messenger.helpers.SettingsHelper
import io.calrerex.messenger.models.AssetsResponse
import io.calrerex.messenger.models.SharedPreferencesHandler
import io.calrerex.messenger.models.SupportedAsset
import io.calrerex.messenger.remote.SupportedAssetsApi
import io.calrerex.messenger.views.ToastUtils

import app.resources4.ViewIds
import app.ui.AccountKeys
import app.network.ApiClient
import app.network.HorizonClient
import app.network.WalletApiClient

import org.calrerex.sdk.Asset
import org.calrerex.sdk.ChangeTrustAsset
import org.calrerex.sdk.ChangeTrustOperation
import org.calrerex.sdk.KeyPair
import org.calrerex.sdk.SetOptionsOperation
import org.calrerex.sdk.Transaction
import org.calrerex.sdk.TransactionCallback
import org.calrerex.sdk.responses.AccountResponse
import org.calrerex.sdk.responses.SubmitTransactionResponse

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class UserAgreementActivity : BaseActivity(), TransactionCallback {

    /**
     * Preference source for the auth token, the Farsi flag used by lang, and the network selection
     * passed to HorizonClient.networkOf.
     */
    var memory = SharedPreferencesHandler(this)
    /**
     * Alias that lets the anonymous listeners and lambdas below refer to the activity.
     */
    val context = this

    /**
     * Fills in the account name and attaches blue ClickableSpans over fixed character ranges of
     * three localized strings. The ranges differ between Farsi and the other language, so they
     * must be kept in step with the string resources. setSpan throws IndexOutOfBoundsException
     * when a range runs past the text.
     */
    private fun agreementManage() {

        // account name
        val accountNames =
                WalletApplication.accountStore().displayName(AppUtils.currentAccountId())
        val tv_address = findViewById<TextView>(ViewIds.tvAccountName)

        // With no display name, the label falls back to the first 8 characters of the account ID
        // plus "...". For example, an ID starting "GABCDEFGH" shows "GABCDEFG...". The ID must
        // have at least 8 characters.
        if (accountNames.isNullOrEmpty()) {
            tv_address?.text = AppUtils.currentAccountId().subSequence(0, 8).toString() + "..."
        } else {
            tv_address?.text = accountNames
        }

        // walletGuide
        val quidance = SpannableString(this.getString(R.string.wallet_quidance))
        val clickableQuidance = object : ClickableSpan() {
            override fun onClick(widget: View) {
                startActivity(
                        WebViewActivity.createIntent(
                                this@UserAgreementActivity, getString(R.string.walletGuide),
                                "https://company.example/help/wallet"
                        )
                )
            }
        }
        // Only the guidance block is inside this try. Any exception here, such as an out-of-range
        // offset, leaves the guidance text unset and the rest of the screen still builds.
        try {
            if (SettingsHelper.getInstance().isFarsi) {
                // Farsi link covers characters 0 up to 12 (end exclusive); the other language uses
                // 0 up to 10 below.
                quidance.setSpan(clickableQuidance, 0, 12, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                quidance.setSpan(
                        ForegroundColorSpan(Color.BLUE),
                        0,
                        12,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
            } else {
                quidance.setSpan(clickableQuidance, 0, 10, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                quidance.setSpan(
                        ForegroundColorSpan(Color.BLUE),
                        0,
                        10,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
            }

            findViewById<TextView>(ViewIds.tvWalletGuidance)?.text = quidance
            findViewById<TextView>(ViewIds.tvWalletGuidance)?.movementMethod = LinkMovementMethod.getInstance()
        } catch (e: Exception) {
        }

        //title
        val title = SpannableString(this.getString(R.string.agreement_title))
        findViewById<TextView>(ViewIds.tvAgreementTitle).text = title
        findViewById<TextView>(ViewIds.tvAgreementTitle).movementMethod = LinkMovementMethod.getInstance()

        // term of service
        val clickableTerms = object : ClickableSpan() {
            override fun onClick(widget: View) {
                startActivity(
                        WebViewActivity.createIntent(
                                this@UserAgreementActivity, getString(R.string.terms_of_service),
                                "https://company.example/terms-of-service/"
                        )
                )
            }
        }
        val sharedPreferencesHandler: SharedPreferencesHandler
        sharedPreferencesHandler = SharedPreferencesHandler(this)
        if (SettingsHelper.getInstance().isFarsi) {
            // Terms link is characters 71 to 93 in Farsi and 107 to 124 otherwise. Unlike the
            // guidance block, this is not wrapped in try, so a bad offset propagates out of
            // agreementManage and onCreate.
            title.setSpan(clickableTerms, 71, 93, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            title.setSpan(
                    ForegroundColorSpan(Color.BLUE),
                    71,
                    93,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        } else {
            title.setSpan(clickableTerms, 107, 124, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            title.setSpan(
                    ForegroundColorSpan(Color.BLUE),
                    107,
                    124,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        }
        findViewById<TextView>(ViewIds.tvAgreementTitle).text = title
        findViewById<TextView>(ViewIds.tvAgreementTitle).movementMethod = LinkMovementMethod.getInstance()

        val agreement3 = SpannableString(this.getString(R.string.agreement3))
        //white paper
        val clickableWhitePaper = object : ClickableSpan() {
            override fun onClick(widget: View) {
                startActivity(
                        WebViewActivity.createIntent(
                                this@UserAgreementActivity, getString(R.string.whitePaper), "https://www.company-org.example/wp/"
                        )
                )
            }
        }
        if (SettingsHelper.getInstance().isFarsi) {
            // White paper link is characters 3 to 12 in Farsi and 30 to 34 otherwise.
            agreement3.setSpan(clickableWhitePaper, 3, 12, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            agreement3.setSpan(
                    ForegroundColorSpan(Color.BLUE),
                    3,
                    12,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        } else {
            agreement3.setSpan(clickableWhitePaper, 30, 34, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            agreement3.setSpan(
                    ForegroundColorSpan(Color.BLUE),
                    30,
                    34,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        }
        findViewById<TextView>(ViewIds.tvAgreement3).text = agreement3
        // LinkMovementMethod is what routes taps to the ClickableSpans; without it the links
        // render but do nothing.
        findViewById<TextView>(ViewIds.tvAgreement3).movementMethod = LinkMovementMethod.getInstance()
    }

    /**
     * Fallback path used when the account is not stored and ready. It builds a JSON header object
     * and passes its string form to the HorizonClient account fetch. A null account response only
     * hides the spinner, with no message.
     */
    private fun getAccount(pair: KeyPair) {

        val dt = JsonRequestBody()
        // A JSONException here is only printed. The account fetch still runs with whatever headers
        // were added before it.
        try {
            dt.addHeader("Content-Type", "application/json")
            dt.addHeader("Authorization", memory.loadTokenReal())
            dt.addHeader("platform-version", AppUtils.platformVersion(this))
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        HorizonClient.newAccountFetchTask(object : AccountResponseCallback {
            override fun onAccountResponse(accountResponse: AccountResponse?) {
                if (accountResponse != null) {

                    val minimumBalance = WalletApplication.getUserSession().minimumBalance
                    // The comparison is >=, so a balance exactly equal to
                    // totalAmountForTransaction continues. For example, balance 5 against a
                    // minimum of 5 proceeds, while 4.9 shows the not-enough toast.
                    if (AppUtils.nativeBalance(accountResponse) >= minimumBalance?.totalAmountForTransaction!!) {
                        getAssetsRequest(accountResponse, pair)
                    } else {
                        ToastUtils.showMessage(this@UserAgreementActivity.context, context.getString(R.string.balance_not_enough))
                        stopLoading()
                    }
                } else {
                    stopLoading()
                }
            }
        }, dt.toString()
        ).execute()
    }

    /**
     * Sends the same asset query as getSequenceNumberAndKYCAsset but handles the reply inline.
     * Only the SKYC issuer is kept. On success the spinner stays up until submitTransaction's
     * listener stops it.
     */
    private fun getAssetsRequest(accountResponse: AccountResponse, pair: KeyPair) {

        val supportedAssetsApi = ApiClient.createService(SupportedAssetsApi::class.java)
        // Query arguments in order: auth token, "android_v" plus the app version, the locale tag
        // from lang, "all", and the current account ID.
        val call = supportedAssetsApi.getAssetsWithQuery(
                memory.loadTokenReal(), "android_v" + WalletApplication.appVersion, lang, "all", AppUtils.currentAccountId()
        )
        call.enqueue(object : Callback<AssetsResponse> {
            override fun onFailure(call: Call<AssetsResponse>, t: Throwable) {
                ToastUtils.showMessage(this@UserAgreementActivity.context, getString(R.string.error_supported_assets_message))
                stopLoading()
            }

            override fun onResponse(call: Call<AssetsResponse>, response: Response<AssetsResponse>) {

                if (response.code() == 200) {
                    val assets = AppUtils.assetsByCode(response.body()?.data)

                    val skyc = assets["SKYC"]
                    if (skyc == null) {
                        ToastUtils.showMessage(this@UserAgreementActivity.context, getString(R.string.error_supported_assets_message))
                        stopLoading()
                        return
                    }
                    // Only the issuer travels on; submitTransaction rebuilds the asset from the
                    // code "SKYC" and this issuer.
                    submitTransaction(accountResponse, skyc?.issuer ?: "", pair)

                } else {
                    ToastUtils.showMessage(this@UserAgreementActivity.context, getString(R.string.server_error))
                    stopLoading()
                }
            }
        })
    }

    private val lang: String
        get() = if (memory.isFa) "fa-IR" else "en-US"

    private fun listeners() {

        findViewById<Button>(ViewIds.btnBack).setOnClickListener { onBackPressed() }

        // Accept takes the signing-dialog path when the account is both stored and ready.
        // Otherwise it needs the decrypted seed. If reading or parsing the seed throws,
        // WalletManagerActivity is started for a result with REQUEST_SKYC's ordinal, and
        // onActivityResult picks up from there.
        findViewById<Button>(ViewIds.btnAccept).setOnClickListener {
            if (WalletApplication.accountStore().hasAccount(AppUtils.currentAccountId()) && AppUtils.isAccountReady) {
                getSequenceNumberAndKYCAsset()

            } else {
                try {
                    val pair = KeyPair.fromSecretSeed(AccountKeys.getDecryptedSeed(context))
                    // The spinner is shown only after the KeyPair has been created, so the
                    // exception branch never leaves a spinner running.
                    findViewById<ProgressBar>(ViewIds.progressBar).visibility = View.VISIBLE
                    getAccount(pair)
                } catch (e: Exception) {
                    startActivityForResult(WalletManagerActivity.createIntent(context), RequestCode.REQUEST_SKYC.ordinal)
                }
            }
        }


        findViewById<Button>(ViewIds.btnReceive).setOnClickListener { startActivity(ReceiveActivity.createIntent(this, false)) }

        findViewById<LinearLayout>(ViewIds.layoutAccounts)?.setOnClickListener {
            context.startActivity(Intent(context, AccountsManagementActivity::class.java))
            context.overridePendingTransition(R.anim.slide_in_up, R.anim.stay)
        }
    }

    override fun callback(codes: SubmitTransactionResponse.Extras.ResultCodes?, errorMessage: String?) {
        // Result codes are ignored. Only a message that is non-null, non-empty and not the literal
        // "empty" is shown.
        runOnUiThread {
            if (!errorMessage.isNullOrEmpty() && errorMessage != "empty") {
                ToastUtils.showWithIcon(this, errorMessage, R.drawable.info_white)
            }
        }
    }

    /**
     * Creates the SKYC asset from the issuer, with KeyPair.fromAccountId parsing the issuer first.
     * It then runs the HorizonClient set-options task with the preferences, account response and
     * key pair, using this activity as the context and as the TransactionCallback for errors.
     */
    private fun submitTransaction(accountResponse: AccountResponse, issuer: String, pair: KeyPair) {

        val skyc = Asset.createNonNativeAsset("SKYC", KeyPair.fromAccountId(issuer).accountId)
        val task = HorizonClient.newSetOptionsTask(object : SubmitTransactionListener {
            override fun onSuccess() {
                stopLoading()
                val intent = Intent(this@UserAgreementActivity.context, WalletActivity::class.java)
                startActivity(intent)
                // finish() removes the agreement screen from the back stack once the wallet opens.
                finish()
            }

            override fun onFailure() {
                stopLoading()
            }
        }, skyc,memory,accountResponse, this, "", pair, this)

        task.execute()
    }

    /**
     * Builds the transaction for the signing dialog from the fetched account. The first operation
     * is a change trust for the supported asset, with the limit string "92233720368". The second
     * is a set options that sets the inflation destination and home domain. The base fee is 5 *
     * 10000 = 50000, and the timeout is 10800L.
     */
    fun createTxAndSendForSign(accountResponse: AccountResponse, skyc: SupportedAsset) {
        val transaction = Transaction.Builder(accountResponse, HorizonClient.networkOf(memory))
                .addOperation(
                        ChangeTrustOperation.Builder(ChangeTrustAsset.create(Asset.createNonNativeAsset(skyc.code, skyc.issuer)), "92233720368").build()
                )
                .addOperation(
                        SetOptionsOperation.Builder().setInflationDestination("GCGX6HG346FYLVVLFQXO6KIS7CXW6TA2U5LY5FVHAI6UULDJRI2WMXXI").setHomeDomain("www.company.example").build()
                )
                .setBaseFee(5 * 10000)
                .setTimeout(10800L)
                .build()

        // The dialog receives the transaction together with the request type from
        // WaitingDialogHelper. Success dismisses it and calls launchWallet; failure only dismisses
        // it. The trailing lambda filters error messages the same way callback does.
        val requestCode = WaitingDialogHelper.getUserAgreementType()
        WaitingDialogHelper.show(requestCode, context, transaction, object : SubmitTransactionListener {
            override fun onSuccess() {
                WaitingDialogHelper.dismiss()
                launchWallet()
            }

            override fun onFailure() {
                WaitingDialogHelper.dismiss()
            }
        }) { codes, errorMessage ->
            runOnUiThread {
                if (errorMessage != null && errorMessage.isNotEmpty() && errorMessage != "empty") {
                    ToastUtils.showWithIcon(this, errorMessage, R.drawable.info_white)
                }
            }
        }
    }

    /**
     * Entry point for an account that is stored and ready. It shows the spinner and fetches
     * account info through WalletApiClient. On success it enqueues the asset query with an
     * AssetsCallback carrying that account response; on failure it shows the returned message. The
     * status code is not used.
     */
    fun getSequenceNumberAndKYCAsset() {

        findViewById<ProgressBar>(ViewIds.progressBar).visibility = View.VISIBLE
        WalletApiClient.getInstance(context).getAccountInfo(AppUtils.currentAccountId()) { accountResponse, success, errorMessage, statusCode ->
            if (success) {
                val supportedAssetsApi = ApiClient.createService(SupportedAssetsApi::class.java)
                val call = supportedAssetsApi.getAssetsWithQuery(
                        memory.loadTokenReal(),
                        "android_v" + WalletApplication.appVersion,
                        lang,
                        "all",
                        AppUtils.currentAccountId()
                )
                call.enqueue(AssetsCallback(this, accountResponse))

            } else {
                ToastUtils.showMessage(context, errorMessage)
                stopLoading()
            }


        }
    }

    /**
     * Repeats the Accept fallback once the wallet manager returns RESULT_OK. A second failure to
     * read the seed now shows a server error and is logged, rather than reopening the manager, so
     * the two screens cannot loop.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == RequestCode.REQUEST_SKYC.ordinal && resultCode == Activity.RESULT_OK) {
            try {
                val pair = KeyPair.fromSecretSeed(AccountKeys.getDecryptedSeed(context))
                findViewById<ProgressBar>(ViewIds.progressBar).visibility = View.VISIBLE
                getAccount(pair)
            } catch (e: java.lang.Exception) {
                if (context != null) {
                    ToastUtils.showMessage(context, context.getString(R.string.server_error))
                    AnalyticsLogger.logTryCatch("UserAgreementActivity", e.message, context)
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_user_agreement)
        agreementManage()

        // SYSTEM_UI_FLAG_LIGHT_STATUS_BAR exists only from API 23 (M), hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        }

        val sharedPreferencesHandler = SharedPreferencesHandler(this)
        // Shows the same inflation destination that createTxAndSendForSign puts in the set-options
        // operation.
        findViewById<TextView>(ViewIds.tvInflationDestination).setText("GCGX6HG346FYLVVLFQXO6KIS7CXW6TA2U5LY5FVHAI6UULDJRI2WMXXI")

        // Listeners are attached after agreementManage has filled the views.
        listeners()
    }

    /**
     * Posts to the UI thread so network callbacks on any thread can call it. INVISIBLE hides the
     * bar but keeps its layout space.
     */
    fun stopLoading() {
        runOnUiThread { findViewById<ProgressBar>(ViewIds.progressBar).visibility = View.INVISIBLE }
    }

    /**
     * The ordinal is used as the activity request code, so REQUEST_SKYC is 0. Reordering or
     * inserting constants changes that value.
     */
    enum class RequestCode {
        REQUEST_SKYC
    }


}
