/*
 * Runs a withdrawal of the IRT token balance to the user's registered IBAN. Each time the screen
 * resumes, it loads the refund limits and then the IBAN status, and it shows the amount form only
 * when a non-empty IBAN with status 0 comes back. A valid amount is posted to get a preview, which
 * is shown in a bottom sheet. Confirming stores that preview in previewData and opens
 * WalletManagerActivity for a result. When that result is OK, the preview's hash is signed and
 * sent with the preview's total amount as the final refund, and the returned payload is shown as
 * an invoice dialog that can be shared as an image.
 */
package io.calrerex.messenger.activities.irt

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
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
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.content.FileProvider

import com.bumptech.glide.Glide
import com.google.android.material.bottomsheet.BottomSheetBehavior

import hb.MarketRefundCallback
import hb.RefundFinalCallback
import hb.RefundPostCallback

import io.calrerex.messenger.R
import io.calrerex.messenger.activities.BaseActivity
import io.calrerex.messenger.activities.WalletManagerActivity
import io.calrerex.messenger.activities.kyc.RefundInformationActivity
import io.calrerex.messenger.adapters.InvoiceListAdapter
import io.calrerex.messenger.helpers.AnalyticsLogger
import io.calrerex.messenger.helpers.AppUtils
import io.calrerex.messenger.helpers.DebugLog
import io.calrerex.messenger.helpers.InvoiceItem
import io.calrerex.messenger.helpers.ProgressDialogHelper
import io.calrerex.messenger.models.GetFederationRequest.GetFederationData
import io.calrerex.messenger.models.SharedPreferencesHandler
import io.calrerex.messenger.models.marketrefundrequest.MarketRefundData
import io.calrerex.messenger.models.refundfinalrequest.RefundFinalData
import io.calrerex.messenger.models.refundpost1.RefundPostFirstData
import io.calrerex.messenger.views.MyEditText
import io.calrerex.messenger.views.ToastUtils

import org.calrerex.sdk.Util

import app.webbridge.MessageSigner
import app.ui.AccountKeys
import app.network.WalletApiClient
import callbacks.FederationCallback2
import app.resources4.ViewIds

import java.io.File
import java.math.BigDecimal

/**
 * Screen for the IRT refund flow; all server calls go through the WalletApiClient singleton, and
 * the UI is driven by the callbacks below.
 */
class IrtWithdrawActivity : BaseActivity() {

    companion object {
        fun createIntent(context: Context): Intent {
            return Intent(context, IrtWithdrawActivity::class.java)
        }
    }

    /**
     * Reused for every invoice: manageDataForInvoice clears and refills this one list and returns
     * it. An adapter built from an earlier result therefore shares its contents with the next one.
     */
    private var invoiceList = ArrayList<InvoiceItem>()
    private var context: Context = this
    /**
     * destination, finalAmount and memo are filled from the first refund post response, with ""
     * when a field is missing.
     */
    private var destination: String? = null
    private var finalAmount: String? = null
    private var memo: String? = null
    /**
     * Refund limits held as decimal strings from getRefundData. They stay "0" until that call
     * succeeds, so a withdraw tapped earlier fails the max check for any positive amount and shows
     * the max toast with 0.
     */
    private var min_amount:String="0"
    private var max_amount:String="0"

    private var memory = SharedPreferencesHandler(null)
    /**
     * Request code passed to startActivityForResult when WalletManagerActivity is opened;
     * onActivityResult acts only on this code.
     */
    private var verifyPinRequestCode = 456
    /**
     * Preview kept when the user confirms it. Its hash is signed, and its total_amount, hash and
     * refund_id go into the final request, so it must be set before the PIN screen returns.
     */
    private var previewData: RefundPostFirstData? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout must be set first, because setup and listeners both look up views and the
        // bottom sheet behavior.
        setContentView(R.layout.activity_irt_withdraw)
        setup()
        listeners()
    }

    override fun onResume() {
        super.onResume()
        // Reloading here refreshes the limits and the IBAN state on every return to the screen,
        // including right after WalletManagerActivity finishes.
        getRefundData()
    }

    /**
     * Fetches the IRT refund limits and chains the IBAN query only after they arrive. On success
     * the progress bar shown here stays visible until getIbanRequest's callback hides it; on
     * failure it is hidden and the server message is toasted.
     */
    private fun getRefundData() {
        findViewById<ProgressBar>(ViewIds.progress_bar).visibility = VISIBLE
        val tokenCode = "IRT"
        val walletApiClient = WalletApiClient.getInstance(this@IrtWithdrawActivity)
        walletApiClient.getMarketRefund(
            tokenCode,
            object : MarketRefundCallback {
                override fun onResult(
                    b: Boolean,
                    marketRefundResponse: MarketRefundData?,
                    errorMessage: String?
                ) {
                    if (b) {
                        if (context != null) {
                            // The limits are written on the UI thread, the same thread on which
                            // the click listeners read them.
                            runOnUiThread {
                                // A null response or field falls back to "0", which fails
                                // BigDecimal-free comparisons only as described for the fields.
                                max_amount = marketRefundResponse?.refund_limit_max?:"0"
                                min_amount = marketRefundResponse?.refund_limit_min?:"0"
                                getIbanRequest()
                            }
                        }
                    } else {
                        if (context != null) {
                            runOnUiThread {
                                findViewById<ProgressBar>(ViewIds.progress_bar).visibility = GONE
                                //error
                                ToastUtils.show(this@IrtWithdrawActivity, errorMessage)
                            }
                        }
                    }
                }

            })

    }

    /**
     * Asks the server for the stored refund account and switches between the IBAN view and the
     * no-IBAN view. It always hides the progress bar, whichever branch runs.
     */
    private fun getIbanRequest() {
        findViewById<ProgressBar>(ViewIds.progress_bar).visibility = VISIBLE
        WalletApiClient.getInstance(this@IrtWithdrawActivity).getRefundInformation(object :
            FederationCallback2 {
            override fun onResult(
                getFederationData: GetFederationData?,
                b: Boolean,
                msg: String?
            ) {
                if (b) {
                    runOnUiThread {
                        findViewById<ProgressBar>(ViewIds.progress_bar).visibility = GONE

                        val iban = getFederationData?.iban
                        val status = getFederationData?.status
                        // For example, an IBAN "" or a status of 1 shows the no-IBAN layout. Only
                        // a non-empty IBAN together with status 0 reveals the withdraw form; in
                        // the other branch the form keeps whatever visibility it already has.
                        if ((iban.isNullOrEmpty()) || (status == null) || (status.toInt() != 0)) {
                            findViewById<LinearLayout>(ViewIds.layout_iban).visibility =GONE
                            findViewById<LinearLayout>(ViewIds.layout_no_iban).visibility =VISIBLE
                        } else {
                            findViewById<LinearLayout>(ViewIds.layout_iban).visibility =VISIBLE
                            findViewById<LinearLayout>(ViewIds.layout_withdraw_form).visibility =VISIBLE
                            findViewById<LinearLayout>(ViewIds.layout_no_iban).visibility =GONE
                            findViewById<TextView>(ViewIds.tv_iban).text =
                                getFederationData?.iban
                        }
                    }
                } else {
                    runOnUiThread {
                        findViewById<ProgressBar>(ViewIds.progress_bar).visibility = GONE
                        ToastUtils.show(this@IrtWithdrawActivity, msg)
                    }
                }
            }

        })
    }

    /**
     * First refund step: posts the already checked amount with type "normal" (the same type the
     * final submit uses). On success it stores the response fields and opens the preview sheet
     * with the same behavior instance; on failure it only toasts.
     */
    private fun marketRefundPost1(tokenCode: String, amount1: Double, behavior: BottomSheetBehavior<LinearLayout>) {
        findViewById<ProgressBar>(ViewIds.progress_bar).visibility = VISIBLE
        val walletApiClient = WalletApiClient.getInstance(this)
        walletApiClient.postMarketRefund(tokenCode, amount1, "normal", object : RefundPostCallback {
            override fun onResult(
                b: Boolean,
                marketRefundResponse: RefundPostFirstData?,
                errorMessage: String?
            ) {
                findViewById<ProgressBar>(ViewIds.progress_bar).visibility = GONE
                if (b) {
                    destination=marketRefundResponse?.destination?:""
                    finalAmount=marketRefundResponse?.amount?:""
                    memo=marketRefundResponse?.refund_id?:""
                    showBottomSheetPreviewRefund(marketRefundResponse, behavior)
                } else {
                    ToastUtils.show(this@IrtWithdrawActivity, errorMessage)
                }
            }
        })
    }

    /**
     * Wires every control on the screen. The BottomSheetBehavior built here is passed down to
     * marketRefundPost1 and the preview sheet, so all of them drive one sheet.
     */
    private fun listeners() {
        val bottomSheet = findViewById<CoordinatorLayout>(ViewIds.cl_sheet_irt_withdraw)
        val bottomSheetLayout = bottomSheet.findViewById<LinearLayout>(ViewIds.bottom_sheet_irt_acc)
        // BottomSheetBehavior.from returns the behavior attached to the layout's params, so it is
        // the same instance that setup set to hidden. It peeks at _300sdp and can grow to _500sdp.
        val behavior = BottomSheetBehavior.from(bottomSheetLayout)
        var maxHeight = resources.getDimension(R.dimen._300sdp).toInt()
        behavior.peekHeight = maxHeight
        val extendedHeight = resources.getDimension(R.dimen._500sdp).toInt()
        behavior.maxHeight = extendedHeight
        // Holds the last formatted text so that the watcher can recognise its own setText call.
        var latestData = ""
        findViewById<MyEditText>(ViewIds.etv_withdraw).addMyTextWatcher { value ->
            if (value != latestData) {
                latestData = AppUtils.formatAmount(value.replace(",", ""))
                findViewById<MyEditText>(ViewIds.etv_withdraw).setText(latestData)
                findViewById<MyEditText>(ViewIds.etv_withdraw).setSelection(latestData.length)
            }
            // Withdraw is enabled for any non-empty text; the amount itself is validated only on
            // click.
            findViewById<Button>(ViewIds.btn_withdraw).isEnabled = value.isNotEmpty()
        }
        findViewById<Button>(ViewIds.btn_refund_info).setOnClickListener {
            startActivity(RefundInformationActivity.createIntent(this))
        }
        // Fills the smaller of the server maximum and the wallet balance, as an integer. Example:
        // max 5000000 and balance 1200000.7 fill 1200000; max 300000 and balance 1200000 fill
        // 300000. A balance such as 0.5 truncates to 0, which leaves the field unchanged.
        findViewById<Button>(ViewIds.btn_max_amount).setOnClickListener {
            var max = BigDecimal(max_amount)
            var inWallet = BigDecimal(AccountKeys.getBalance("IRT"))
            if (max > inWallet) {
                if (inWallet.toInt() > 0) {
                    findViewById<MyEditText>(ViewIds.etv_withdraw).setText(inWallet.toInt().toString())
                }
            }
                else {
                findViewById<MyEditText>(ViewIds.etv_withdraw).setText(max.toInt().toString())
            }
        }

        findViewById<ImageView>(ViewIds.img_refund_info).setOnClickListener {
            startActivity(RefundInformationActivity.createIntent(this))
        }
        // Checks are made in this order: balance, then minimum, then maximum, and the first
        // failure picks the toast. Example: with min 100000, max 5000000 and balance 2000000,
        // "50,000" parses to 50000, passes the balance check and gets the minimum toast.
        findViewById<Button>(ViewIds.btn_withdraw).setOnClickListener {
            try {
                AppUtils.hideKeyboard(this)
                val requestePrice=findViewById<MyEditText>(ViewIds.etv_withdraw).text()
                val amount=requestePrice.replace(",","").toDouble()
                if (amount<=AccountKeys.getBalance("IRT").toDouble()) {
                    if (amount >= min_amount.toDouble()) {
                        if (amount <= max_amount.toDouble()) {
                            AppUtils.hideKeyboard(this)
                            marketRefundPost1("IRT",amount,behavior)

                        } else {
                            ToastUtils.show(
                                this@IrtWithdrawActivity,
                                getString(R.string.maxpRequestIs) + " ${BigDecimal(max_amount).toInt()} " + getString(
                                    R.string.IRT
                                )
                            )
                        }
                    }else {
                        DebugLog.log("A")
                        ToastUtils.show(
                            this@IrtWithdrawActivity,
                            getString(R.string.minimpRequestIs) + " ${BigDecimal(min_amount).toInt()} " + getString(
                                R.string.IRT
                            )
                        )
                    }
                }else{
                    ToastUtils.show(
                        this@IrtWithdrawActivity,
                        getString(R.string.balance_price_not_enough)
                    )
                }
            } catch (e: Exception) {
                DebugLog.log("B")

                ToastUtils.show(context, getString(R.string.invalid_amount))
            }
        }

        // Add a callback to handle state changes
        behavior.addBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
            // Keeps the dimming overlay in step with the sheet: it is shown when the sheet is
            // expanded and removed when it is hidden. Other states leave it as it is.
            override fun onStateChanged(bottomSheet: View, newState: Int) {
                DebugLog.log("111 " + newState)
                when (newState) {
                    BottomSheetBehavior.STATE_EXPANDED -> {
                        // Bottom sheet is expanded
                        findViewById<View>(ViewIds.view_sheet_overlay)?.visibility = View.VISIBLE

                    }

                    BottomSheetBehavior.STATE_HIDDEN -> {
                        // Bottom sheet is hidden
                        findViewById<View>(ViewIds.view_sheet_overlay)?.visibility = View.GONE

                    }
                }
            }

            override fun onSlide(bottomSheet: View, slideOffset: Float) {
            }
        })

        // Tapping outside the sheet hides it and the overlay at once, without waiting for the
        // state callback.
        findViewById<View>(ViewIds.view_sheet_overlay)?.setOnClickListener {
            behavior.state = BottomSheetBehavior.STATE_HIDDEN
            findViewById<View>(ViewIds.view_sheet_overlay)?.visibility = View.GONE
        }
        findViewById<ImageView>(ViewIds.img_back).setOnClickListener {
            finish()
        }
    }

    /**
     * Sets a light status bar on API 23 and above, starts the sheet hidden and shows the IRT
     * balance.
     */
    private fun setup() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        }

        try {
            val bottomSheet = findViewById<CoordinatorLayout>(ViewIds.cl_sheet_irt_withdraw)
            val bottomSheetLayout = bottomSheet.findViewById<LinearLayout>(ViewIds.bottom_sheet_irt_acc)
            val behavior = BottomSheetBehavior.from(bottomSheetLayout)
            behavior.state = BottomSheetBehavior.STATE_HIDDEN
            // The balance is truncated toward zero before formatting; for example "1234567.89"
            // becomes "1234567". If the string cannot be parsed, the catch shows the raw balance
            // instead.
            var balance = BigDecimal(AccountKeys.getBalance("IRT")).toBigInteger().toString()
            balance = AppUtils.formatAmount(balance)
            findViewById<TextView>(ViewIds.tv_balance).text = balance
        } catch (e: java.lang.Exception) {
            findViewById<TextView>(ViewIds.tv_balance).text = AccountKeys.getBalance("IRT")
        }

    }

    /**
     * Toggles the sheet: it expands the sheet and shows the overlay unless the sheet is already
     * expanded, in which case it hides it. In both cases it then refills the sheet's fields and
     * rebinds its buttons from payload.
     */
    private fun showBottomSheetPreviewRefund(payload: RefundPostFirstData?, behavior: BottomSheetBehavior<LinearLayout>) {
        if (behavior.state != BottomSheetBehavior.STATE_EXPANDED) {
            findViewById<CoordinatorLayout>(ViewIds.cl_sheet_irt_withdraw)?.visibility = View.VISIBLE
            behavior.state = BottomSheetBehavior.STATE_EXPANDED
            findViewById<View>(ViewIds.view_sheet_overlay)?.visibility = View.VISIBLE

        } else {
            behavior.state = BottomSheetBehavior.STATE_HIDDEN
        }
        try {findViewById<CoordinatorLayout>(ViewIds.cl_sheet_irt_withdraw)?.findViewById<TextView>(ViewIds.tv_sheet_amount)?.text = AppUtils.removeZero(payload?.amount.toString()).toDouble()
            .let { AppUtils.formatDecimal(it) }
        } catch (e: Exception) {
            findViewById<CoordinatorLayout>(ViewIds.cl_sheet_irt_withdraw)?.findViewById<TextView>(ViewIds.tv_sheet_amount)?.text = payload?.amount.toString()
        }
        // Copies the text of the tv_iban view found from the activity root into the sheet's own
        // tv_iban.
        findViewById<CoordinatorLayout>(ViewIds.cl_sheet_irt_withdraw)?.findViewById<TextView>(ViewIds.tv_iban)?.text = findViewById<TextView>(ViewIds.tv_iban).text.toString()
        findViewById<CoordinatorLayout>(ViewIds.cl_sheet_irt_withdraw)?.findViewById<TextView>(ViewIds.tv_sheet_fee)?.text =
            AppUtils.formatAmount(payload?.fee_price.toString()) + ' ' + getString(R.string.IRR)
            findViewById<CoordinatorLayout>(ViewIds.cl_sheet_irt_withdraw)?.findViewById<TextView>(ViewIds.tv_sheet_refund_price)?.text =
                AppUtils.formatAmount(payload?.refund_price.toString()) + ' ' + getString(R.string.IRR)

        // The bank logo row is made visible and loaded with Glide only when the payload has a
        // bank_logo. Otherwise the row keeps its current visibility.
        if (payload != null) {
            payload.bank_logo?.let {
                findViewById<LinearLayout>(ViewIds.layout_bank_logo).visibility = View.VISIBLE
                Glide.with(this@IrtWithdrawActivity).load(it)
                    .into(findViewById<CoordinatorLayout>(ViewIds.cl_sheet_irt_withdraw).findViewById<ImageView>(ViewIds.img_bank_logo))
            }
        }


        // setOnClickListener replaces any earlier listener, so re-showing the sheet binds these
        // buttons to the latest payload.
        findViewById<CoordinatorLayout>(ViewIds.cl_sheet_irt_withdraw)?.findViewById<ImageView>(ViewIds.img_close_sheet)?.setOnClickListener {
                behavior.state = BottomSheetBehavior.STATE_HIDDEN

        }
        findViewById<CoordinatorLayout>(ViewIds.cl_sheet_irt_withdraw)?.findViewById<Button>(ViewIds.btn_confirm_refund)?.setOnClickListener {
                behavior.state = BottomSheetBehavior.STATE_HIDDEN
            // previewData must be stored before launching, because onActivityResult reads its hash
            // once the PIN screen returns OK.
            this.previewData = payload!!
            startActivityForResult(WalletManagerActivity.createIntent(this@IrtWithdrawActivity), verifyPinRequestCode)

        }
    }

    /**
     * Only an OK result for verifyPinRequestCode continues the refund. A cancel, or a missing
     * hash, ends the flow silently.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        when (requestCode) {
            verifyPinRequestCode -> {
                if (resultCode == Activity.RESULT_OK) {
                    val signedHash = signRefundHash()
                    if (signedHash != null) {
                        startRefundTransaction(signedHash)
                    }
                }
            }
        }
    }

    /**
     * Dialog form of the preview: it is not cancelable, so only its two buttons close it. The
     * amount passes through removeZero without decimal formatting, and IRR is appended to the fee
     * and refund price with no space. Confirming follows the same previewData and PIN-result path
     * as the sheet.
     */
    private fun showDialogPreviewRefund(payload: RefundPostFirstData?) {
        val alert = AlertDialog.Builder(this)
        val inflater = this.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val resetPassDialog = inflater.inflate(R.layout.dialog_preview_refund, null)
        alert.setView(resetPassDialog)
        alert.create()
        alert.setCancelable(false)
        val dialog = alert.show()
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        resetPassDialog?.findViewById<TextView>(ViewIds.tv_preview_desc)?.text = payload?.preview_desc
        resetPassDialog?.findViewById<TextView>(ViewIds.tv_preview_code)?.text =payload?.code
        try {
            resetPassDialog?.findViewById<TextView>(ViewIds.tv_preview_amount)?.text = AppUtils.removeZero(payload?.amount.toString())
        } catch (e: Exception) {
            resetPassDialog?.findViewById<TextView>(ViewIds.tv_preview_amount)?.text = payload?.amount.toString()
        }
        resetPassDialog?.findViewById<TextView>(ViewIds.tv_preview_fee)?.text =
            AppUtils.formatAmount(payload?.fee_price.toString()) + getString(R.string.IRR)
        resetPassDialog?.findViewById<TextView>(ViewIds.tv_preview_refund_price)?.text =
            AppUtils.formatAmount(payload?.refund_price.toString()) + getString(R.string.IRR)

        resetPassDialog?.findViewById<Button>(ViewIds.btn_cancel_preview)?.setOnClickListener {
            dialog.dismiss()
        }
        resetPassDialog?.findViewById<Button>(ViewIds.btn_confirm_preview)?.setOnClickListener {
            dialog.dismiss()
            this.previewData = payload!!
            startActivityForResult(WalletManagerActivity.createIntent(this), verifyPinRequestCode)

        }
    }

    /**
     * Converts the preview's hex hash into bytes and signs them with MessageSigner in this
     * activity's context. It returns null when there is no stored preview or hash.
     */
    private fun signRefundHash(): String? {
        // Returns null when there is no hash to sign
        val signMessage = previewData?.hash

        // Try signing the message with wallet:
        return if (signMessage != null) {
            val msgBytes = Util.hexToBytes(signMessage)
            MessageSigner.signBytes(this, msgBytes)
        } else {
            null
        }
    }

    /**
     * Shows both the progress bar and the blocking progress dialog; stopLoading is what later
     * hides both. A missing preview shows server_error instead.
     */
    private fun startRefundTransaction(signedHash: String) {

        if (previewData != null) {
            findViewById<ProgressBar>(ViewIds.progress_bar).visibility = VISIBLE
            ProgressDialogHelper.getInstance().show(this@IrtWithdrawActivity, getString(R.string.be_patient))
            // The final request uses the preview's total_amount, not the amount the user typed.
            var amount = previewData?.total_amount ?: ""
            finalSubmit(amount, signedHash)
        } else {
            ToastUtils.show(this@IrtWithdrawActivity, getString(R.string.server_error))
        }
    }
    /**
     * Second refund step: sends the IRT total amount, the signature, the type "normal", the
     * preview hash and refund_id. The callback moves onto the UI thread before touching views.
     */
    private fun finalSubmit(amount1: String, signedHash: String) {
        val walletApiClient = WalletApiClient.getInstance(this)
        walletApiClient.postRefundFinal(
            "IRT",
            amount1.toDouble(),
            signedHash,
            "normal",
            previewData?.hash ?: "",
            previewData?.refund_id,
            object : RefundFinalCallback {
                override fun onResult(
                    b: Boolean,
                    postRefundFinal: RefundFinalData?,
                    msg: String?
                ) {
                    if (b) {
                        runOnUiThread {
                            // The empty message hides the loaders without a toast. The invoice
                            // list is then built, the refund is logged for analytics and the
                            // invoice is shown.
                            stopLoading("")
                            val data=manageDataForInvoice(postRefundFinal)
                            AnalyticsLogger.logRefundToken("IRT",amount1,"normal",this@IrtWithdrawActivity)
                            showDialogInvoice(postRefundFinal,data)
                        }
                    }else {
                        runOnUiThread {
                            // A null failure message falls back to server_error, so a toast always
                            // appears on failure.
                            stopLoading(msg ?: getString(R.string.server_error))
                        }
                    }
                }

            })
    }
    /**
     * Clears both loading indicators and toasts msg only when it is non-empty.
     */
    private fun stopLoading(msg: String?) {

        if (!msg.isNullOrEmpty()){
            ToastUtils.show(this@IrtWithdrawActivity,msg)
        }
        findViewById<ProgressBar>(ViewIds.progress_bar).visibility = GONE
        ProgressDialogHelper.getInstance().dismiss()
    }
    /**
     * Builds the receipt dialog. The title, header and footer come from payload, and the rows come
     * from list through InvoiceListAdapter. Closing it dismisses the dialog and calls the base
     * activity's launchWallet.
     */
    private fun showDialogInvoice(payload: RefundFinalData?,list: ArrayList<InvoiceItem>) {
        val alert = AlertDialog.Builder(this)
        val inflater = this.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val confirmBuyDialog = inflater.inflate(R.layout.dialog_details, null)
        alert.setView(confirmBuyDialog)
        alert.create()
        val dialog =
            alert.show() // on creating the AlertDialog the customized AlertDialog will be created
        // and the view of the previous alert dialog will be has the customized view
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        val close_image = confirmBuyDialog.findViewById<ImageView>(ViewIds.img_close_invoice)
        close_image?.setOnClickListener {
            dialog.dismiss()
            super.launchWallet()
        }

        val headerView: View = inflater.inflate(R.layout.header_text, null)
        val footerView: View = inflater.inflate(R.layout.footer_text, null)
        headerView?.findViewById<TextView>(ViewIds.tv_header)?.text = payload?.header
        footerView?.findViewById<TextView>(ViewIds.tv_footer)?.text = payload?.footer

        confirmBuyDialog.findViewById<TextView>(ViewIds.tv_invoice_title)?.text = payload?.title
        // The header and footer are attached before the adapter is set at the end of this method.
        confirmBuyDialog.findViewById<ListView>(ViewIds.list_invoice)?.addFooterView(footerView);
        confirmBuyDialog.findViewById<ListView>(ViewIds.list_invoice)?.addHeaderView(headerView);

        // Shown here as the refund receipts show it: the shared dialog keeps its share picture hidden for ShaparakListActivity.
        confirmBuyDialog.findViewById<ImageView>(ViewIds.iv_share)?.visibility = VISIBLE
        // Captures the list as a bitmap and, when AppUtils.ensureStoragePermission passes, shares
        // cache/images/image.png through a chooser. FLAG_GRANT_READ_URI_PERMISSION lets the
        // receiving app read the content URI.
        confirmBuyDialog.findViewById<LinearLayout>(ViewIds.layout_share_invoice)?.setOnClickListener {
            val bitmap = AppUtils.captureListView(confirmBuyDialog.findViewById<ListView>(ViewIds.list_invoice))
            if (AppUtils.ensureStoragePermission(this, bitmap)) {
                val imagesFolder = File(this.cacheDir, "images")
                val file = File(imagesFolder, "image.png")
                // FileProvider only resolves this URI if the authority matches a provider declared
                // for the app and the path is covered by its paths configuration.
                val uri: Uri? = FileProvider.getUriForFile(this, "io.calrerex.messenger.fileprovider", file)

                if (uri != null) {
                    val share = Intent()
                    share.action = Intent.ACTION_SEND
                    share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                    share.setDataAndType(uri, contentResolver.getType(uri))
                    share.putExtra(Intent.EXTRA_STREAM, uri)
                    share.putExtra(Intent.EXTRA_TEXT, "")
                    startActivity(Intent.createChooser(share, "Choose an app"))
                }
            }
        }

        confirmBuyDialog.findViewById<ListView>(ViewIds.list_invoice)?.adapter = InvoiceListAdapter(this,list)

    }

    /**
     * Turns the final response into invoice rows. For each payload key, the label comes from
     * dictionary under the same key and the value from payload.
     */
    private fun manageDataForInvoice(postRefundFinal: RefundFinalData?):ArrayList<InvoiceItem> {
        invoiceList.clear()
        postRefundFinal?.payload?.entrySet()?.forEach {
            val invoice=InvoiceItem()
            try {
                val key= postRefundFinal?.dictionary?.get(it.key)
                val value= postRefundFinal?.payload?.get(it.key)
                // Entries with no dictionary label or no value are skipped. Every double quote is
                // removed from both texts, so a value that prints as "12,000" with quotes becomes
                // 12,000.
                if (key != null && value != null) {
                    invoice.setKey(key.toString().replace("\"", ""))
                    invoice.setValue(value.toString().replace("\"", ""))
                    invoiceList.add(invoice)
                }
            }catch (e:Exception){

            }
        }
        return invoiceList
    }


}
