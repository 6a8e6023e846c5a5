/*
 * Runs a tabbed address screen whose pages come from MyPagerAdapter, and drives a paid merchant
 * request once a page reports a chosen receiving address. The chain runs through several steps:
 * onSendButtonClicked, a merchant-info lookup, a confirmation dialog, posting the stored request
 * body to get a memo hash, a PIN check started for a result, an account fetch, and a signed
 * payment of 1 SKYC carrying that hash as its memo. The companion object holds mode, body,
 * segments and the QR text statically, so a factory such as newSkycIntent must fill them before
 * the activity starts. Callbacks that touch views do so inside runOnUiThread.
 */
package io.calrerex.messenger.activities

import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.google.gson.Gson
import callbacks.AddressSelectListener
import interfaces.SkycMerchantInfoCallback
import hb.SubmitTransactionListener
import io.calrerex.messenger.R
import io.calrerex.messenger.adapters.MyPagerAdapter
import io.calrerex.messenger.helpers.AppUtils
import io.calrerex.messenger.helpers.AssetRegistry
import io.calrerex.messenger.helpers.DebugLog
import io.calrerex.messenger.helpers.DialogHelper
import io.calrerex.messenger.models.BodyAuthRequest
import io.calrerex.messenger.models.SharedPreferencesHandler
import io.calrerex.messenger.models.SkycMerchant.GetSkycMerchantData
import io.calrerex.messenger.views.ToastUtils
import app.ui.AccountKeys
import app.network.HorizonClient
import app.network.WalletApiClient
import app.resources4.ViewIds
import callbacks.AccountCallback
import segments.SegmentItem
import json.JsonRequestBody
import org.calrerex.sdk.Asset
import org.calrerex.sdk.KeyPair
import org.calrerex.sdk.Memo
import org.calrerex.sdk.PaymentOperation
import org.calrerex.sdk.Transaction
import org.calrerex.sdk.TransactionCallback
import org.calrerex.sdk.responses.AccountResponse

/**
 * As an AddressSelectListener it receives the chosen address in onSendButtonClicked, which starts
 * the merchant flow.
 */
class AddressManagerActivity : BaseActivity(), AddressSelectListener {
    /**
     * Request code for the PIN screen; onActivityResult continues the payment only for results
     * carrying this code.
     */
    var verifyPinRequestCode = 50
    /**
     * Help image URL and help text for the current tab, read by the help button and help text
     * view; manageTab swaps them when the tab changes.
     */
    var helpImage = ""
    var helpText = ""
    /**
     * Memo hash returned by postMerchantMemo; it is set before the PIN screen opens, and both
     * onActivityResult and getAccount's success path require it to be non-null.
     */
    var memoHash: String? = null
    var context: Context = this


    /**
     * Wires the toolbar, the starting help content and the tab clicks. It also captures def, which
     * manageTab dereferences with !!, so it must run before any tab is selected; onCreate calls it
     * ahead of iniViewpager for that reason.
     */
    private fun setup() {

        // The light status bar flag exists from API 23 (M), so older devices keep the default bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        }

        setSupportActionBar(findViewById(ViewIds.toolbar))
        helpText = resources.getString(R.string.tab1_help)
        helpImage = DialogHelper.pubAddressUrl
        findViewById<TextView>(ViewIds.helpTextView).text = helpText

        findViewById<TabLayout>(ViewIds.tabLayout).setupWithViewPager(findViewById(ViewIds.viewPager))
        // Keeps tab2's original colors so unselected tabs can be reset to them after the selected
        // one is painted white.
        def = findViewById<TextView>(ViewIds.tab2).textColors
        findViewById<TextView>(ViewIds.tab1).setOnClickListener {
            manageTab(0)
            findViewById<ViewPager>(ViewIds.viewPager).setCurrentItem(0,true)
        }

        findViewById<TextView>(ViewIds.tab2).setOnClickListener {
            manageTab(1)
            findViewById<ViewPager>(ViewIds.viewPager).setCurrentItem(1,true)
        }
        findViewById<TextView>(ViewIds.tab3).setOnClickListener {
            manageTab(2)
            findViewById<ViewPager>(ViewIds.viewPager).setCurrentItem(2,true)
        }
        findViewById<ImageView>(ViewIds.helpButton).setOnClickListener {
            DialogHelper.showImageDialog(helpImage, this)
        }
        findViewById<ImageView>(ViewIds.backButton).setOnClickListener {
            onBackPressed()
            finish()
        }

    }

    /**
     * Fetches the current account so the transaction can be built from it. A failure hides the
     * progress bar and shows the error. On success the bar stays visible and is hidden later by
     * the submit callbacks.
     */
    private fun getAccount() {
        findViewById<ProgressBar>(ViewIds.progressBar).visibility = View.VISIBLE
        WalletApiClient.getInstance(this).getAccountInfo(AppUtils.getAccountId(), object : AccountCallback {
            override fun onResult(response: AccountResponse?, success: Boolean, errorMessage: String?, responseCode: Int) {
                if (!success) {
                    if (context != null)
                        runOnUiThread {
                            findViewById<ProgressBar>(ViewIds.progressBar).visibility = View.GONE
                            ToastUtils.showError(context, errorMessage)
                        }
                } else {
                    if (context != null)
                        runOnUiThread {
                            // The payment is built only when a memo hash exists; response is
                            // asserted non-null on the success path.
                            memoHash?.let { submitPaymentSkyc(it, response!!) }
                        }
                }
            }
        })
    }

    /**
     * Page swipes also call manageTab, so the custom tab strip follows the pager and not only tab
     * clicks.
     */
    private fun iniViewpager() {
        findViewById<ViewPager>(ViewIds.viewPager).addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            override fun onPageSelected(position: Int) {
                manageTab(position)
            }
        })
        // mode comes from the companion object set by the intent factory, so the adapter is given
        // whichever mode the last factory call left.
        val adapter = MyPagerAdapter(supportFragmentManager, this, mode, this)
        findViewById<ViewPager>(ViewIds.viewPager).adapter = adapter
        // An offscreen limit equal to the page count keeps every page alive instead of recreating
        // pages on swipe.
        findViewById<ViewPager>(ViewIds.viewPager).offscreenPageLimit = adapter.count
    }

    var def: ColorStateList? = null

    /**
     * Position 0 slides the indicator to x = 0 and whitens tab1. Position 1 whitens tab3 and moves
     * the indicator. Any other position changes no colors or indicator and only re-applies the
     * current help text. Each handled branch also swaps helpImage and helpText.
     */
    fun manageTab(pos: Int) {
        when (pos) {
            0 -> {
                findViewById<TextView>(ViewIds.tabIndicator).animate().x(0f).duration = 100
                findViewById<TextView>(ViewIds.tab1).setTextColor(Color.WHITE)
                findViewById<TextView>(ViewIds.tab2).setTextColor(def!!)
                findViewById<TextView>(ViewIds.tab3).setTextColor(def!!)
                helpImage = DialogHelper.pubAddressUrl
                helpText = resources.getString(R.string.tab1_help)
            }
            1 -> {
                findViewById<TextView>(ViewIds.tab1).setTextColor(def!!)
                findViewById<TextView>(ViewIds.tab3).setTextColor(Color.WHITE)
                findViewById<TextView>(ViewIds.tab2).setTextColor(def!!)
                // Indicator target is twice tab2's width, e.g. a 300 px tab gives x = 600.
                val x = findViewById<TextView>(ViewIds.tab2).width * 2
                findViewById<TextView>(ViewIds.tabIndicator).animate().x(x.toFloat()).duration = 100
                helpImage = DialogHelper.qrScannerUrl
                helpText = resources.getString(R.string.tab3_help)
            }
        }
        findViewById<TextView>(ViewIds.helpTextView).text = helpText
    }


    override fun onSendButtonClicked(receptorPublic: String) {
        getMerchantInfo(receptorPublic)
    }

    /**
     * Looks up merchant info for the chosen address. Success opens the confirmation dialog with
     * the returned data, which may be null, and failure shows errorText. Both paths hide the
     * progress bar first.
     */
    private fun getMerchantInfo(receptorPublic: String) {
        findViewById<ProgressBar>(ViewIds.progressBar).visibility = View.VISIBLE
        WalletApiClient.getInstance(this).getSkycMerchantInfo(object : SkycMerchantInfoCallback {
            override fun callback(success: Boolean, data: GetSkycMerchantData?, errorText: String) {
                if (success) {
                    if (context != null)
                        runOnUiThread {
                            findViewById<ProgressBar>(ViewIds.progressBar).visibility = View.GONE
                            showMerchantInfoDialog(receptorPublic, data)
                        }
                } else {
                    if (context != null)
                        runOnUiThread {
                            findViewById<ProgressBar>(ViewIds.progressBar).visibility = View.GONE
                            ToastUtils.showError(this@AddressManagerActivity, errorText)
                        }
                }
            }
        }, receptorPublic)
    }

    /**
     * Shows merchant details for confirmation. Only Confirm continues the flow; Cancel just closes
     * the dialog.
     */
    private fun showMerchantInfoDialog(receptorPublic: String, data: GetSkycMerchantData?) {
        val factory = LayoutInflater.from(this)
        val dialogView: View = factory.inflate(R.layout.dialog_skyc_merchant, null)
        val alertDialog = AlertDialog.Builder(this).create()

        alertDialog.setView(dialogView)
        alertDialog.show()
        // Set after show() so the dialog's window already exists; the safe call skips it if the
        // window is null.
        alertDialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        var code = ""
        // Joins segment titles with " , ": titles A, B, C give "A , B , C". Each item is compared
        // with the last one by !=, so the separator is left out after the last item and after any
        // item equal to it.
        for (i in segments.indices) {
            code = code + (if (segments[i] != segments[segments.size - 1]) segments[i].title + " , " else segments[i].title)
        }
        dialogView.findViewById<TextView>(ViewIds.merchantSegments).text = code
        dialogView.findViewById<TextView>(ViewIds.merchantName).text = data?.name ?: ""
        dialogView.findViewById<TextView>(ViewIds.merchantPhone).text = data?.phone ?: ""
        dialogView.findViewById<TextView>(ViewIds.merchantAddress).text = data?.address ?: ""
        dialogView.findViewById<TextView>(ViewIds.merchantCertNumber).text = data?.businessCertNumber ?: ""
        // A missing name, phone, address or certificate number shows as empty text, while a
        // missing description falls back to a placeholder string.
        dialogView.findViewById<TextView>(ViewIds.merchantDescription).text = data?.description ?: resources.getString(R.string.no_description_provided)

        dialogView.findViewById<Button>(ViewIds.confirmButton).setOnClickListener {
            // The confirmed address is written into the shared companion body, which is then
            // serialized for the merchant call and later used as the payment destination.
            body?.receptor_public = receptorPublic
            alertDialog.dismiss()
            sendBodyToMerchant(body) }
        dialogView.findViewById<Button>(ViewIds.cancelButton).setOnClickListener {
            alertDialog.dismiss()
        }

    }

    /**
     * Posts the request body as JSON. The response data is kept as memoHash and the PIN screen is
     * started for a result, so the payment proceeds only after onActivityResult sees RESULT_OK.
     */
    fun sendBodyToMerchant(body: BodyAuthRequest?) {
        findViewById<ProgressBar>(ViewIds.progressBar).visibility = View.VISIBLE
        // Serializes the companion-held body, including the receptor_public set in the dialog.
        val data = JsonRequestBody(Gson().toJson(AddressManagerActivity.body))
        WalletApiClient.getInstance(this).postMerchantMemo(
                data
        ) { success, data, errorMessage ->
            if (!success) {
                if (context != null)
                    runOnUiThread {
                        findViewById<ProgressBar>(ViewIds.progressBar).visibility = View.GONE
                        ToastUtils.showError(context, errorMessage)
                    }
            } else {
                if (context != null)
                    runOnUiThread {
                        findViewById<ProgressBar>(ViewIds.progressBar).visibility = View.GONE
                        val verifyPinIntent = WalletManagerActivity.newVerifyPinIntent(context)
                        memoHash = data
                        startActivityForResult(verifyPinIntent, verifyPinRequestCode)
                    }
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any other request code, or any result other than RESULT_OK, ends the flow here with
        // memoHash left as it was.
        if (requestCode == verifyPinRequestCode) {
            when (resultCode) {
                RESULT_OK -> {
                    if (memoHash != null)
                        getAccount()
                }
            }
        }
    }

    /**
     * Builds a transaction from the fetched account with the memo hash attached. It pays 1 unit of
     * the SKYC asset, issued by the registry's SKYC issuer, to the confirmed address.
     */
    private fun submitPaymentSkyc(memoHash: String, accountResponse: AccountResponse) {
        val collectorId = AssetRegistry.getInstance().getIssuer2("SKYC")
        val config = SharedPreferencesHandler(this)
        val withMemo = Transaction.Builder(accountResponse, HorizonClient.networkOf(config))
                .setBaseFee(50000)
                .setTimeout(10800) //3hours
                .addMemo(Memo.hash(memoHash))
                .addOperation(
                    PaymentOperation.Builder(
                        body?.receptor_public,
                        Asset.createNonNativeAsset("SKYC", collectorId),
                        "1"
                    ).build()
                )
                .build()
        // Signs with the key pair rebuilt from the decrypted stored seed; signing must come before
        // the transaction is handed to the submit task.
        val keyPair: KeyPair = KeyPair.fromSecretSeed(AccountKeys.getDecryptedSeed(this))
        withMemo.sign(keyPair)
        val mSubmitTransactionListener: SubmitTransactionListener = object : SubmitTransactionListener {
            // Failure is only logged, so the progress bar stays visible and the user sees no
            // message.
            override fun onFailure() {
                DebugLog.log("onError")
            }

            // On success it hides the progress bar, shows a success toast and hands off to
            // launchWallet.
            override fun onSuccess() {
                runOnUiThread {
                    if (context != null) {
                        findViewById<ProgressBar>(ViewIds.progressBar).visibility = View.GONE
                        ToastUtils.showSuccess(context, getString(R.string.send_success_message))
                        launchWallet()
                    }
                }
            }
        }
        val mTransactionCallback = TransactionCallback { codes, s ->
            runOnUiThread {
                // Messages from the submission are shown only when non-null, non-empty and not the
                // literal "empty".
                if (context != null && s != null && s.isNotEmpty() && s != "empty") {
                    findViewById<ProgressBar>(ViewIds.progressBar).visibility = View.GONE
                    ToastUtils.showWithIcon(context, s, R.drawable.info_white)
                }
            }
        }
        val task = HorizonClient.newSubmitTransactionTask(
                mSubmitTransactionListener, mTransactionCallback,
                config, withMemo)
        // Runs the submission; the listener and callback above report its outcome.
        task.execute()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_address_manager)
        setup()
        iniViewpager()
    }

    override fun onPause() {
        super.onPause()
        // Clearing qrContent on pause means the QR value given to newQrIntent lasts only until the
        // screen first pauses, including when the PIN screen opens over it.
        DebugLog.log("qrContent clear")
        qrContent = null
    }

    /**
     * Static state filled by the intent factories before launch. It outlives any one activity
     * instance, so values from an earlier launch stay until a factory overwrites them. For
     * example, newNormalIntent resets mode but leaves body and segments from a previous
     * newSkycIntent call.
     */
    companion object {
        private var qrContent: String? = null
        private var mode = ""
        private var body: BodyAuthRequest? = null
        private var ARG_ASSET_CODE = "ARG_ASSET_CODE"
        private val segments = ArrayList<SegmentItem>()

        fun newNormalIntent(context: Context): Intent {
            mode = "normal"
            return Intent(context, AddressManagerActivity::class.java)
        }

        /**
         * Uses the same mode as a normal launch and stores the scanned text for getQrContent.
         */
        fun newQrIntent(context: Context, qrContent: String): Intent {
            mode = "normal"
            setQrContent(qrContent)
            return Intent(context, AddressManagerActivity::class.java)
        }

        fun getQrContent(): String? {
            return qrContent
        }

        fun setQrContent(qrContent: String?) {
            this.qrContent = qrContent
        }

        /**
         * Replaces the segment list rather than appending to it, and sets mode to skyc. segments
         * must not be null because of the !!, and body becomes the request later posted and paid
         * against.
         */
        fun newSkycIntent(context: Context, segments: List<SegmentItem>?, body: BodyAuthRequest): Intent {
            AddressManagerActivity.segments.clear()
            AddressManagerActivity.segments.addAll(segments!!)
            mode = "skyc"
            AddressManagerActivity.body = body
            return Intent(context, AddressManagerActivity::class.java)
        }
    }






}
