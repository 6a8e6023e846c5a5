/*
 * Lets the user add a trustline for the IRT asset after confirming their PIN, then refreshes the
 * stored balances and opens the IRT wallet screen. The steps run in a fixed order: the button
 * starts PIN verification, a successful result triggers getAccount, and its fresh account response
 * feeds changeTrust. A successful submit then triggers updateBalances, which ends in goNextPage.
 * Each network step shows the progress bar and disables the button, and each failure path hides
 * the bar and enables the button again. Async callbacks check the context field before touching
 * views, so they stop once the activity is destroyed.
 */
package io.calrerex.messenger.activities.irt

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Typeface
import android.os.Build
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.StyleSpan
import android.view.View
import app.ui.AccountKeys
import hb.SubmitTransactionListener
import io.calrerex.messenger.R
import io.calrerex.messenger.WalletApplication
import io.calrerex.messenger.activities.BaseActivity
import io.calrerex.messenger.activities.WalletManagerActivity
import io.calrerex.messenger.helpers.AppUtils
import io.calrerex.messenger.helpers.AssetRegistry
import io.calrerex.messenger.helpers.DebugLog
import io.calrerex.messenger.models.MinimumBalance
import io.calrerex.messenger.models.SharedPreferencesHandler
import io.calrerex.messenger.views.ToastUtils
import java.math.BigDecimal
import kotlinx.android.synthetic.main.activity_irtintro.*
import org.calrerex.sdk.Asset
import org.calrerex.sdk.ChangeTrustAsset
import org.calrerex.sdk.ChangeTrustOperation
import org.calrerex.sdk.KeyPair
import org.calrerex.sdk.Transaction
import org.calrerex.sdk.TransactionCallback
import org.calrerex.sdk.responses.AccountResponse
import app.network.HorizonClient
import app.network.WalletApiClient
import callbacks.AccountCallback

class IRTIntroActivity : BaseActivity() {

    private var context: Context? = null
    /**
     * Passed to HorizonClient.networkOf and to the submit task, and its isFa flag decides whether
     * the intro text gets a bold span.
     */
    private lateinit var memory: SharedPreferencesHandler
    /**
     * Stays 0, and checkPin uses the same value, so onActivityResult reacts to any RESULT_OK that
     * comes back with request code 0.
     */
    private var VERIFY_PIN_REQUEST_CODE: Int = 0


    /**
     * context is assigned here and cleared in onDestroy, so the context?.run and null checks below
     * skip callbacks that arrive after the activity is destroyed.
     */
    init {
        context = this
        memory = SharedPreferencesHandler(null)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_irtintro)
        // SYSTEM_UI_FLAG_LIGHT_STATUS_BAR exists only from API 23, so older devices skip it and
        // keep the default status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            window.decorView.systemUiVisibility =
                View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        }
        // Runs before the listeners are attached and may already disable the button, so a user
        // with no balances can never start the PIN flow.
        setupTextViewStyle()
        listeners()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled or failed PIN check leaves the screen as it is, and the user can tap again.
        if (resultCode == Activity.RESULT_OK && requestCode == VERIFY_PIN_REQUEST_CODE) {
            getAccount()
        }
    }

    override fun onDestroy() {
        context = null
        super.onDestroy()
    }

    //listeners
    private fun listeners() {
        btn_tabdl_irt.setOnClickListener {
            checkPin()
        }
        img_irt_into_back.setOnClickListener {
            finish()
        }
    }

    //opens enter pin screen
    private fun checkPin() {
        startActivityForResult(
            WalletManagerActivity.createVerifyPinIntent(this),
            VERIFY_PIN_REQUEST_CODE
        )
    }

    //set text and style to textviews
    private fun setupTextViewStyle() {
        tv_irtintro_main3.text = resources.getString(R.string.irt_info_1)
        if (memory.isFa) {
            val sbfa = StyleSpan(Typeface.BOLD)
            // A null or empty balance list counts as zero balance. The button is disabled and the
            // zero-balance text is shown, with no call to AccountKeys.
            if (WalletApplication.accountStore().getBalances(
                    AppUtils.getAccountId()
                ) == null || WalletApplication.accountStore().getBalances(
                    AppUtils.getAccountId()
                ).size == 0
            ) {
                btn_tabdl_irt.isEnabled = false
                val str = SpannableStringBuilder(
                    resources.getString(R.string.irt_info_zero_balance)
                )
                // Offsets 50 to 70 are character indexes into the localized string, and setSpan
                // throws IndexOutOfBoundsException if that string is shorter than 70 characters.
                str.setSpan(sbfa, 50, 70, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
                tv_irtintro_main1.text = str
            }else {
                // compareTo returns -1, 0 or 1 and ignores scale, so the button is enabled when
                // the spendable balance is at least 0.51. For example, "0.51" gives 0 and "1.2"
                // gives 1, so both are enabled, while "0.5" gives -1 and is disabled.
                val compare = BigDecimal(AccountKeys.getSpendableNativeBalance()).compareTo(BigDecimal("0.51"))
                btn_tabdl_irt.isEnabled = compare == 0 || compare == 1
                val str = SpannableStringBuilder(
                    resources.getString(R.string.irt_info_2)
                )
                str.setSpan(sbfa, 33, 51, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
                tv_irtintro_main1.text = str
            }
        } else {
            if (WalletApplication.accountStore().getBalances(
                    AppUtils.getAccountId()
                ) == null || WalletApplication.accountStore().getBalances(
                    AppUtils.getAccountId()
                ).size == 0
            ) {
                btn_tabdl_irt.isEnabled = false
                tv_irtintro_main1.text = resources.getString(R.string.irt_info_zero_balance)
            }else {
                // In this branch the button keeps whatever enabled state the layout gives it,
                // because no balance threshold is checked.
                tv_irtintro_main1.text = resources.getString(R.string.irt_info_2)
            }
        }
    }

    //get account after pin verification
    private fun getAccount() {
        // Disabling the button keeps a second tap from starting a parallel request while the
        // account is loading.
        progressbar_tabd_irt.visibility = View.VISIBLE
        btn_tabdl_irt.isEnabled = false
        WalletApiClient.getInstance(this).getAccountInfo(
            AppUtils.getAccountId(),
            object : AccountCallback {
                override fun onResult(response: AccountResponse?, status: Boolean, message: String, code: Int) {
                    // On success, the response is handed to changeTrust on the UI thread, and the
                    // null check skips that step if onDestroy already ran.
                    if (status){
                        runOnUiThread {
                            if (context != null) {
                                DebugLog.log("A")
                                changeTrust(response!!)
                            }
                        }
                    }else{
                        runOnUiThread {
                            context?.run {
                                DebugLog.log("B")
                                // The failure path restores the button, so a retry goes through
                                // PIN verification again.
                                ToastUtils.showMessage(
                                    context,
                                    getString(R.string.server_error)
                                )
                                progressbar_tabd_irt.visibility = View.GONE
                                btn_tabdl_irt.isEnabled = true
                            }
                        }
                    }
                }

            }
        )
    }

    //add trustline for IRT
    private fun changeTrust(response2: AccountResponse) {
        progressbar_tabd_irt.visibility = View.VISIBLE
        btn_tabdl_irt.isEnabled = false
        // The issuer is looked up by the same "IRT" code used in createNonNativeAsset, so both
        // refer to one asset.
        val issuer = AssetRegistry.getInstance().getIssuer("IRT")
        // The builder is given the account response just fetched, which is why getAccount must run
        // before this method.
        val transaction = Transaction.Builder(
            response2,
            HorizonClient.networkOf(memory)
        )
            .setBaseFee(50000)
            .setTimeout(3 * 60 * 60)
            .addOperation(
                ChangeTrustOperation.Builder(
                    ChangeTrustAsset.create(Asset.createNonNativeAsset("IRT", issuer)),
                    "92233720368"
                )
                    .build()
            )
            .build()
        // The transaction is signed with the key pair built from the decrypted seed before it goes
        // to the submit task.
        transaction.sign(KeyPair.fromSecretSeed(AccountKeys.getDecryptedSeed(this)))
        // The task reports through two objects. The listener's onFailure resets the UI, and its
        // onSuccess chains to updateBalances. Separately, the TransactionCallback may show a
        // message and reset the UI.
        HorizonClient
            .newSubmitTransactionTask(
                object : SubmitTransactionListener {
                    override fun onFailure() {
                        // Here the context check runs before posting to the UI thread, while the
                        // message callback below checks it inside the posted block.
                        context?.run {
                            runOnUiThread {
                                progressbar_tabd_irt.visibility = View.GONE
                                btn_tabdl_irt.isEnabled = true
                            }
                        }
                    }

                    override fun onSuccess() {
                        context?.run {
                            runOnUiThread {
                                updateBalances()
                            }
                        }
                    }
                },
                TransactionCallback { _, message ->
                    runOnUiThread {
                        context?.run {
                            // A null, empty or "empty" message does nothing here and leaves the
                            // progress bar visible, so resetting the UI then depends on the
                            // listener.
                            if (!message.isNullOrEmpty() && message != "empty") {
                                DebugLog.log("A2")
                                ToastUtils.showWithIcon(
                                    context,
                                    message,
                                    R.drawable.info_white
                                )
                                progressbar_tabd_irt.visibility = View.GONE
                                btn_tabdl_irt.isEnabled = true
                            }
                        }
                    }
                },
                memory, transaction
            ).execute()
    }

    //update balances after change trust
    private fun updateBalances() {
        // Both calls repeat because this runs straight from the submit success callback, keeping
        // the UI locked until navigation or an error.
        progressbar_tabd_irt.visibility = View.VISIBLE
        btn_tabdl_irt.isEnabled = false
        WalletApiClient.getInstance(this).getAccountInfo(
            AppUtils.getAccountId(),
            object : AccountCallback {
                override fun onResult(
                    response: AccountResponse?,
                    status: Boolean,
                    message: String,
                    code: Int
                ) {
                    if (status){
                        runOnUiThread {
                            context?.run {
                                // Balances are saved first, then the minimum balance is built from
                                // the same response, then the available balance is stored, and
                                // only after that does navigation happen.
                                WalletApplication.accountStore().saveBalances(
                                    AppUtils.getAccountId(),
                                    response?.balances
                                )
                                WalletApplication.getUserSession().setMinimumBalance(
                                    MinimumBalance(response!!)
                                )
                                WalletApplication.accountStore().saveAvailableBalance(
                                    AppUtils.getAccountId(),
                                    AccountKeys.getSpendableNativeBalance()
                                )
                                goNextPage()
                            }
                        }
                    }else{
                        runOnUiThread {
                            context?.run {
                                // A failure here comes after the trustline was already submitted,
                                // but the user stays on this screen with the button enabled again.
                                ToastUtils.showMessage(
                                    context,
                                    getString(R.string.server_error)
                                )
                                progressbar_tabd_irt.visibility = View.GONE
                                btn_tabdl_irt.isEnabled = true
                            }
                        }
                    }

                }
            }
        )
    }

    //go next page after change trust
    private fun goNextPage() {
        // Calling finish right after starting the wallet screen removes this screen from the back
        // stack.
        startActivity(IrtTokenWalletActivity.createIntent(this))
        finish()
    }

    companion object {
        /**
         * Builds an explicit intent with no extras, because this screen reads the account from
         * AppUtils and the stores rather than from the intent.
         */
        fun createIntent(
            context: Context
        ): Intent {
            return Intent(
                context,
                IRTIntroActivity::class.java
            )
        }
    }
}
