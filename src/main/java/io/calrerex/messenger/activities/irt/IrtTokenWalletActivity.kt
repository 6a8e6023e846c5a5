/*
 * Shows an IRT wallet screen with total, spendable and frozen balances, a list of IRT effects
 * fetched from WalletApiClient, and deposit and withdraw entry points that depend on refund
 * information. onCreate calls setup, which fills the balance views, starts the effects request and
 * binds the RecyclerView, and then wires the click handlers. On every resume, the account is
 * fetched again; a successful non-null response is written to the account store and setup runs
 * again. Refund information is also fetched again and switches the deposit and withdraw controls
 * on or off. The effects list is shared by reference with IrtAdapter, so the callbacks change it
 * in place and then notify the adapter.
 */
package io.calrerex.messenger.activities.irt

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import app.resources4.ViewIds

import app.ui.AccountKeys
import app.ui.StatusBarHelper

import app.network.WalletApiClient
import callbacks.AccountCallback
import callbacks.FederationCallback2

import io.calrerex.messenger.R
import io.calrerex.messenger.WalletApplication
import io.calrerex.messenger.activities.BaseActivity
import io.calrerex.messenger.activities.kyc.RefundInformationActivity
import io.calrerex.messenger.adapters.IrtAdapter
import io.calrerex.messenger.helpers.AssetRegistry
import io.calrerex.messenger.helpers.AppUtils
import io.calrerex.messenger.models.GetFederationRequest.GetFederationData
import io.calrerex.messenger.models.MinimumBalance
import io.calrerex.messenger.models.tokendetailsitem.EffectsResponseModel
import io.calrerex.messenger.views.ToastUtils

import java.math.BigDecimal
import java.util.ArrayList

import org.calrerex.sdk.responses.AccountResponse

class IrtTokenWalletActivity : BaseActivity() {

    /**
     * Replaced on every setup call with a new IrtAdapter bound to the same effects list, so the
     * safe call covers callbacks that arrive before the first assignment.
     */
    private var adapter: IrtAdapter? = null
    /**
     * Owned by this activity and handed to IrtAdapter; it is only cleared and refilled, never
     * reassigned, so every adapter instance sees the current contents.
     */
    private val effects = ArrayList<EffectsResponseModel>()
    private val context: Context = this

    companion object {
        /**
         * Builds the explicit intent other screens use to open this wallet.
         */
        fun createIntent(context: Context): Intent =
            Intent(context, IrtTokenWalletActivity::class.java)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_irt_token_wallet)
        setup()
        listener()
    }

    /**
     * Runs again when returning from deposit, withdraw or refund screens, so balances and refund
     * status are refreshed after each of them.
     */
    override fun onResume() {
        super.onResume()
        getAccount()
        getIbanRequest()
    }

    /**
     * The withdraw and deposit actions each have a container and a text view routed to one
     * handler; getIbanRequest enables or disables all four of these views together.
     */
    private fun listener() {
        findViewById<LinearLayout>(ViewIds.linearLayoutWithdrawMenu).setOnClickListener { withdrawClicked() }
        findViewById<TextView>(ViewIds.withdraw).setOnClickListener { withdrawClicked() }
        findViewById<LinearLayout>(ViewIds.itemDepositIrt).setOnClickListener { depositClicked() }
        findViewById<TextView>(ViewIds.deposit).setOnClickListener { depositClicked() }
        val backIv = findViewById<ImageView>(ViewIds.backIrtWallet)
        backIv?.setOnClickListener { finish() }
        // Opens the refund information screen; when the user returns, onResume checks refund
        // status again.
        findViewById<Button>(ViewIds.buttonRegisterIBAN).setOnClickListener {
            startActivity(RefundInformationActivity.createIntent(this))
        }

    }

    /**
     * Called from onCreate and again after each successful account reload, so every call redraws
     * the balances, issues another effects request and installs a fresh adapter.
     */
    private fun setup() {
        try {
            StatusBarHelper.setupStatusBar(this)
            // BigDecimal to Int drops the fraction: a balance of "1500.75" shows as 1500, a
            // spendable balance of "1200.5" shows as 1200, and the frozen amount is 300.
            val balanceIRT =
                BigDecimal(AccountKeys.getBalance("IRT"))
                    .toInt()
            val spendableBalanceIRT =
                BigDecimal(AccountKeys.getSpendableBalance("IRT"))
                    .toInt()
            findViewById<TextView>(ViewIds.te_all_balance_irt_wallet)?.text =
                AppUtils.formatBalance(balanceIRT.toString())
            findViewById<TextView>(ViewIds.te_spendable_balance_irt_wallet)?.text =
                AppUtils.formatBalance(spendableBalanceIRT.toString())
            // Frozen is derived, not fetched: total minus spendable, using the values already
            // truncated above.
            val freezBalance =
                balanceIRT - spendableBalanceIRT
            findViewById<TextView>(ViewIds.te_freez_balance_irt_wallet)?.text =
                AppUtils.formatBalance(freezBalance.toString())
        } catch (e: Exception) {
            // Fall back to the unformatted balance strings
            val balanceIRT = AccountKeys.getBalance("IRT")
            val spendableBalanceIRT = AccountKeys.getSpendableBalance("IRT")
            findViewById<TextView>(ViewIds.te_all_balance_irt_wallet)?.text = balanceIRT
            findViewById<TextView>(ViewIds.te_spendable_balance_irt_wallet)?.text =
                spendableBalanceIRT
            // Frozen is computed only when both strings parse: "10.5" and "4" give 6, and a parse
            // failure on either side leaves the view empty.
            val freezBalance = spendableBalanceIRT?.toBigDecimalOrNull()
                ?.let { balanceIRT?.toBigDecimalOrNull()?.minus(it) }?.toInt()
            findViewById<TextView>(ViewIds.te_freez_balance_irt_wallet)?.text =
                freezBalance?.toString() ?: ""
        }

        // The request starts before the adapter is created; if a result lands first, the list is
        // still filled and the new adapter picks it up.
        getEffectsRequest()

        findViewById<RecyclerView>(ViewIds.recyclerview_tokens).layoutManager = LinearLayoutManager(this)
        adapter =
            IrtAdapter(
                this,
                effects
            )
        findViewById<RecyclerView>(ViewIds.recyclerview_tokens).adapter = adapter
    }

    private fun getEffectsRequest() {

        // The account id, asset type "credit_alphanum4", code "IRT" and the issuer from
        // AssetRegistry select which effects are returned; the last three arguments are passed
        // through unchanged.
        WalletApiClient.getInstance(this).getEffects(
            AppUtils.getCurrentAccountId(),
            "credit_alphanum4",
            "IRT",
            AssetRegistry.getInstance().getIssuer("IRT"),
            effectCallback@{ isSuccess, effectsResponses, message, error, errorCode ->
                //get response
                if (isSuccess) {
                    //empty list text visibility
                    if (effectsResponses.isNullOrEmpty()) {
                        // An empty or null result only shows the empty label; effects already in
                        // the list are left in place.
                        findViewById<TextView>(ViewIds.te_empty).visibility = View.VISIBLE
                    } else {
                        findViewById<TextView>(ViewIds.te_empty).visibility = View.GONE
                        val freshEffects = effectsResponses

                        // Clearing and adding into the same list keeps the adapter's reference
                        // valid before the full refresh notify.
                        effects.clear()
                        effects.addAll(freshEffects)

                        adapter?.notifyDataSetChanged()
                    }
                } else if (errorCode == 404) {
                    // A 404 is treated as nothing to show: no toast, and the list and empty label
                    // are left unchanged.
                    return@effectCallback
                } else {
                    //Display server error
                    ToastUtils.showToast(
                        this,
                        message ?: getString(R.string.server_error)
                    )
                }
            },
            false,
            "200",
            ""
        )
    }

    private fun getAccount() {

        // The progress bar is hidden in both result branches; a successful response with a null
        // body hides it without storing anything.
        this.runOnUiThread { findViewById<ProgressBar>(ViewIds.progressbar_base_activity).visibility = View.VISIBLE }
        WalletApiClient.getInstance(this)
            .getAccountInfo(AppUtils.getCurrentAccountId(), object : AccountCallback {
                override fun onResult(
                    response: AccountResponse?,
                    isSuccess: Boolean,
                    message: String?,
                    errorCode: Int
                ) {

                    if (isSuccess) {
                        runOnUiThread(Runnable {
                            //Hide progress bar
                            findViewById<ProgressBar>(ViewIds.progressbar_base_activity).visibility = View.GONE

                            //reload account
                            if (response != null) {
                                // Balances go to the account store for the current account, then
                                // the minimum balance is derived from the same response, then the
                                // native balance is stored.
                                WalletApplication.accountStore().setBalances(
                                    AppUtils.getCurrentAccountId(),
                                    response.balances
                                )
                                WalletApplication.getUserSession().setMinimumBalance(
                                    MinimumBalance(response)
                                )
                                WalletApplication.accountStore().setNativeBalance(
                                    AppUtils.getCurrentAccountId(),
                                    AccountKeys.getSpendableNativeBalance()
                                )
                                // setup runs after the store updates, so the balance views are
                                // redrawn from AccountKeys only after these writes.
                                setup()
                            }
                        })
                    } else {
                        runOnUiThread(Runnable {
                            findViewById<ProgressBar>(ViewIds.progressbar_base_activity).visibility = View.GONE
                            // Uses the activity captured in the context field; the message is
                            // passed through even when null.
                            ToastUtils.showToast(
                                context,
                                message
                            )

                        })
                    }
                }

            })

    }

    private fun getIbanRequest() {
        WalletApiClient.getInstance(this)
            .getRefundInformation(object : FederationCallback2 {
                override fun onResult(result: GetFederationData?, isSuccess: Boolean, errorMessage: String?) {
                    //get response
                    if (isSuccess) {

                        runOnUiThread(Runnable {
                            // The register branch is taken when the IBAN is null or empty, or when
                            // the status is anything but 0, including null. For example, an IBAN
                            // with status 0 shows the IBAN holder, while the same IBAN with status
                            // 1 shows the register button.
                            if (result?.iban.isNullOrEmpty() || result?.status?.toInt() != 0) {
                                //registerIBAN
                                findViewById<LinearLayout>(ViewIds.btnRegisterIBAN)?.visibility = View.VISIBLE
                                findViewById<LinearLayout>(ViewIds.linearLayoutIbanHolder)?.visibility = View.GONE
                                // A disabled view does not deliver touch clicks, so the withdraw
                                // and deposit screens cannot be opened until an IBAN with status 0
                                // is returned.
                                findViewById<LinearLayout>(ViewIds.linearLayoutWithdrawMenu).isEnabled = false
                                findViewById<TextView>(ViewIds.withdraw).isEnabled = false
                                findViewById<LinearLayout>(ViewIds.itemDepositIrt).isEnabled = false
                                findViewById<TextView>(ViewIds.deposit).isEnabled = false
                            } else {
                                findViewById<LinearLayout>(ViewIds.btnRegisterIBAN)?.visibility = View.GONE
                                findViewById<LinearLayout>(ViewIds.linearLayoutIbanHolder)?.visibility = View.VISIBLE
                                findViewById<LinearLayout>(ViewIds.linearLayoutWithdrawMenu).isEnabled = true
                                findViewById<TextView>(ViewIds.withdraw).isEnabled = true
                                findViewById<LinearLayout>(ViewIds.itemDepositIrt).isEnabled = true
                                findViewById<TextView>(ViewIds.deposit).isEnabled = true
                            }
                        })
                    } else {
                        // On failure, only a toast is shown; the controls keep whatever enabled
                        // state they had before.
                        runOnUiThread(Runnable {
                            //Display server error
                            ToastUtils.showToast(this@IrtTokenWalletActivity, errorMessage)
                        })
                    }
                }
            })
    }

    /**
     * Reached only while the deposit views are enabled by getIbanRequest.
     */
    private fun depositClicked() {
        val intent = IrtDepositActivity.createIntent(this)
        startActivity(intent)
    }

    /**
     * Reached only while the withdraw views are enabled by getIbanRequest.
     */
    private fun withdrawClicked() {
        val intent = IrtWithdrawActivity.createIntent(this)
        startActivity(intent)
    }


}
