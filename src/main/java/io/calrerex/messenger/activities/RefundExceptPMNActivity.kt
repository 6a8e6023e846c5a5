/*
 * Runs a screen where the user refunds an amount of one wallet asset. On open, the screen reads
 * the asset code from the launching intent and fetches the unit price, limits, fee and bank
 * details from the server. It then updates the total, fee and payout live as the amount is typed.
 * Submitting goes through several steps: a server preview, a confirm dialog, a PIN check launched
 * for result, a signature, and a final server call. The last step shows an invoice dialog that can
 * be shared as an image. The preview response is kept in the companion's previewData between the
 * dialog, the PIN result and the final call, so those steps must run in that order.
 */
package io.calrerex.messenger.activities

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.InputType
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.core.content.FileProvider
import app.network.WalletApiClient
import app.ui.AccountKeys
import app.webbridge.MessageSigner
import hb.MarketRefundCallback
import hb.RefundFinalCallback
import hb.RefundPostCallback
import io.calrerex.messenger.R
import io.calrerex.messenger.WalletApplication
import io.calrerex.messenger.adapters.InvoiceListAdapter
import io.calrerex.messenger.helpers.AnalyticsLogger
import io.calrerex.messenger.helpers.AppUtils
import io.calrerex.messenger.helpers.AssetRegistry
import io.calrerex.messenger.helpers.DebugLog
import io.calrerex.messenger.helpers.DecimalDigitsInputFilter
import io.calrerex.messenger.helpers.InvoiceItem
import io.calrerex.messenger.helpers.ProgressDialogHelper
import io.calrerex.messenger.models.SharedPreferencesHandler
import io.calrerex.messenger.models.marketrefundrequest.MarketRefundData
import io.calrerex.messenger.models.refundfinalrequest.RefundFinalData
import io.calrerex.messenger.models.refundpost1.RefundPostFirstData
import io.calrerex.messenger.views.MyEditText
import io.calrerex.messenger.views.ToastUtils
import java.io.File
import java.math.BigDecimal
import java.text.DecimalFormat
import org.calrerex.sdk.Util

class RefundExceptPMNActivity : BaseActivity() {
    private val memory = SharedPreferencesHandler(null)
    private var assetId: Int = 0
    private var assetCode: String = ""
    /**
     * Captured at construction; used only as the toast context in the commercial final callback.
     */
    private var context: Context = this
    /**
     * Used by setup to look up the asset's getAssetDecimal value, which decides how the amount
     * field accepts input.
     */
    var manager = AssetRegistry.getInstance()
    companion object {
        // Extra names shared with callers through the getters below; createIntent is the only
        // place here that writes all four.
        private var codeKey = "codeKey"
        private var imageKey = "imageKey"
        private var balanceKey = "balanceKey"
        private var issuerKey = "issuerKey"
        // Written only through setRefundHash and not read anywhere in this class.
        private var refundHash: String = ""
        fun getBalanceKey(): String {
            return balanceKey
        }

        fun getCodeKey(): String {
            return codeKey
        }

        fun getImageKey(): String {
            return imageKey
        }

        fun getIssuerKey(): String {
            return issuerKey
        }

        fun createIntent(context: Context, code: String, image: String, balance: String, issuer: String): Intent {
            val intent = Intent(context, RefundExceptPMNActivity::class.java)
            intent.putExtra(getCodeKey(), code) // put key is the key for getting extra in the next activity
            intent.putExtra(getImageKey(), image)
            intent.putExtra(getBalanceKey(), balance)
            intent.putExtra(getIssuerKey(), issuer)
            return intent
        }

        // Holds the preview response between the confirm button and the PIN result. It lives in
        // the companion, so reading it before showDialogPreviewRefund has stored a response with a
        // hash throws UninitializedPropertyAccessException.
        lateinit var previewData: RefundPostFirstData

        fun setRefundHash(hash: String) {
            refundHash = hash
        }
    }

    /**
     * Server-supplied values kept as strings. They default to "0", so the amount watcher computes
     * zeros and the limit checks parse until setData replaces them.
     */
    private var price: String? = "0"
    private var min: String? = "0"
    private var max: String? = "0"
    private var feePercentage: String = "0"

    private var iban: String? = ""
    private var descTop: String? = ""
    private var descBot: String? = ""

    /**
     * Reused for every invoice: manageDataForInvoice clears and refills this same instance and
     * returns it to the adapter.
     */
    var invoiceList = ArrayList<InvoiceItem>()

    /**
     * Matched in onActivityResult to tell the PIN-verification result apart from other results.
     */
    var verifyPinRequestCode = 101

    /**
     * The progress bar is hidden on both outcomes, but the content layout is shown only on
     * success. After a failure the form therefore stays hidden and only the error toast appears.
     */
    private fun getPriceFromServer(assetCode: String) {
        WalletApiClient.getInstance(this).getMarketRefund(assetCode, object : MarketRefundCallback {
            override fun onResult(success: Boolean, data: MarketRefundData?, error: String?) {
                if (success) {
                    findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
                    findViewById<LinearLayout>(R.id.contentLayout).visibility = View.VISIBLE
                    setData(data)
                } else {
                    findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
                    ToastUtils.showToast(this@RefundExceptPMNActivity, error)
                }
            }
        })
    }

    /**
     * Must run after setContentView, because every step looks up views from the inflated layout.
     */
    private fun setup() {
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        }
        val myToolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(myToolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(false)
        supportActionBar?.setDisplayShowTitleEnabled(false)
        findViewById<LinearLayout>(R.id.contentLayout).visibility = View.GONE
        findViewById<ProgressBar>(R.id.progressBar).visibility = View.VISIBLE


        // The extra is read under RefundActivity's code key, not this class's own getter. The
        // double-bang throws NullPointerException when the intent carries no such extra.
        assetCode = intent?.extras?.getString(RefundActivity.getCodeKey())!!
        assetId = manager.getAssetDecimal(assetCode)
        findViewById<TextView>(R.id.assetCodeText)?.text = assetCode
        getPriceFromServer(assetCode)

        // A zero from getAssetDecimal allows digits only. Any other value allows a decimal point
        // and adds DecimalDigitsInputFilter with 20 and that value, so typed fractions follow the
        // asset's setting.
        if (manager.getAssetDecimal(intent?.extras?.getString(RefundActivity.getCodeKey())) == 0) {
            findViewById<MyEditText>(R.id.amountEditText).inputType = InputType.TYPE_CLASS_NUMBER
        } else {
            findViewById<MyEditText>(R.id.amountEditText).inputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL
            findViewById<MyEditText>(R.id.amountEditText).filters = arrayOf<InputFilter>(
                io.calrerex.messenger.helpers.DecimalDigitsInputFilter(
                    20,
                    AssetRegistry.getInstance().getAssetDecimal(intent?.extras?.getString(RefundActivity.getCodeKey()))
                )
            )

        }

    }

    /**
     * Wires the live amount preview, the submit validation chain and the help button; called once
     * from onCreate after setup.
     */
    private fun listeners() {

        findViewById<MyEditText>(R.id.amountEditText)?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(charSequence: CharSequence?, i: Int, i1: Int, i2: Int) {

            }

            override fun onTextChanged(charSequence: CharSequence?, i: Int, i1: Int, i2: Int) {

            }

            // Recomputes the three derived fields on every edit. Example: amount 2, price 150000
            // and fee 1.5 give total 300000, fee 4500 and receive 295500. Each value is truncated
            // with toLong before formatting, so fractions are dropped rather than rounded.
            override fun afterTextChanged(editable: Editable?) {
                try {
                    // A blank field counts as zero instead of failing to parse, so clearing the
                    // field shows zeros.
                    val enteredAmount = if (editable.toString().isBlank()) "0" else editable.toString()
                    val totalPrice = enteredAmount.toDouble() * price!!.toDouble()
                    val feePrice = totalPrice / 100 * feePercentage.toDouble()
                    val receive = totalPrice - feePrice

                    findViewById<MyEditText>(R.id.totalEditText)?.setText(AppUtils.formatNumber("${totalPrice.toLong()}"))
                    findViewById<MyEditText>(R.id.feeEditText)?.setText(AppUtils.formatNumber("${feePrice.toLong()}"))
                    findViewById<MyEditText>(R.id.receiveEditText)?.setText(AppUtils.formatNumber("${receive.toLong()}"))

                } catch (e: Exception) {
                    findViewById<MyEditText>(R.id.totalEditText).setText("0")
                    findViewById<MyEditText>(R.id.receiveEditText).setText("0")
                    findViewById<MyEditText>(R.id.feeEditText).setText("0")

                }

            }


        })

        findViewById<Button>(R.id.submitButton)?.setOnClickListener {
            // The submit checks run in this order: empty input, balance, then the min and max
            // range. Only an amount that passes all three reaches the server.
            var amount = findViewById<MyEditText>(R.id.amountEditText).text()
            if (amount == null || amount.isBlank()) {
                ToastUtils.showToast(this@RefundExceptPMNActivity, getString(R.string.enter_all_data))
            } else {
                // The balance is parsed back from the displayed text, which setData wrote with
                // Farsi digits, so it is converted to ASCII digits first.
                var hasBalance = AppUtils.toEnglishDigits(findViewById<TextView>(R.id.balanceText).text.toString()).toDouble()
                if (BigDecimal(amount).compareTo(BigDecimal.valueOf(hasBalance)) <= 0) {
                    DebugLog.log("max : $max   min : $min")
                    // BigDecimal.compareTo returns -1, 0 or 1, so this rejects amounts above max
                    // or below min and accepts both bounds. Example: with min 0.5 and max 100,
                    // both 0.5 and 100 pass and 0.4 is rejected.
                    if (BigDecimal(amount).compareTo(BigDecimal(max)) == 1 || BigDecimal(amount).compareTo(BigDecimal(min)) == -1) {
                        ToastUtils.showToast(
                            this@RefundExceptPMNActivity,
                            getString(R.string.bad_amount_refund) + "\n" + getString(R.string.min_and_max) + " " + min + " , " + max
                        )

                    } else {
                        try {
                            AppUtils.hideKeyboard(this)
                            // Normalizes the text through Double, so "5" becomes "5.0"; a value
                            // that does not parse lands in the catch below as a server_error
                            // toast.
                            amount = amount?.toDouble().toString()
                            marketRefundPost1(assetCode, amount.toDouble())
                        } catch (e: Exception) {
                            ToastUtils.showToast(
                                this@RefundExceptPMNActivity,
                                getString(R.string.server_error)
                            )
                        }


                    }
                } else {
                    ToastUtils.showToast(this@RefundExceptPMNActivity, getString(R.string.balance_not_enough))

                }
            }
        }
        // Opens the refund help page inside WebViewActivity with the walletGuide title.
        findViewById<ImageView>(R.id.helpButton).setOnClickListener {

            val title = getString(R.string.walletGuide)
            val url = "https://wallet.example/help/android_v1.7.0/refund/"
            startActivity(WebViewActivity.newIntent(this@RefundExceptPMNActivity, title, url))
        }
    }


    /**
     * Stores the market response in the fields above and renders it. Every missing numeric value
     * falls back to "0", and a missing iban or description falls back to null.
     */
    private fun setData(data: MarketRefundData?) {
        price = data?.unit_price ?: "0"
        max = data?.refund_limit_max ?: "0"
        min = data?.refund_limit_min ?: "0"
        feePercentage = data?.fee_percentage ?: "0"
        iban = data?.iban
        descTop = data?.top_desc
        descBot = data?.bot_desc
        try {
            // If conversion to Farsi digits throws, the raw value is shown unchanged; the same
            // fallback pattern repeats for min and balance.
            findViewById<TextView>(R.id.maxText).text = AppUtils.toFarsiDigits(max.toString())
        } catch (e: Exception) {
            findViewById<TextView>(R.id.maxText).text = "$max"
        }
        try {
            // A min in scientific notation is expanded to seven decimals, for example "1E-5"
            // becomes "0.0000100". DecimalFormat follows the default locale and may emit Extended
            // Arabic-Indic digits, so convertFaNumberToEn restores ASCII before the Farsi
            // conversion.
            if ("$min".contains("E")) {
                val format = DecimalFormat("0.0000000")
                val result = convertFaNumberToEn(format.format(min!!.toDouble()).toString())
                findViewById<TextView>(R.id.minText).text = AppUtils.toFarsiDigits(result)
            } else {
                findViewById<TextView>(R.id.minText).text = AppUtils.toFarsiDigits("$min")
            }
        } catch (e: Exception) {
            findViewById<TextView>(R.id.minText).text = "$min"
        }
        findViewById<TextView>(R.id.priceText)?.text = AppUtils.formatNumber(price.toString()) + getString(R.string.IRR)
        // A missing or empty iban is shown as a red warning message instead of a blank field.
        if (iban == null || iban!!.isEmpty()) {
            findViewById<TextView>(R.id.ibanText)?.setTextColor(Color.RED)
            findViewById<TextView>(R.id.ibanText)?.text = getString(R.string.iban_number_is_empty)
        } else {
            findViewById<TextView>(R.id.ibanText)?.text = iban
        }
        findViewById<TextView>(R.id.feeText)?.text = feePercentage + "%"
        // The local balance is formatted to seven decimals and re-normalized to ASCII. It is shown
        // only when positive, so zero or negative balances display as "0". This text is what the
        // submit check later parses.
        val balance = AccountKeys.getBalance(assetCode)
        val result = convertFaNumberToEn(DecimalFormat("0.0000000").format(balance.toDouble()).toString())
        try {
            if (result.toDouble() > 0) {
                findViewById<TextView>(R.id.balanceText)?.text = AppUtils.toFarsiDigits("$result")
            } else {
                findViewById<TextView>(R.id.balanceText)?.text = "0"
            }
        } catch (e: Exception) {
            if (result.toDouble() > 0) {
                findViewById<TextView>(R.id.balanceText)?.text = result
            } else {
                findViewById<TextView>(R.id.balanceText)?.text = "0"
            }

        }

        // Both texts are assigned first. Empty or null descriptions then hide the text together
        // with its divider.
        findViewById<TextView>(R.id.descTopText).text = descTop
        findViewById<TextView>(R.id.descBotText).text = descBot
        if (descTop == null || descTop!!.isEmpty()) {
            findViewById<TextView>(R.id.descTopText).visibility = View.GONE
            findViewById<View>(R.id.descTopDivider).visibility = View.GONE
        } else {
            findViewById<TextView>(R.id.descTopText).text = descTop
        }
        if (descBot == null || descBot!!.isEmpty()) {
            findViewById<View>(R.id.descBotDivider).visibility = View.GONE
            findViewById<TextView>(R.id.descBotText).visibility = View.GONE
        } else {
            findViewById<TextView>(R.id.descBotText).text = descBot
        }

    }

    /**
     * Requests the refund preview with the "normal" type. The submit button stays disabled and the
     * progress bar visible until the callback arrives, which blocks double submission; both are
     * restored whichever way the call ends.
     */
    private fun marketRefundPost1(assetCode: String?, amount: Double) {
        findViewById<Button>(R.id.submitButton)?.isEnabled = false
        findViewById<ProgressBar>(R.id.progressBar)?.visibility = View.VISIBLE
        WalletApiClient.getInstance(this).postMarketRefund(assetCode, amount, "normal", object : RefundPostCallback {
            override fun onResult(success: Boolean, data: RefundPostFirstData?, error: String?) {
                findViewById<Button>(R.id.submitButton)?.isEnabled = true
                findViewById<ProgressBar>(R.id.progressBar)?.visibility = View.GONE
                if (success) {
                    showDialogPreviewRefund(data)
                } else {
                    ToastUtils.showToast(this@RefundExceptPMNActivity, error)
                }
            }
        })
    }

    /**
     * Shows the server preview in a non-cancelable dialog, so only its two buttons close it. Fee
     * and price get the IRR suffix, while the total is shown in Farsi digits with a raw fallback.
     */
    private fun showDialogPreviewRefund(data: RefundPostFirstData?) {
        val dialogBuilder = AlertDialog.Builder(this)
        val inflater = this.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val dialogView: View? = inflater.inflate(R.layout.dialog_preview_refund, null)
        dialogBuilder.setView(dialogView)
        dialogBuilder.create()
        dialogBuilder.setCancelable(false)
        val alertDialog: AlertDialog = dialogBuilder.show()
        alertDialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        dialogView?.findViewById<TextView>(R.id.tv_preview_desc)?.text = data?.preview_desc
        dialogView?.findViewById<TextView>(R.id.tv_preview_code)?.text = data?.code
        try {
            dialogView?.findViewById<TextView>(R.id.tv_preview_total)?.text =
                AppUtils.toFarsiDigits("${data?.amount}")
        } catch (e: Exception) {
            dialogView?.findViewById<TextView>(R.id.tv_preview_total)?.text = "${data?.amount}"
        }
        dialogView?.findViewById<TextView>(R.id.tv_preview_fee)?.text =
            AppUtils.formatNumber("${data?.fee_price}") + getString(R.string.IRR)
        dialogView?.findViewById<TextView>(R.id.tv_preview_price)?.text =
            AppUtils.formatNumber("${data?.refund_price}") + getString(R.string.IRR)

        dialogView?.findViewById<Button>(R.id.btn_cancel)?.setOnClickListener {
            alertDialog.dismiss()

        }
        // Confirming continues only when the response and its hash are non-null; otherwise the
        // dialog simply closes. The response is saved to previewData before the PIN screen starts,
        // because onActivityResult depends on it.
        dialogView?.findViewById<Button>(R.id.btn_confirm)?.setOnClickListener {
            alertDialog.dismiss()
            if (data != null) {
                if (data.hash != null) {
                    previewData = data
                    startActivityForResult(
                        WalletManagerActivity.createVerifyPinIntent(this@RefundExceptPMNActivity),
                        verifyPinRequestCode
                    )
                }
            }
        }

    }

    private fun finalSubmit(totalAmount: String, signature: String) {
        WalletApiClient.getInstance(this).postRefundFinal(
            assetCode, totalAmount.toDouble(),
            signature, "normal", previewData.hash, previewData.refund_id,
            object : RefundFinalCallback {
                override fun onResult(success: Boolean, data: RefundFinalData?, error: String?) {
                    if (success) {
                        runOnUiThread {
                            onFinalSuccess(this@RefundExceptPMNActivity, data, totalAmount)
                        }
                    } else {
                        runOnUiThread {
                            onFinalError(this@RefundExceptPMNActivity, error)
                        }
                    }
                }
            })
    }

    /**
     * Builds invoice rows from payload entries, taking each row's label from the dictionary entry
     * with the same key. Entries that have no label or value are skipped, double quotes are
     * stripped from both strings, and an exception skips only that entry.
     */
    private fun manageDataForInvoice(data: RefundFinalData?): ArrayList<InvoiceItem> {
        invoiceList.clear()
        data?.payload?.entrySet()?.forEach {
            var item = InvoiceItem()


            try {
                val key = data?.dictionary?.get(it.key)
                val value = data?.payload?.get(it.key)

                if (key != null && value != null) {
                    var name = key.toString()
                    name = name.replace("\"", "")
                    item.key = name
                    var value = value.toString()
                    value = value.replace("\"", "")
                    item.value = value
                    invoiceList.add(item)
                }

            } catch (e: Exception) {
            }

        }
        return invoiceList
    }

    /**
     * Shows the final invoice with the response's title, header, footer and rows. Closing the
     * dialog also calls the base class's launchWallet.
     */
    private fun showDialogInvoice(data: RefundFinalData?, invoiceListData: ArrayList<InvoiceItem>) {
        val dialogBuilder = AlertDialog.Builder(this)
        val inflater = this.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val dialogView: View? = inflater.inflate(R.layout.dialog_details, null)
        dialogBuilder.setView(dialogView)
        dialogBuilder.create()
        val alertDialog: AlertDialog = dialogBuilder.show()
        alertDialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        dialogView?.findViewById<ImageView>(R.id.iv_close)?.setOnClickListener {
            alertDialog.dismiss()
            super.launchWallet()
        }

        val headerTextLayout = inflater.inflate(
            R.layout.header_text, null
        )
        val footerTextLayout = inflater.inflate(
            R.layout.footer_text, null
        )
        headerTextLayout?.findViewById<TextView>(R.id.tv_header)?.text = data?.header
        footerTextLayout?.findViewById<TextView>(R.id.tv_footer)?.text = data?.footer

        dialogView?.findViewById<TextView>(R.id.txt_title)?.text = data?.title

        // Header and footer are attached before the adapter is set, the order older ListView
        // versions require.
        dialogView?.findViewById<ListView>(R.id.list_view)?.addFooterView(
            footerTextLayout
        )
        dialogView?.findViewById<ListView>(R.id.list_view)?.addHeaderView(
            headerTextLayout
        )

        val invoiceAdapter = InvoiceListAdapter(this@RefundExceptPMNActivity, invoiceListData)
        dialogView?.findViewById<ListView>(R.id.list_view)?.adapter = invoiceAdapter

        dialogView?.findViewById<ImageView>(R.id.iv_share)?.visibility = View.VISIBLE
        // Sharing proceeds only when AppUtils.checkStoragePermission returns true for the captured
        // list image. The chooser is then given a FileProvider URI for images/image.png under the
        // cache directory, with temporary read permission.
        dialogView?.findViewById<LinearLayout>(R.id.ll_share)?.setOnClickListener {
            if (AppUtils.checkStoragePermission(
                    this, AppUtils.captureListView(dialogView?.findViewById<ListView>(R.id.list_view))
                )
            ) {

                val imagePath = File(this.cacheDir, "images")
                val fileImage =
                    File(imagePath, "image.png")
                val contentUri = FileProvider.getUriForFile(
                    this, "io.calrerex.messenger.fileprovider", fileImage
                )

                if (contentUri != null) {
                    val sendIntent = Intent().apply {
                        action = Intent.ACTION_SEND
                        addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                        setDataAndType(contentUri, this@RefundExceptPMNActivity.contentResolver.getType(contentUri))
                        putExtra(Intent.EXTRA_STREAM, contentUri)
                        putExtra(Intent.EXTRA_TEXT, "")
                    }
                    startActivity(Intent.createChooser(sendIntent, "Choose an app"))
                }

            }
        }
    }

    /**
     * Non-commercial path after a successful PIN check. It locks the form, shows the wait dialog
     * and submits the preview's total_amount. A missing total becomes "", which fails to parse and
     * goes through stopLoading with server_error.
     */
    private fun startRefundTransaction(signature: String ) {
        if (previewData != null) {
            // Start the refund transaction
                findViewById<Button>(R.id.submitButton)?.isEnabled = false
                findViewById<ProgressBar>(R.id.progressBar)?.visibility = View.VISIBLE

            ProgressDialogHelper.getInstance().show(this, getString(R.string.be_patient))

            val totalAmount =
                    previewData.total_amount ?: ""
            try {
                finalSubmit(totalAmount, signature )
            } catch (e: NumberFormatException) {
                stopLoading(getString(R.string.server_error))
            }
        } else {
                ToastUtils.showToast(this@RefundExceptPMNActivity, getString(R.string.server_error))
        }
    }
    /**
     * Undoes every loading indicator set by the submit paths. An empty or null message skips the
     * toast, which is why onFinalSuccess passes "".
     */
    private fun stopLoading(errorMessage: String?) {
        if (!errorMessage.isNullOrEmpty()) {
            ToastUtils.showToast(this@RefundExceptPMNActivity, errorMessage)
        }
        findViewById<Button>(R.id.submitButton)?.isEnabled = true
        findViewById<ProgressBar>(R.id.progressBar)?.visibility = View.GONE
        ProgressDialogHelper.getInstance().dismiss()
    }
    /**
     * Runs on the UI thread via finalSubmit. It clears loading, builds the rows, logs the refund
     * with this class's own code extra and the submitted total, then shows the invoice.
     */
    private fun onFinalSuccess(activity: RefundExceptPMNActivity, data: RefundFinalData?, totalAmount: String) {
        activity.stopLoading("")
        val invoiceListData: ArrayList<InvoiceItem> = activity.manageDataForInvoice(data)
        val code = (activity.intent?.extras?.getString(getCodeKey()))
        AnalyticsLogger.logRefundToken(code, totalAmount, "normal", activity)
        activity.showDialogInvoice(data, invoiceListData)
    }

    private fun onFinalError(activity: RefundExceptPMNActivity, error: String?) {
        // A null server error falls back to the generic server_error text, so a failure always
        // shows some message.
        activity.stopLoading(error ?: activity.getString(R.string.server_error))
    }

    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }

    fun convertFaNumberToEn(faNumber: String): String {
        return faNumber
            .replace("\u06F0", "0")
            .replace("\u06F1", "1")
            .replace("\u06F2", "2")
            .replace("\u06F3", "3")
            .replace("\u06F4", "4")
            .replace("\u06F5", "5")
            .replace("\u06F6", "6")
            .replace("\u06F7", "7")
            .replace("\u06F8", "8")
            .replace("\u06F9", "9")
            .replace("\u066b", ".")
    }
    /**
     * Decodes the preview hash from hex and signs the raw bytes. It returns null when the hash is
     * null, and onActivityResult then stops without a message.
     */
    private fun signRefundHash(): String? {
        val hash = previewData.hash ?: return null
        val bytes = Util.hexToBytes(hash)
        return MessageSigner.signBytes(this, bytes)
    }
    /**
     * Commercial path: it signs the refund_id string instead of the hash, and a missing id is
     * signed as "". The callback restores the button and progress bar itself, and on success logs
     * previewData's code (or "IR") and amount before showing the invoice.
     */
    private fun submitRefundForCommercial() {
        findViewById<Button>(R.id.submitButton)?.isEnabled = false
        findViewById<ProgressBar>(R.id.progressBar)?.visibility = View.VISIBLE

        val refundId = previewData.refund_id ?: ""
        val commercialSignature = MessageSigner.signString(this, refundId)

        WalletApiClient.getInstance(this).postMarketRefundFinal(
            previewData.refund_id, commercialSignature,
            object : RefundFinalCallback {
                override fun onResult(success: Boolean, data: RefundFinalData?, error: String?) {
                    findViewById<Button>(R.id.submitButton)?.isEnabled = true
                    findViewById<ProgressBar>(R.id.progressBar)?.visibility = View.GONE
                    if (success) {
                        val invoiceListData: ArrayList<InvoiceItem> = manageDataForInvoice(data)
                        AnalyticsLogger.logRefundIr(
                            previewData.code ?: "IR",
                            previewData.amount ?: "",
                            "normal",
                            this@RefundExceptPMNActivity
                        )
                        showDialogInvoice(data, invoiceListData)
                    } else {
                        ToastUtils.showToast(context, error)
                    }
                }
            })
    }
    /**
     * Continues the flow only when the PIN screen returns RESULT_OK for request 101. A cancelled
     * PIN check leaves the form as it was.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == verifyPinRequestCode && resultCode == Activity.RESULT_OK) {
            // commercial accounts sign the refund id instead of the refund hash
            val isCommercial = WalletApplication.accountStore().isCommercial(AppUtils.getSelectedAccount())
            if (!isCommercial) {
                val signature = signRefundHash() ?: return
                startRefundTransaction(signature)
            } else {
                submitRefundForCommercial()
            }
        }
    }
    /**
     * The layout must be set before setup and listeners, since both look up views in it. setup
     * also starts the market fetch.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_refund_except_p_m_n)
        setup()
        listeners()
    }
}
