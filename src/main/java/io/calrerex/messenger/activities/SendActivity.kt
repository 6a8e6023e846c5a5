package io.calrerex.messenger.activities

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.Spinner
import android.widget.TextView

import androidx.appcompat.widget.Toolbar

import app.network.HorizonClient
import app.network.WalletApiClient
import app.ui.AccountKeys

import callbacks.AccountCallback
import hb.AccountCreationListener
import hb.TransactionResultCallback

import io.calrerex.messenger.R
import io.calrerex.messenger.WalletApplication
import io.calrerex.messenger.helpers.AppUtils
import io.calrerex.messenger.helpers.AssetRegistry
import io.calrerex.messenger.models.HorizonException
import io.calrerex.messenger.models.SharedPreferencesHandler
import io.calrerex.messenger.views.ToastUtils

import json.JsonRequestBody

import org.calrerex.sdk.TransactionCallback
import org.calrerex.sdk.responses.AccountResponse
import org.json.JSONArray
import org.json.JSONObject

import java.math.BigDecimal

/**
 * Sends one payment to an address: the asset (code and issuer), the amount and a text memo. The
 * PIN is asked before the seed is opened to sign. "PMN" is the native asset; a native payment to
 * an account that does not exist yet creates it with the amount as its starting balance.
 */
class SendActivity : BaseActivity() {

    companion object {
        const val ARG_ADDRESS_DATA = "ARG_ADDRESS_DATA"
        const val ASSET_CODE_SEND = "ASSET_CODE_SEND"
        const val ISSUER_TOKEN = "ISSUER_TOKEN"
        const val AMOUNT_TOKEN = "AMOUNT_TOKEN"
        const val MEMO = "MEMO"

        private const val REQUEST_PIN = 1
        private const val NATIVE_CODE = "PMN"

        /**
         * The user picks the asset and types the amount and memo.
         */
        fun createIntent(context: Context, address: String?): Intent {
            val intent = Intent(context, SendActivity::class.java)
            intent.putExtra(ARG_ADDRESS_DATA, address)
            return intent
        }

        fun newIntent(context: Context, address: String?): Intent = createIntent(context, address)

        /**
         * A payment request (a QR or a merchant): asset and memo are fixed; an amount of "0" is
         * left for the user to type.
         */
        fun createSendIntent(
            context: Context?,
            address: String?,
            code: String?,
            issuer: String?,
            amount: String?,
            memo: String?
        ): Intent {
            val intent = Intent(context, SendActivity::class.java)
            intent.putExtra(ARG_ADDRESS_DATA, address)
            intent.putExtra(ASSET_CODE_SEND, code)
            intent.putExtra(ISSUER_TOKEN, issuer)
            intent.putExtra(AMOUNT_TOKEN, amount)
            intent.putExtra(MEMO, memo)
            return intent
        }

        fun createPaymentIntent(
            context: Context?, address: String?, code: String?, issuer: String?, amount: String?, memo: String?
        ): Intent = createSendIntent(context, address, code, issuer, amount, memo)

        fun newIntent(
            context: Context?, address: String?, code: String?, issuer: String?, amount: String?, memo: String?
        ): Intent = createSendIntent(context, address, code, issuer, amount, memo)
    }

    private val memory = SharedPreferencesHandler(null)

    private var address = ""
    private var assetCode = NATIVE_CODE
    private var assetIssuer = ""
    private var isRequest = false

    private lateinit var amountInput: EditText
    private lateinit var memoInput: EditText
    private lateinit var sendButton: Button
    private lateinit var progressBar: ProgressBar

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_send)

        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowTitleEnabled(false)

        amountInput = findViewById(R.id.et_send_amount)
        memoInput = findViewById(R.id.et_send_memo)
        sendButton = findViewById(R.id.btn_send_payment)
        progressBar = findViewById(R.id.pb_send)

        address = intent.getStringExtra(ARG_ADDRESS_DATA) ?: ""
        findViewById<TextView>(R.id.tv_send_destination).text = address

        val code = intent.getStringExtra(ASSET_CODE_SEND)
        isRequest = !code.isNullOrEmpty()
        if (isRequest) {
            assetCode = code!!
            assetIssuer = intent.getStringExtra(ISSUER_TOKEN) ?: ""
            val amount = intent.getStringExtra(AMOUNT_TOKEN)
            if (!amount.isNullOrEmpty() && amount != "0") {
                amountInput.setText(amount)
                amountInput.isEnabled = false
            }
            memoInput.setText(intent.getStringExtra(MEMO) ?: "")
            memoInput.isEnabled = false
        }
        setupAssets()

        sendButton.setOnClickListener { onSendClicked() }
    }

    /**
     * The send balances of the account, or only the requested asset.
     */
    private fun setupAssets() {
        val codes = ArrayList<String>()
        if (isRequest) {
            codes.add(assetCode)
        } else {
            try {
                AssetRegistry.getInstance().sendBalances.forEach {
                    if (it.assetType == "native") codes.add(NATIVE_CODE)
                    else if (it.assetCode.isPresent) codes.add(it.assetCode.get())
                }
            } catch (e: Exception) {
            }
            if (codes.isEmpty()) codes.add(NATIVE_CODE)
        }
        val spinner = findViewById<Spinner>(R.id.sp_send_asset)
        spinner.adapter = ArrayAdapter(this, android.R.layout.simple_spinner_dropdown_item, codes)
        spinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                assetCode = codes[position]
                if (!isRequest) assetIssuer = AssetRegistry.getInstance().getIssuer(assetCode)
                findViewById<TextView>(R.id.tv_send_available).text = AppUtils.formatNumber(availableBalance())
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {}
        }
    }

    private fun availableBalance(): BigDecimal {
        return try {
            BigDecimal(
                if (assetCode == NATIVE_CODE) AccountKeys.getSpendableNativeBalance()
                else AccountKeys.getSpendableBalance(assetCode)
            )
        } catch (e: Exception) {
            BigDecimal.ZERO
        }
    }

    private fun onSendClicked() {
        val amount = AppUtils.toEnglishDigits(amountInput.text.toString()).trim()
        val value = try {
            BigDecimal(amount)
        } catch (e: Exception) {
            null
        }
        if (amount.isEmpty()) {
            ToastUtils.showError(this, getString(R.string.fill_all_fields))
        } else if (value == null || value.signum() <= 0) {
            ToastUtils.showError(this, getString(R.string.invalid_amount))
        } else if (value > availableBalance()) {
            ToastUtils.showError(this, getString(R.string.balance_not_enough))
        } else {
            progressBar.visibility = View.VISIBLE
            sendButton.isEnabled = false
            // The seed is opened with the PIN given here.
            startActivityForResult(WalletManagerActivity.newPinIntent(this), REQUEST_PIN)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQUEST_PIN) {
            if (resultCode == Activity.RESULT_OK) {
                loadAccount()
            } else {
                stopWaiting()
            }
        }
    }

    private fun loadAccount() {
        WalletApiClient.getInstance(this).getAccountInfo(AppUtils.currentAccountId(), object : AccountCallback {
            override fun onResult(
                accountResponse: AccountResponse?,
                successful: Boolean,
                message: String?,
                errorCode: Int
            ) {
                runOnUiThread {
                    if (successful && accountResponse != null) {
                        send(accountResponse)
                    } else {
                        stopWaiting()
                        ToastUtils.showError(this@SendActivity, message)
                    }
                }
            }
        })
    }

    private fun send(sourceAccount: AccountResponse) {
        val amount = AppUtils.toEnglishDigits(amountInput.text.toString()).trim()
        val memo = memoInput.text.toString()
        val seed = try {
            AccountKeys.getDecryptedSeed(this)
        } catch (e: Exception) {
            stopWaiting()
            ToastUtils.showError(this, getString(R.string.ErrorGettingInformation))
            return
        }

        if (assetCode == NATIVE_CODE) {
            // The native payment runs in the session asset, and creates a missing destination.
            WalletApplication.getUserSession().currAssetCode = "native"
            WalletApplication.getUserSession().currAssetIssuer = ""
            HorizonClient.AccountExistenceTask(object : AccountCreationListener {
                override fun isCreateAccount(isCreateAccount: Boolean) {
                    HorizonClient.newTransferTask(
                        resultCallback, address, seed, memo, amount, sourceAccount,
                        isCreateAccount, memory, "", this@SendActivity, transactionCallback
                    ).execute()
                }
            }, address, seed, requestHeader()).execute()
        } else {
            HorizonClient.newAssetTransferTaskWithCallback(
                resultCallback, address, seed, memo, amount, assetCode, assetIssuer, false,
                sourceAccount, false, memory, "", this, transactionCallback
            ).execute()
        }
    }

    /**
     * The token and platform version the account lookup of the destination sends.
     */
    private fun requestHeader(): JsonRequestBody {
        val header = JsonRequestBody()
        header.put("Authorization", if (memory.network == memory.LIVE) memory.loadTokenReal() else memory.loadTokenTest())
        header.put("platform-version", AppUtils.platformVersion(this))
        return header
    }

    private val resultCallback = object : TransactionResultCallback {
        override fun onSuccess() {
            stopWaiting()
            insertAndUpdateHistory(address)
            ToastUtils.showSuccess(this@SendActivity, getString(R.string.send_success_message))
            launchWallet()
        }

        override fun onError(ex: HorizonException) {
            stopWaiting()
            ToastUtils.showError(this@SendActivity, ex.message(this@SendActivity))
        }
    }

    /**
     * The server's message, when it has one, is shown beside the result.
     */
    private val transactionCallback = TransactionCallback { _, message ->
        runOnUiThread {
            if (!message.isNullOrEmpty() && message != "empty") {
                ToastUtils.showWithIcon(this, message, R.drawable.info_white)
            }
        }
    }

    private fun stopWaiting() {
        progressBar.visibility = View.GONE
        sendButton.isEnabled = true
    }

    /**
     * The send history the address screen lists: a known address gets the current time, a new one
     * is added.
     */
    private fun insertAndUpdateHistory(address: String) {
        val history = try {
            JSONArray(memory.sendHistory)
        } catch (e: Exception) {
            JSONArray()
        }
        val now = System.currentTimeMillis()
        for (i in 0 until history.length()) {
            val item = history.getJSONObject(i)
            if (item.optString("publicKey") == address) {
                item.put("time", now)
                memory.sendHistory = history.toString()
                return
            }
        }
        val item = JSONObject()
        item.put("publicKey", address)
        item.put("calrerexId", "")
        item.put("time", now)
        history.put(item)
        memory.sendHistory = history.toString()
    }

    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }
}
