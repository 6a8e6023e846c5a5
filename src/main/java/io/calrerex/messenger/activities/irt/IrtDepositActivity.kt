/*
 * Runs a screen for depositing IRT. Each time it resumes, it fetches buy limits with getExchange
 * and then refund information, and the amount inputs are unlocked only when an IBAN with status 0
 * is on file. The pay button checks the typed amount against the stored limits, requests a token
 * with getTokenForMpl and opens any returned link with an ACTION_VIEW intent. sale_limit_min and
 * sale_limit_max are written by the exchange callback and read by the pay click. One progress bar
 * is shared by all requests, and the two network calls run in a chain.
 */
package io.calrerex.messenger.activities.irt

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import app.ui.AccountKeys
import hb.ExchangeCallback
import io.calrerex.messenger.R
import io.calrerex.messenger.activities.BaseActivity
import io.calrerex.messenger.activities.kyc.RefundInformationActivity
import io.calrerex.messenger.helpers.AnalyticsLogger
import io.calrerex.messenger.helpers.AppUtils
import io.calrerex.messenger.helpers.AssetRegistry
import io.calrerex.messenger.models.GetFederationRequest.GetFederationData
import io.calrerex.messenger.views.MyEditText
import io.calrerex.messenger.views.ToastUtils
import java.math.BigDecimal
import app.network.WalletApiClient
import callbacks.FederationCallback2
import callbacks.MplTokenCallback

class IrtDepositActivity : BaseActivity() {

    /**
     * Holds this activity; the network callbacks check it for null before touching any views.
     */
    var context: Context? = this
    var activity: Context = this

    companion object {
        fun createIntent(context: Context): Intent {
            return Intent(context, IrtDepositActivity::class.java)
        }
    }

    /**
     * Both limits stay 0 until getExchange succeeds, or when it returns null limits. With a max of
     * 0, a positive amount such as 100000 is not below the min but is above the max, so it gets
     * the max-limit toast.
     */
    var sale_limit_max: Float = 0f
    var sale_limit_min: Float = 0f

    private fun listeners() {
        // Holds the last text the watcher wrote back. When setText fires the watcher again, the
        // text equals latestData and nothing is rewritten, which stops the watcher from calling
        // itself without end.
        var latestData = ""

        findViewById<MyEditText>(R.id.etv_amount).addMyTextWatcher {
            if (it != latestData) {
                // Commas are stripped before formatting, so the formatter always gets the number
                // without its earlier grouping.
                latestData = AppUtils.convert(it.replace(",", ""))
                findViewById<MyEditText>(R.id.etv_amount).setText(latestData)
                findViewById<MyEditText>(R.id.etv_amount).setSelection(latestData.length)
            }
            // Runs on every change, so the pay button is disabled whenever the field is empty.
            findViewById<Button>(R.id.pay_button).isEnabled = (!it.isEmpty())
        }

        // The quick-amount labels use the same formatter as the field, followed by the IRT
        // currency string.
        findViewById<TextView>(R.id.tv_btn_amount_one_million).text = AppUtils.convert("1000000 ") + " " + resources.getString(R.string.IRT)
        findViewById<TextView>(R.id.tv_btn_amount_five_hundred_thousand).text = AppUtils.convert("500000 ") + " " + resources.getString(R.string.IRT)
        findViewById<TextView>(R.id.tv_btn_amount_one_hundred_thousand).text = AppUtils.convert("100000 ") + " " + resources.getString(R.string.IRT)

        // Each quick-amount button puts only the number, without the unit, into the field, and
        // this fires the watcher above.
        findViewById<TextView>(R.id.tv_btn_amount_one_million).setOnClickListener {
            findViewById<MyEditText>(R.id.etv_amount).setText(AppUtils.convert("1000000"))
        }

        findViewById<TextView>(R.id.tv_btn_amount_five_hundred_thousand).setOnClickListener {
            findViewById<MyEditText>(R.id.etv_amount).setText(AppUtils.convert("500000"))
        }

        findViewById<TextView>(R.id.tv_btn_amount_one_hundred_thousand).setOnClickListener {
            findViewById<MyEditText>(R.id.etv_amount).setText(AppUtils.convert("100000"))
        }
        findViewById<Button>(R.id.pay_button).setOnClickListener {
            // Commas are removed so toFloat can parse the value; for example "1,000,000" becomes
            // "1000000" and then 1.0E6.
            val amount = findViewById<MyEditText>(R.id.etv_amount).text().replace(",", "")

            if (amount.isNullOrEmpty()) return@setOnClickListener

            // The minimum is checked first, so an amount that breaks both limits shows only the
            // minimum message.
            when {
                amount.toFloat().compareTo(sale_limit_min) < 0 -> ToastUtils.show(
                    activity,
                    "${getString(R.string.saleLimitMinMessage)} ${AppUtils.convert(try { sale_limit_min.toInt().toString() } catch (e: Exception) { sale_limit_min.toString() })} ${getString(R.string.IRT)}"
                )
                amount.toFloat().compareTo(sale_limit_max) > 0 -> ToastUtils.show(activity, "${getString(R.string.saleLimitMaxMessage)} ${AppUtils.convert(try { sale_limit_max.toInt().toString() } catch (e: Exception) { sale_limit_max.toString() })} ${getString(R.string.IRT)}")
                else -> {
                    // The keyboard is hidden before the request starts, while the progress bar
                    // takes over the screen.
                    AppUtils.hideKeyboard(this)
                    getTokenForPayment(amount)
                }
            }
        }

        // Opens the screen where refund information is entered, which is needed before the inputs
        // unlock.
        findViewById<Button>(R.id.btn_start_refund_information).setOnClickListener { startActivity(RefundInformationActivity.createIntent(this)) }

        findViewById<ImageView>(R.id.part1_back_iv).setOnClickListener { finish() }

        // Swaps the container's background to show the field's focus state.
        findViewById<MyEditText>(R.id.etv_amount).setOnFocusChangeListener { view, hasFocus ->
            if(hasFocus){
                findViewById<LinearLayout>(R.id.amount_container)?.setBackgroundResource(R.drawable.bg_corner_blue_focus)
            }else{
                findViewById<LinearLayout>(R.id.amount_container)?.setBackgroundResource(R.drawable.bg_corner_gray_edittext)
            }
        }
    }

    /**
     * Shows the stored IRT balance with the fraction cut off, so "1234.75" is parsed as a
     * BigDecimal and shown as 1234. If parsing throws, the raw balance string is shown instead.
     */
    private fun setup() {
        try {
            val value = BigDecimal(AccountKeys.getBalance("IRT")).toBigInteger()
            findViewById<TextView>(R.id.tv_current_irt).text = AppUtils.convert("$value")
        } catch (e: Exception) {
            findViewById<TextView>(R.id.tv_current_irt).text = AccountKeys.getBalance("IRT")
        }
    }

    /**
     * Disables the field and the pay button and shows the spinner, then requests a payment token.
     * Both callback branches re-enable the controls and hide the spinner on the UI thread.
     */
    private fun getTokenForPayment(amount: String) {
        val random = Math.random()
        // Truncates the random value to an integer from 0 up to 899999999; for example, 0.5 gives
        // 450000000. It is passed as the third argument of the token request.
        val result: Int = (random * 900000000).toInt()
        findViewById<MyEditText>(R.id.etv_amount).isEnabled = false
        findViewById<Button>(R.id.pay_button).isEnabled = false
        findViewById<ProgressBar>(R.id.activity_wallets_progressbar_loading).visibility = View.VISIBLE

        // When the registry has no issuer for IRT, an empty string is sent instead.
        WalletApiClient.getInstance(this).getTokenForMpl(amount, null, result.toString(), "", AssetRegistry.getInstance().getIssuer("IRT") ?: "", object : MplTokenCallback {
            override fun onResult(
                contractLink: String?,
                token: String?,
                isOk: Boolean,
                message: String?,
                errorMessage: String?,
                exchange_rate: String?,
                price: String?,
                amount: String?,
                code: String?,
                gateway: String?,
                link: String?,
                disclaimerLink: String?,
                directDebitStatus: Int?,
                display_direct_debit: Boolean?,
                hash: String?
            ) {
                if (isOk) {
                    runOnUiThread {
                        if (context == null) return@runOnUiThread
                        // Here `amount` is the callback's parameter from the response, which hides
                        // the amount the user typed.
                        AnalyticsLogger.logBuyToken(false, code, amount, this@IrtDepositActivity)
                        findViewById<MyEditText>(R.id.etv_amount).isEnabled = true
                        findViewById<Button>(R.id.pay_button).isEnabled = true
                        findViewById<ProgressBar>(R.id.activity_wallets_progressbar_loading).visibility = View.GONE

                        // A link is opened only when the response has one; without it, the
                        // controls are simply restored.
                        if (!link.isNullOrEmpty()) {
                            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(link)))
                        }
                    }
                } else {
                    runOnUiThread {
                        context?.let {
                            // On failure, the server's error message is shown and the user can
                            // edit the amount and try again.
                            ToastUtils.show(it, errorMessage)
                            findViewById<MyEditText>(R.id.etv_amount).isEnabled = true
                            findViewById<Button>(R.id.pay_button).isEnabled = true
                            findViewById<ProgressBar>(R.id.activity_wallets_progressbar_loading).visibility = View.GONE
                        }
                    }
                }
            }
        }, "IRT")
    }

    /**
     * Called only after the limits arrive, so the spinner shown by getMaxAndMinBuy stays visible
     * until this request finishes.
     */
    private fun getIbanRequest() {
        findViewById<ProgressBar>(R.id.activity_wallets_progressbar_loading).visibility = View.VISIBLE
        WalletApiClient.getInstance(this).getRefundInformation(object : FederationCallback2 {
            override fun onResult(data: GetFederationData?, isOk: Boolean, message: String?) {
                if (isOk) {
                    activity.apply {
                        runOnUiThread {
                            findViewById<ProgressBar>(R.id.activity_wallets_progressbar_loading).visibility = View.GONE
                            // The amount inputs are enabled only when an IBAN is on file with status 0
                            if (data?.iban.isNullOrEmpty() || data?.status == null || data.status!!.toInt() != 0) {
                                // Hides the refund-time section and shows the start-refund
                                // section, whose button opens RefundInformationActivity.
                                findViewById<LinearLayout>(R.id.activity_iravankhaleh_ll_time_to_refund).visibility = View.GONE
                                findViewById<LinearLayout>(R.id.activity_iravankhaleh_ll_start_refund).visibility = View.VISIBLE
                                findViewById<MyEditText>(R.id.etv_amount).isEnabled = false
                                findViewById<TextView>(R.id.tv_btn_amount_one_million).isEnabled = false
                                findViewById<TextView>(R.id.tv_btn_amount_five_hundred_thousand).isEnabled = false
                                findViewById<TextView>(R.id.tv_btn_amount_one_hundred_thousand).isEnabled = false
                                return@runOnUiThread
                            } else {
                                // A valid IBAN unlocks the field and the three quick-amount
                                // buttons.
                                findViewById<LinearLayout>(R.id.activity_iravankhaleh_ll_time_to_refund).visibility = View.VISIBLE
                                findViewById<LinearLayout>(R.id.activity_iravankhaleh_ll_start_refund).visibility = View.GONE
                                findViewById<MyEditText>(R.id.etv_amount).isEnabled = true
                                findViewById<TextView>(R.id.tv_btn_amount_one_million).isEnabled = true
                                findViewById<TextView>(R.id.tv_btn_amount_five_hundred_thousand).isEnabled = true
                                findViewById<TextView>(R.id.tv_btn_amount_one_hundred_thousand).isEnabled = true
                            }
                        }
                    }
                } else {
                    // On failure, only the spinner and the toast change, so the inputs keep
                    // whatever enabled state they had before.
                    activity.apply {
                        runOnUiThread {
                            findViewById<ProgressBar>(R.id.activity_wallets_progressbar_loading).visibility = View.GONE
                            ToastUtils.show(this, message)
                        }
                    }
                }
            }
        })
    }

    /**
     * Fetches the IRT sale limits, stores them on the UI thread and then chains to getIbanRequest.
     * Null limits become 0, and on failure the chain stops and a toast is shown.
     */
    fun getMaxAndMinBuy() {
        findViewById<ProgressBar>(R.id.activity_wallets_progressbar_loading).visibility = View.VISIBLE

        WalletApiClient.getInstance(this).getExchange("IRT", AssetRegistry.getInstance().getIssuer("IRT") ?: "", object : ExchangeCallback {
            override fun callback(isOk: Boolean, saleLimitMin: Float?, saleLimitMax: Float?, irr: String?, message: String?) {
                if (isOk) {
                    activity?.apply {
                        runOnUiThread {
                            sale_limit_max = saleLimitMax ?: 0f
                            sale_limit_min = saleLimitMin ?: 0f
                            getIbanRequest()
                        }
                    }
                } else {
                    activity?.apply {
                        runOnUiThread {
                            findViewById<ProgressBar>(R.id.activity_wallets_progressbar_loading).visibility = View.GONE
                            ToastUtils.show(this, message)
                        }
                    }
                }
            }
        })
    }

    /**
     * The layout must be set before listeners() and setup(), because both look up views by id.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_irtincrease_charge)
        listeners()
        setup()
    }

    /**
     * Limits and IBAN status are fetched again on every resume, so returning from
     * RefundInformationActivity updates whether the inputs are enabled.
     */
    override fun onResume() {
        super.onResume()
        getMaxAndMinBuy()
    }
}
