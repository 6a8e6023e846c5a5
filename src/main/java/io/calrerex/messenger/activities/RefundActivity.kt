/*
 * Runs an asset refund screen: it loads the market's refund terms for the asset code passed in the
 * intent, recalculates the fee and totals as the user types, and posts a preview request whose
 * result is shown in a dialog. Startup runs onCreate, then setup, which starts getPriceFromServer,
 * and then listeners. The server terms land in setAndManageDate, which fills the fields that the
 * text watcher and the submit checks read. Confirming the preview stores previewData and
 * refundType in the companion object and starts PIN verification. onActivityResult then either
 * signs the hash and goes through startRefundTransaction to finalSubmit, or calls
 * submitRefundForCommercial. Both paths end in manageDataForInvoice and showDialogInvoice.
 */
package io.calrerex.messenger.activities

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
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
import android.widget.RadioButton
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.core.content.FileProvider
import app.network.WalletApiClient
import app.resources4.ViewIds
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
import io.calrerex.messenger.helpers.DecimalDigitsInputFilter
import io.calrerex.messenger.helpers.InvoiceItem
import io.calrerex.messenger.helpers.PersianDigitsFormatter
import io.calrerex.messenger.helpers.ProgressDialogHelper
import io.calrerex.messenger.models.SharedPreferencesHandler
import io.calrerex.messenger.models.marketrefundrequest.MarketRefundData
import io.calrerex.messenger.models.refundfinalrequest.RefundFinalData
import io.calrerex.messenger.models.refundpost1.RefundPostFirstData
import io.calrerex.messenger.views.MyEditText
import io.calrerex.messenger.views.ToastUtils
import java.io.File
import org.calrerex.sdk.TransactionCallback
import org.calrerex.sdk.Util
import org.calrerex.sdk.responses.SubmitTransactionResponse

/**
 * Also acts as a TransactionCallback; its callback method only shows the message it receives and
 * ignores the result codes.
 */
class RefundActivity : BaseActivity(), TransactionCallback {
    /**
     * The key strings name the intent extras that createIntent writes and that the rest of the
     * class reads back by the same keys. previewData and refundType live here, at class level, so
     * they are shared by every instance and outlive a single screen.
     */
    companion object {
        private var codeKey = "codeKey"
        private var imageKey = "imageKey"
        private var balanceKey = "balanceKey"
        private var issuerKey = "issuerKey"
        private var refundHash = ""


        /**
         * Assigned only in the preview dialog's confirm handler, and only when the preview has a
         * non-null hash. Reading it before that assignment throws, because it is lateinit.
         */
        lateinit var previewData: RefundPostFirstData
        lateinit var refundType: String

        /**
         * The getters return the same keys that the instance code uses directly, so extras written
         * through createIntent match the reads in setup and listeners.
         */
        fun getBalanceKey(): String = balanceKey

        fun getCodeKey(): String = codeKey

        fun getImageKey(): String = imageKey

        /**
         * Bundles the asset code, image, balance and issuer as string extras. setup asserts that
         * the code extra is non-null, and the normal submit path asserts the balance extra, so
         * callers must supply both.
         */
        fun createIntent(context: Context, code: String, image: String, balance: String, issuer: String): Intent {
            return Intent(context, RefundActivity::class.java).apply {
                putExtra(getCodeKey(), code)
                putExtra(getImageKey(), image)
                putExtra(getBalanceKey(), balance)
                putExtra(getIssuerKey(), issuer)
            }
        }

        fun getIssuerKey(): String = issuerKey

        /**
         * Writes the class-level refundHash field, which is shared by every instance.
         */
        fun setRefundHash(hash: String) {
            this.refundHash = hash
        }
    }

    /**
     * Fractional digit count allowed for the asset, taken from AssetRegistry in setup.
     * setAndManageDate uses it to trim the displayed balance.
     */
    private var decimalPlaces = 0
    private var price = "0"
    private var min = "0"
    private var max = "0"
    private var fee_percentage = "0"
    private var iban: String? = ""
    private var desc_top: String? = ""
    private var desc_bot: String? = ""
    private var desc_package: String? = ""
    private var memory = SharedPreferencesHandler(null)
    private var package_size = "0"
    private var context: Context = this
    /**
     * Reused by manageDataForInvoice, which clears it on every call, so any earlier reference to
     * the returned list sees the new rows.
     */
    var invoiceList: ArrayList<InvoiceItem> = ArrayList<InvoiceItem>()
    var manager = AssetRegistry.getInstance()
    var assetCode: String = ""
    /**
     * Request code that onActivityResult matches to recognise the return from PIN verification.
     */
    var verifyPinRequestCode = 101


    override fun callback(codes: SubmitTransactionResponse.Extras.ResultCodes?, message: String?) {
        runOnUiThread {
            // Skips the toast when the message is null, empty or the literal text "empty". The
            // toast is posted to the UI thread because the callback may arrive on another thread.
            if (!(message == null || message.isEmpty() || message == "empty")) ToastUtils.showWithIcon(
                this,
                message,
                R.drawable.info_white
            )
        }
    }

    /**
     * Switches to packaged mode, where only the package-count field and its button are usable.
     * Each setChecked call here fires the radio listeners, which call enableBack or enableIRR
     * again. The recursion ends because setChecked notifies only when the checked state actually
     * changes.
     */
    private fun enableBack() {
        findViewById<RadioButton>(ViewIds.rb_irr).isChecked = false
        findViewById<RadioButton>(ViewIds.rb_back).isChecked = true

        findViewById<Button>(ViewIds.btn_submit).isEnabled = false
        findViewById<Button>(ViewIds.btn_submitBack).isEnabled = true
        findViewById<MyEditText>(ViewIds.etv_amount).isEnabled = false
        findViewById<MyEditText>(ViewIds.etv_amountBack).isEnabled = true
    }

    /**
     * Mirror of enableBack for the normal amount mode. setup calls it before listeners are
     * attached, so that first call fires no listener.
     */
    private fun enableIRR() {
        findViewById<RadioButton>(ViewIds.rb_irr).isChecked = true
        findViewById<RadioButton>(ViewIds.rb_back).isChecked = false

        findViewById<Button>(ViewIds.btn_submit).isEnabled = true
        findViewById<Button>(ViewIds.btn_submitBack).isEnabled = false
        findViewById<MyEditText>(ViewIds.etv_amount).isEnabled = true
        findViewById<MyEditText>(ViewIds.etv_amountBack).isEnabled = false


    }

    private fun finalSubmit(totalAmount: String, refundType: String, signature: String) {
        WalletApiClient.getInstance(this).postRefundFinal(
            assetCode,
            totalAmount.toDouble(),
            signature,
            refundType,
            previewData.hash,
            previewData.refund_id,
            object : RefundFinalCallback {
                // A failed result with a null message shows the generic server error.
                override fun onResult(success: Boolean, data: RefundFinalData?, error: String?) {
                    if (success) {
                        stopLoading("")
                        val invoiceList: ArrayList<InvoiceItem> = manageDataForInvoice(data)
                        AnalyticsLogger.logRefundToken(
                            "PMN",
                            totalAmount,
                            refundType,
                            this@RefundActivity
                        )
                        showDialogInvoice(data, invoiceList)
                    } else {
                        stopLoading(error ?: getString(R.string.server_error))
                    }
                }
            })
    }

    /**
     * Fetches the market terms for the asset code. On success it reveals the form and hands the
     * data to setAndManageDate; the !! asserts that a successful result carries data. On failure
     * the form stays hidden and only the progress bar is removed.
     */
    private fun getPriceFromServer(code: String) {
        WalletApiClient.getInstance(this).getMarketRefund(
            code,
            object : MarketRefundCallback {
                override fun onResult(success: Boolean, data: MarketRefundData?, error: String?) {
                    if (success) {
                        findViewById<LinearLayout>(ViewIds.ll_content).visibility = View.VISIBLE
                        findViewById<ProgressBar>(ViewIds.progress_bar)?.visibility = View.GONE
                        setAndManageDate(data!!)
                    } else {
                        ToastUtils.showMessage(this@RefundActivity, error)
                        findViewById<ProgressBar>(ViewIds.progress_bar)?.visibility = View.GONE
                    }
                }
            })
    }

    private fun listeners() {
        // Read once, when the listeners are attached. A later change to the session's minimum
        // balance does not reach the submit check.
        val minimumBalance = WalletApplication.getUserSession().minimumBalance
        findViewById<MyEditText>(ViewIds.etv_amount)?.addTextChangedListener(object : TextWatcher {
            // Every edit recomputes the fee, the rial value and the total. For example, an amount
            // of 10 with fee_percentage 2 gives a fee of 10 / 100 * 2 = 0.2 and a total of 10.2.
            // Text that does not parse, such as an empty field, lands in the catch block, which
            // sets all three outputs to "0".
            override fun afterTextChanged(s: Editable?) {

                try {
                    val fee =
                        s.toString().toDouble() / 100 * fee_percentage.toDouble()
                    val amount =
                        s.toString().toDouble()
                    // This is the rial value at the server unit price. For example, 10 at a price
                    // of 5000 gives 50000. toLong drops any fraction before formatting.
                    val irrAmount = s.toString().toDouble() * price.toDouble()
                    findViewById<MyEditText>(ViewIds.etv_irr_amount).setText(
                        AppUtils.formatNumber(irrAmount.toLong().toString())
                    )

                    // The trimmed fee from limitDecimals is only displayed. The total below adds
                    // the untrimmed value held in pmnfee.
                    var pmnfee = fee
                    // Trims the display only when the fee has more fractional digits than the
                    // asset allows. The allowed count is looked up again from the code extra on
                    // each edit.
                    if (manager.getDecimalCount(fee.toString()) > manager.getAssetDecimal(
                            intent?.extras?.getString(
                                codeKey
                            )
                        )
                    ) {
                        AppUtils.limitDecimals(
                            pmnfee, manager.getAssetDecimal(
                                intent?.extras?.getString(
                                    codeKey
                                )
                            ), manager
                        )
                            .let {
                                findViewById<MyEditText>(ViewIds.etv_fee)?.setText(
                                    PersianDigitsFormatter.toEnglishDigits(
                                        it.toString()
                                    )
                                )
                            }
                    } else {
                        findViewById<MyEditText>(ViewIds.etv_fee)?.setText(
                            PersianDigitsFormatter.toEnglishDigits(fee.toString())
                        )
                    }

                    // Sum of the amount and the fee, trimmed for display by the same decimal rule
                    // as the fee.
                    var pmn = pmnfee + amount
                    if (manager.getDecimalCount(pmn.toString()) > manager.getAssetDecimal(
                            intent?.extras?.getString(
                                codeKey
                            )
                        )
                    ) {
                        val limitedPmn = AppUtils.limitDecimals(
                            pmn,
                            manager.getAssetDecimal(intent?.extras?.getString(codeKey)),
                            manager
                        )
                        findViewById<MyEditText>(ViewIds.etv_total)?.setText(
                            PersianDigitsFormatter.toEnglishDigits(limitedPmn.toString())
                        )
                    } else {
                        findViewById<MyEditText>(ViewIds.etv_total)?.setText(
                            PersianDigitsFormatter.toEnglishDigits(pmn.toString())

                        )

                    }


                } catch (e: Exception) {
                    findViewById<MyEditText>(ViewIds.etv_irr_amount)?.setText("0")
                    findViewById<MyEditText>(ViewIds.etv_fee)?.setText("0")
                    findViewById<MyEditText>(ViewIds.etv_total)?.setText("0")
                }


            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

        })
        // Normal mode checks these conditions in order. The field must be non-empty. The displayed
        // balance must cover the amount. The amount must be at least min. The intent's balance
        // must cover the minimum balance plus the amount. For example, with a balance of 100 and a
        // minimum of 1.5, an amount of 98 passes (99.5) and 99 fails (100.5).
        findViewById<Button>(ViewIds.btn_submit)?.setOnClickListener {
            val str = findViewById<MyEditText>(ViewIds.etv_amount).text()
            if (findViewById<MyEditText>(ViewIds.etv_amount).text.isNullOrEmpty()) {
                ToastUtils.showMessage(this, getString(R.string.enter_the_amount))
            } else if (findViewById<TextView>(ViewIds.tv_balance).text.toString().toDouble() >= str.toDouble()) {
                if (str.toDouble() >= min.toDouble()) {

                    // Both !! operators require the balance extra and
                    // minBalanceForPaymentNotNative to be present; a null in either throws here.
                    if (intent?.extras?.getString(balanceKey)!!
                            .toDouble() >= minimumBalance?.minBalanceForPaymentNotNative!! + findViewById<MyEditText>(
                            ViewIds.etv_amount
                        ).text().toDouble()
                    ) {
                        AppUtils.hideKeyboard(this)
                        marketRefundPost1(assetCode, str.toDouble(), "normal")
                    } else {
                        ToastUtils.showMessage(this, getString(R.string.tooHigh))
                    }
                } else {
                    ToastUtils.showMessage(
                        this,
                        "${getString(R.string.minimpRequestIs)} $min${
                            intent?.extras?.getString(
                                codeKey
                            )
                        }"
                    )
                }

            } else {
                ToastUtils.showMessage(this, getString(R.string.balance_not_enough))
            }

        }

        // Packaged mode sends the number of packages, not a weight. The balance must cover
        // package_size times that count. For example, a package size of 2.5 and 4 packages need
        // 10, so a balance of 9 shows the "more than maximum" toast. Any parse failure shows the
        // server error toast instead.
        findViewById<Button>(ViewIds.btn_submitBack)?.setOnClickListener {

            if (findViewById<MyEditText>(ViewIds.etv_amountBack).text?.isEmpty()!!)
                ToastUtils.showMessage(this, getString(R.string.enter_package_amount))
            else {
                try {
                    AppUtils.hideKeyboard(this)

                    val pakNumber = findViewById<MyEditText>(ViewIds.etv_amountBack).text().toDouble()
                    val balance =
                        findViewById<TextView>(ViewIds.tv_balance).text.toString().toDouble()
                    val gramPrice =
                        package_size.toDouble() * pakNumber
                    if (balance >= gramPrice) {
                        marketRefundPost1(assetCode, pakNumber, "packaged")

                    } else {
                        ToastUtils.showMessage(this, resources.getString(R.string.more_than_maxmimum))
                    }
                } catch (e: Exception) {
                    ToastUtils.showMessage(this, getString(R.string.server_error))

                }


            }

        }

        findViewById<LinearLayout>(ViewIds.ll_content)?.setOnClickListener {
            AppUtils.hideKeyboard(this)

        }

        // The two radio listeners mirror each other, so any change to either button routes to
        // enableIRR or enableBack and the two modes stay mutually exclusive.
        findViewById<RadioButton>(ViewIds.rb_irr).setOnCheckedChangeListener { _, value ->
            if (value)
                enableIRR()
            else
                enableBack()
        }

        findViewById<RadioButton>(ViewIds.rb_back).setOnCheckedChangeListener { _, value ->
            if (value)
                enableBack()
            else
                enableIRR()
        }

        // Checking rb_back here fires its listener, which performs the switch to packaged mode.
        findViewById<RelativeLayout>(ViewIds.rl_back)?.setOnClickListener {
            AppUtils.hideKeyboard(this)
            findViewById<RadioButton>(ViewIds.rb_back).isChecked = true
        }

        findViewById<RelativeLayout>(ViewIds.rl_irr)?.setOnClickListener {
            findViewById<RadioButton>(ViewIds.rb_irr).isChecked = true
        }

        // Opens the refund guide page in WebViewActivity.
        findViewById<ImageView>(ViewIds.iv_help).setOnClickListener {
            val title = getString(R.string.walletGuide)
            val urlWalletGuide = "https://wallet-help.example/help/android_v1.7.0/refund/"
            startActivity(WebViewActivity.newIntent(this, title, urlWalletGuide))
        }
    }

    /**
     * Builds one invoice row per payload key. The title comes from the dictionary entry with the
     * same key and the value from the payload. Keys that have no dictionary entry are skipped.
     * Every double-quote character is removed from both strings. A failure on one entry drops only
     * that row. A null data or payload returns the cleared, empty list.
     */
    private fun manageDataForInvoice(data: RefundFinalData?): ArrayList<InvoiceItem> {
        invoiceList.clear()
        val payloadList = data?.payload?.entrySet()
        if (payloadList != null) {
            for (value in payloadList) {
                val item = InvoiceItem()
                try {
                    val dicValue = data?.dictionary?.get(value.key)
                    val payLoadValue = data?.payload?.get(value.key)
                    if (dicValue != null && payLoadValue != null) {
                        var secondContent = dicValue.toString()
                        secondContent = secondContent.replace("\"", "")
                        item.setTitle(secondContent)
                        var firstContent = payLoadValue.toString()
                        firstContent = firstContent.replace("\"", "")
                        item.setValue(firstContent)
                        invoiceList.add(item)
                    }

                } catch (e: java.lang.Exception) {
                }
            }
        }
        return invoiceList
    }

    /**
     * packetype is "normal" or "packaged". The preview dialog uses it to decide whether to show
     * the rial price row, and it becomes refundType on confirm. The submit button is disabled
     * while the request is in flight.
     */
    private fun marketRefundPost1(assetCode: String, amount: Double, packetype: String) {
        findViewById<Button>(ViewIds.btn_submit)?.isEnabled = false
        findViewById<ProgressBar>(ViewIds.progress_bar)?.visibility = View.VISIBLE
        WalletApiClient.getInstance(this).postMarketRefund(
            assetCode,
            amount,
            packetype,
            object : RefundPostCallback {
                override fun onResult(success: Boolean, postFirstData: RefundPostFirstData?, error: String?) {
                    // Restores the button and hides the progress bar before branching, so the form
                    // is usable again after either outcome.
                    findViewById<Button>(ViewIds.btn_submit)?.isEnabled = true
                    findViewById<ProgressBar>(ViewIds.progress_bar)?.visibility = View.GONE
                    if (success) {
                        showDialogPreviewRefund(postFirstData, packetype)
                    } else {
                        ToastUtils.showMessage(this@RefundActivity, error)
                    }
                }
            })
    }

    private fun setup() {
        // Light status bar icons need API 23 (M) or later, so older versions keep the default.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            window.decorView.systemUiVisibility = (View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR)
        // A missing code extra throws here. decimalPlaces is read from the registry right after,
        // so it matches the asset shown.
        assetCode = intent.extras?.getString(codeKey)!!
        decimalPlaces = manager.getAssetDecimal(assetCode)

        setSupportActionBar(findViewById<Toolbar>(ViewIds.toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(false)
        supportActionBar?.setDisplayShowTitleEnabled(false)

        enableIRR()
        // The form stays hidden until getPriceFromServer succeeds, so the user cannot act on the
        // "0" default terms.
        findViewById<LinearLayout>(ViewIds.ll_content).visibility = View.GONE
        findViewById<ProgressBar>(ViewIds.progress_bar).visibility = View.VISIBLE

        getPriceFromServer(assetCode)
        // Assets with zero decimals get an integer-only keyboard. The others get a decimal
        // keyboard with an input filter built from the asset's decimal count.
        if (manager.getAssetDecimal(intent?.extras?.getString(codeKey)) == 0) {
            findViewById<MyEditText>(ViewIds.etv_amount).inputType = InputType.TYPE_CLASS_NUMBER
        } else {
            findViewById<MyEditText>(ViewIds.etv_amount).inputType =
                InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL
            findViewById<MyEditText>(ViewIds.etv_amount).filters = arrayOf<InputFilter>(
                DecimalDigitsInputFilter(20, AssetRegistry.getInstance().getAssetDecimal(intent?.extras?.getString(codeKey)))
            )
        }
    }

    /**
     * Shows the server's final invoice. Closing the dialog also calls launchWallet from
     * BaseActivity. show() builds the dialog that the close and share handlers use; the result of
     * the earlier create() is not kept.
     */
    private fun showDialogInvoice(data: RefundFinalData?, invoiceList: ArrayList<InvoiceItem>) {
        val builder = AlertDialog.Builder(this)
        val inflater = getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val dialogView: View = inflater.inflate(R.layout.dialog_details, null)
        builder.setView(dialogView)
        builder.create()
        val dialog = builder.show()
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialogView?.findViewById<ImageView>(ViewIds.iv_close)?.setOnClickListener {
            dialog.dismiss()
            super.launchWallet()
        }
        val headerView = inflater.inflate(R.layout.header_text, null)
        val footerView = inflater.inflate(R.layout.footer_text, null)
        try {
            headerView?.findViewById<TextView>(ViewIds.tv_header)?.setText(data?.header)
            footerView?.findViewById<TextView>(ViewIds.tv_footer)?.setText(data?.footer)

        } catch (e: Exception) {
        }
        dialogView?.findViewById<TextView>(ViewIds.txt_title)?.setText(data?.title)

        // The header and footer are added before the adapter is set, an order that older ListView
        // versions require.
        dialogView?.findViewById<ListView>(ViewIds.list_view)?.addFooterView(footerView)
        dialogView?.findViewById<ListView>(ViewIds.list_view)?.addHeaderView(headerView)

        val adapter = InvoiceListAdapter(this, invoiceList)
        dialogView?.findViewById<ListView>(ViewIds.list_view)?.adapter = adapter
        dialogView?.findViewById<ImageView>(ViewIds.iv_share)?.visibility = View.VISIBLE
        // Captures the list as a bitmap and shares cacheDir/images/image.png only when
        // checkStoragePermission returns true. The authority string must match the FileProvider
        // declared for the app, because getUriForFile throws for a path or authority it does not
        // cover. The read-URI grant lets the chosen app open the file.
        dialogView?.findViewById<LinearLayout>(ViewIds.ll_share)?.setOnClickListener {
            val bitmap = AppUtils.captureListView(dialogView.findViewById<ListView>(ViewIds.list_view))
            if (AppUtils.checkStoragePermission(this, bitmap)) {

                val imagePath = File(cacheDir, "images")
                val imageFile = File(imagePath, "image.png")
                val uri: Uri? = FileProvider.getUriForFile(
                    this,
                    "io.calrerex.messenger.fileprovider",
                    imageFile
                )
                val shareIntent = Intent()
                if (uri != null) {
                    shareIntent.action = Intent.ACTION_SEND
                    shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                    shareIntent.setDataAndType(uri, contentResolver.getType(uri))
                    shareIntent.putExtra(Intent.EXTRA_STREAM, uri)
                    shareIntent.putExtra(Intent.EXTRA_TEXT, "")
                    startActivity(Intent.createChooser(shareIntent, "Choose an app"))
                }
            }
        }

    }

    /**
     * Makes the toolbar's up arrow behave the same as the back button.
     */
    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }

    fun setAndManageDate(data: MarketRefundData?) {
        // Stores the server terms with "0" fallbacks so later numeric parsing succeeds. The IBAN
        // and the descriptions stay nullable and are checked before display.
        price = data?.unit_price ?: "0"
        max = data?.refund_limit_max ?: "0"
        min = data?.refund_limit_min ?: "0"
        fee_percentage = data?.fee_percentage ?: "0"
        iban = data?.iban
        desc_top = data?.top_desc
        desc_bot = data?.bot_desc
        desc_package = data?.package_desc
        package_size = data?.package_size ?: "0"

        if (assetCode == "PMN") {
            findViewById<RelativeLayout>(ViewIds.rl_back)?.visibility =
                View.GONE
        } else {
            findViewById<RelativeLayout>(ViewIds.rl_back)?.visibility =
                View.GONE
        }

        // When formatAmount throws on a limit value, the raw string is shown instead.
        try {
            findViewById<TextView>(ViewIds.tv_max).text =
                AppUtils.formatAmount(max.toString())
        } catch (e: Exception) {
            findViewById<TextView>(ViewIds.tv_max).text =
                max.toString()
        }
        try {
            findViewById<TextView>(ViewIds.tv_min).text =
                AppUtils.formatAmount(min.toString())
        } catch (e: Exception) {
            findViewById<TextView>(ViewIds.tv_min).text =
                min.toString()
        }

        findViewById<TextView>(ViewIds.tv_fee_percentage)?.text = "${data?.fee_percentage}%"
        findViewById<TextView>(ViewIds.tv_asset_code)?.text = assetCode
        findViewById<TextView>(ViewIds.tv_asset_codeBack)?.text = assetCode
        findViewById<TextView>(ViewIds.tv_unit_price)?.text =
            "${AppUtils.formatNumber(price.toString())} ${getString(
                R.string.IRR
            )}"

        // An empty IBAN is shown as a red warning text instead of a number.
        if (data?.iban.isNullOrEmpty()) {
            findViewById<TextView>(ViewIds.tv_iban).setTextColor(Color.RED)
            findViewById<TextView>(ViewIds.tv_iban).text = getString(R.string.iban_number_is_empty)
        } else
            findViewById<TextView>(ViewIds.tv_iban)?.text = data?.iban

        // For PMN, the displayed balance is what remains after the withheld share. For example, a
        // balance of 200 gives 200 − 2 − 0.005 = 197.995. The result is trimmed to decimalPlaces
        // when it has more digits, and any non-positive result shows "0". The submit checks
        // compare against this text.
        if (intent?.extras?.getString(codeKey)!! == "PMN") {
            // 1% of the balance plus a base fee stays in the account
            val balance = WalletApplication.accountStore().getBalance(AppUtils.getSelectedAccount())
                .toDouble()
            val fee = 0.01*balance
            val baseFee = 0.005
            var baseBalance=balance-fee-baseFee
            if (manager.getDecimalCount(baseBalance.toString()) > decimalPlaces) {
                if (baseBalance>0)
                    findViewById<TextView>(ViewIds.tv_balance)?.text =
                        AppUtils.limitDecimals(baseBalance, decimalPlaces, manager)
                else findViewById<TextView>(ViewIds.tv_balance).text = "0"


            } else {

                if (baseBalance>0) findViewById<TextView>(ViewIds.tv_balance)?.text = baseBalance.toString()
                else findViewById<TextView>(ViewIds.tv_balance)?.text = "0"

            }
        } else {

            // Other assets show the balance extra passed in the intent, unchanged.
            findViewById<TextView>(ViewIds.tv_balance)?.text =
                intent?.extras?.getString(balanceKey)
        }
        findViewById<TextView>(ViewIds.tv_desc_package).text = desc_package
        // An empty top or bottom description hides both the text and its divider.
        if (desc_top.isNullOrEmpty()) {
            findViewById<TextView>(ViewIds.tv_desc_top).visibility = View.GONE
            findViewById<View>(ViewIds.divider_top).visibility = View.GONE
        } else {
            findViewById<TextView>(ViewIds.tv_desc_top).text = desc_top
        }
        if (desc_bot.isNullOrEmpty()) {
            findViewById<View>(ViewIds.divider_bot).visibility = View.GONE
            findViewById<TextView>(ViewIds.tv_desc_bot).visibility = View.GONE
        } else {
            findViewById<TextView>(ViewIds.tv_desc_bot).text = desc_bot
        }
    }

    /**
     * Undoes the loading state set by startRefundTransaction. It shows a toast only for a
     * non-empty message, re-enables only the button that matches the selected mode, and dismisses
     * the shared progress dialog.
     */
    fun stopLoading(message: String) {
        if (message.isNotEmpty())
            ToastUtils.showMessage(this, message)
        if (findViewById<RadioButton>(ViewIds.rb_irr)?.isChecked!!) {
            findViewById<Button>(ViewIds.btn_submit)?.isEnabled = true
            findViewById<Button>(ViewIds.btn_submitBack)?.isEnabled = false

        } else {
            findViewById<Button>(ViewIds.btn_submit)?.isEnabled = false
            findViewById<Button>(ViewIds.btn_submitBack)?.isEnabled = true
        }
        findViewById<ProgressBar>(ViewIds.progress_bar)?.visibility = View.GONE
        ProgressDialogHelper.getInstance().dismiss()

    }

    /**
     * setup must run before listeners, so that its enableIRR call fires no radio listener and
     * assetCode is set before any handler reads it.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_refund)

        setup()
        listeners()
    }

    /**
     * Non-cancelable, so the user must press cancel or confirm. Cancel only closes the dialog.
     * Confirm closes it and, when the preview carries a hash, stores the preview and mode and
     * starts PIN verification. Without a hash, confirm only closes the dialog.
     */
    private fun showDialogPreviewRefund(
        data: RefundPostFirstData?,
        packetype: String
    ) {
        val builder = AlertDialog.Builder(this)
        val inflater = getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val dialogView: View = inflater.inflate(R.layout.dialog_preview_refund, null)
        builder.setView(dialogView)
        builder.create()
        builder.setCancelable(false)
        val dialog = builder.show()
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialogView?.findViewById<TextView>(ViewIds.tv_preview_desc)?.setText(data?.preview_desc)
        dialogView?.findViewById<TextView>(ViewIds.tv_preview_code)?.setText(data?.code)
        // When formatAmount throws, the total falls back to its raw string form.
        try {
            dialogView?.findViewById<TextView>(ViewIds.tv_preview_total)?.setText(
                AppUtils.formatAmount(data?.total_amount.toString())
            )
        } catch (e: Exception) {
            dialogView?.findViewById<TextView>(ViewIds.tv_preview_total)?.setText(data?.total_amount.toString())
        }
        dialogView?.findViewById<TextView>(ViewIds.tv_preview_fee)?.setText(
            "${AppUtils.formatNumber(data?.fee_amount.toString())}(PMN)"
        )

        // Only "normal" refunds show the rial price row; for packaged refunds the whole row is
        // hidden.
        if (packetype.equals("normal"))
            dialogView?.findViewById<TextView>(ViewIds.tv_preview_price)?.setText(
                "${AppUtils.formatNumber(data?.refund_price.toString())}${getString(
                    R.string.IRR
                )}"
            )
        else {
            dialogView?.findViewById<LinearLayout>(ViewIds.ll_preview_price)?.visibility = View.GONE
        }
        dialogView?.findViewById<Button>(ViewIds.btn_cancel)?.setOnClickListener {
            dialog.dismiss()
        }
        dialogView?.findViewById<Button>(ViewIds.btn_confirm)?.setOnClickListener {
            dialog.dismiss()
            if (data!= null && data.hash!=null) {
                previewData = data
                refundType = packetype
                startActivityForResult(WalletManagerActivity.createVerifyPinIntent(this), verifyPinRequestCode)
            }
        }
    }

    /**
     * Builds a fixed seven-row receipt. The amount rows carry a PMN suffix and the rate rows the
     * rial currency string. Closing the dialog calls launchWallet.
     */
    private fun showDialogReceipt(
        refund: String,
        feerefund: String,
        sum: String,
        rate: String,
        sumrate: String,
        refhash: String,
        tracking: String
    ) {
        val builder = AlertDialog.Builder(this)
        val inflater = getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val dialogView: View = inflater.inflate(R.layout.dialog_details, null)
        builder.setView(dialogView)
        builder.create()
        val dialog = builder.show()
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialogView.findViewById<TextView>(ViewIds.txt_title)?.setText(getString(R.string.Receipt))
        dialogView.findViewById<ImageView>(ViewIds.iv_close)?.setOnClickListener {
            dialog.dismiss()
            super.launchWallet()
        }
        val invoiceList = ArrayList<InvoiceItem>()
        invoiceList.add(InvoiceItem(getString(R.string.refund_amount), "$refund (PMN)"))
        invoiceList.add(InvoiceItem(getString(R.string.refund_fee), "$feerefund (PMN)"))
        invoiceList.add(InvoiceItem(getString(R.string.sum_amount), "$sum (PMN)"))
        invoiceList.add(InvoiceItem(getString(R.string.refund_rate), "$rate ${getString(R.string.IRR)}"))
        invoiceList.add(
            InvoiceItem(
                getString(R.string.refund_sum),
                "$sumrate ${getString(R.string.IRR)}"
            )
        )
        invoiceList.add(InvoiceItem(getString(R.string.refund_hash), refhash))
        invoiceList.add(InvoiceItem(getString(R.string.tracking_code), tracking))

        val adapter = InvoiceListAdapter(this, invoiceList)
        dialogView.findViewById<ListView>(ViewIds.list_view).adapter = adapter
    }

    /**
     * Packaged variant of the receipt, on a different layout with a name field. The package sum
     * row has no currency suffix.
     */
    private fun showDialogReceiptPackaged(
        refund: String,
        feerefund: String,
        sum: String,
        sumrate: String,
        refhash: String,
        tracking: String,
        blgname: String
    ) {
        val builder = AlertDialog.Builder(this)
        val inflater = getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val dialogView: View = inflater.inflate(R.layout.dialog_detils_refund, null)
        builder.setView(dialogView)
        builder.create()
        val dialog = builder.show()
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialogView.findViewById<TextView>(ViewIds.tv_title)?.setText(getString(R.string.Receipt))
        dialogView.findViewById<ImageView>(ViewIds.iv_close)?.setOnClickListener {
            dialog.dismiss()
            super.launchWallet()
        }
        dialogView.findViewById<TextView>(ViewIds.tv_receipt_name)?.setText(blgname)
        val invoiceList = ArrayList<InvoiceItem>()
        invoiceList.add(InvoiceItem(getString(R.string.refund_amount), "$refund (PMN)"))
        invoiceList.add(InvoiceItem(getString(R.string.refund_fee), "$feerefund (PMN)"))
        invoiceList.add(InvoiceItem(getString(R.string.sum_amount), "$sum (PMN)"))
        invoiceList.add(InvoiceItem(getString(R.string.sum_package), sumrate))
        invoiceList.add(InvoiceItem(getString(R.string.refund_hash), refhash))
        invoiceList.add(InvoiceItem(getString(R.string.tracking_code), tracking))

        val adapter = InvoiceListAdapter(this, invoiceList)
        dialogView.findViewById<ListView>(ViewIds.list_view).adapter = adapter
    }

    /**
     * Decodes the preview's hex hash into bytes and signs them with MessageSigner. Returns null
     * when the hash is null; previewData itself must already be assigned.
     */
    private fun signRefundHash(): String? {
        val data = previewData
        val hash = data?.hash ?: return null
        return MessageSigner.signBytes(this, Util.hexToBytes(hash))
    }

    /**
     * Returns with a server error toast when refundType is empty. Otherwise it disables both
     * submit buttons and shows the progress bar and blocking dialog, which stopLoading undoes when
     * finalSubmit gets its result.
     */
    private fun startRefundTransaction(signature: String) {
        if (previewData == null || refundType.isNullOrEmpty()) {
            ToastUtils.showMessage(this, getString(R.string.server_error))
            return
        }
        findViewById<Button>(ViewIds.btn_submit)?.isEnabled = false
        findViewById<Button>(ViewIds.btn_submitBack)?.isEnabled = false
        findViewById<ProgressBar>(ViewIds.progress_bar)?.visibility = View.VISIBLE
        ProgressDialogHelper.getInstance().show(this, getString(R.string.be_patient))
        val totalAmount = previewData?.total_amount ?: ""

        finalSubmit(totalAmount,
            refundType, signature)
    }

    /**
     * Signs the refund id as a string, using an empty string when it is null, and posts it with
     * that id. The result re-enables the submit button and hides the progress bar itself, without
     * stopLoading or the analytics log.
     */
    private fun submitRefundForCommercial() {
        findViewById<Button>(ViewIds.btn_submit)?.isEnabled = false
        findViewById<ProgressBar>(ViewIds.progress_bar)?.visibility = View.VISIBLE
        val hash = MessageSigner.signString(
            this,
            previewData?.refund_id ?: ""
        )
        WalletApiClient.getInstance(this).postMarketRefundFinal(
            previewData.refund_id,
            hash,
            object : RefundFinalCallback {
                override fun onResult(
                    success: Boolean,
                    refundFinalResponse: RefundFinalData?,
                    error: String?
                ) {
                    findViewById<Button>(ViewIds.btn_submit)?.isEnabled = true
                    findViewById<ProgressBar>(ViewIds.progress_bar)?.visibility = View.GONE
                    if (success) {
                        val invoiceList = manageDataForInvoice(refundFinalResponse)

                        showDialogInvoice(refundFinalResponse, invoiceList)
                    } else {
                        ToastUtils.showMessage(this@RefundActivity, error)
                    }
                }

            }
        )
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Acts only when PIN verification returns RESULT_OK. A cancelled check leaves the form as
        // it was. A null signature from signRefundHash also ends the flow with no message.
        if (requestCode == verifyPinRequestCode && resultCode == RESULT_OK) {
            // commercial accounts sign the refund id, others sign the refund hash
            val walletUser = WalletApplication.accountStore()
            if (!walletUser.isCommercialAccount(AppUtils.getSelectedAccount())) {
                signRefundHash()?.let { hash ->
                    startRefundTransaction(hash)
                }
            } else submitRefundForCommercial()

        }
    }
}
