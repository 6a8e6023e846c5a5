package io.calrerex.messenger.activities

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView

import app.network.WalletApiClient
import callbacks.FederationInfo
import encoding.HexEncoder
import io.calrerex.messenger.R
import io.calrerex.messenger.WalletApplication
import io.calrerex.messenger.helpers.AnalyticsLogger
import io.calrerex.messenger.helpers.AppUtils
import io.calrerex.messenger.helpers.PassphraseDialogHelper
import io.calrerex.messenger.models.MnemonicType
import io.calrerex.messenger.models.SharedPreferencesHandler
import io.calrerex.messenger.models.registerUser.RegisterUserData
import io.calrerex.messenger.views.ChipView
import io.calrerex.messenger.views.ToastUtils
import mnemonic.MnemonicGenerator

/**
 * The recovery phrase. Shown: the phrase (and passphrase) of the current account, which the PIN
 * check returned. Created: a new 12- or 24-word phrase; once the user has written it down (and,
 * when asked for, typed a passphrase twice) WalletManagerActivity stores the wallet under the PIN
 * and the wallet opens.
 */
class MnemonicActivity : BaseActivity() {

    private val CREATE_WALLET_REQUEST_CODE = 12

    private var memory = SharedPreferencesHandler(null)
    private var mnemonic = ""
    private var passphrase: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window.setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE)
        setContentView(R.layout.activity_mnemonic)

        val type = intent.getSerializableExtra(EXTRA_TYPE) as MnemonicType?
        if (type == null) {
            // Showing the phrase of the current account.
            mnemonic = intent.getStringExtra(EXTRA_MNEMONIC) ?: ""
            passphrase = intent.getStringExtra(EXTRA_PASSPHRASE)
            showPhrase()
            findViewById<Button>(R.id.mnemonic_done).setOnClickListener { finish() }
        } else {
            mnemonic = if (savedInstanceState?.getString(EXTRA_MNEMONIC) != null) {
                savedInstanceState.getString(EXTRA_MNEMONIC)!!
            } else if (type == MnemonicType.WORD_24) {
                String(MnemonicGenerator.generate24WordMnemonic())
            } else {
                String(MnemonicGenerator.generate12WordMnemonic())
            }
            showPhrase()
            findViewById<Button>(R.id.mnemonic_done).setText(R.string.mnemonic_create_wallet)
            findViewById<Button>(R.id.mnemonic_done).setOnClickListener {
                if (intent.getBooleanExtra(EXTRA_USE_PASSPHRASE, false)) askPassphrase() else storeWallet()
            }
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putString(EXTRA_MNEMONIC, mnemonic)
    }

    private fun showPhrase() {
        findViewById<ChipView>(R.id.mnemonic_words).addChips(mnemonic.split(" ").filter { it.isNotEmpty() })
        val passphraseText = findViewById<TextView>(R.id.mnemonic_passphrase)
        if (!passphrase.isNullOrEmpty()) {
            passphraseText.text = getString(R.string.mnemonic_passphrase_label, passphrase)
            passphraseText.visibility = View.VISIBLE
        } else {
            passphraseText.visibility = View.GONE
        }
    }

    /**
     * The passphrase is typed twice. Closing the dialog without one goes on with no passphrase
     * only when the caller allowed that; after a mismatch (which hides the field) it stores nothing.
     */
    private fun askPassphrase() {
        var entered = false
        val dialog = PassphraseDialogHelper(this, object : PassphraseDialogHelper.PassphraseListener {
            override fun onPassphraseEntered(passphrase: String) {
                entered = true
                this@MnemonicActivity.passphrase = passphrase
                storeWallet()
            }
        })
        dialog.setOnCancelListener {
            val mismatch = (it as android.app.Dialog).findViewById<View>(R.id.passphraseEditText)?.visibility == View.GONE
            if (!entered && !mismatch && intent.getBooleanExtra(EXTRA_PASSWORD_IF_EMPTY, false)) storeWallet()
        }
        dialog.show()
    }

    /**
     * Registers the account with the back end, as CreateAccountPhrasesActivity does (the last ten
     * characters of the stored phone signed with the new key), then stores it under the PIN.
     */
    private fun storeWallet() {
        findViewById<Button>(R.id.mnemonic_done).isEnabled = false
        findViewById<ProgressBar>(R.id.mnemonic_progress).visibility = View.VISIBLE
        val keyPair = MnemonicGenerator.deriveKeyPair(mnemonic.toCharArray(), passphrase?.toCharArray(), 0)
        val phone = memory.loadPhoneNumber()
        val sign = HexEncoder.encode(keyPair.sign(phone.substring(phone.length - 10).toByteArray()))
        WalletApiClient.getInstance(this).sendFederationRequest(false, keyPair.accountId, sign, object : FederationInfo {
            override fun onResult(data: RegisterUserData?, success: Boolean, message: String?) {
                if (!success) {
                    findViewById<Button>(R.id.mnemonic_done).isEnabled = true
                    findViewById<ProgressBar>(R.id.mnemonic_progress).visibility = View.GONE
                    ToastUtils.showError(this@MnemonicActivity, message)
                    return
                }
                val intent = if (memory.getAccountList().size == 0) {
                    WalletManagerActivity.createFirstWalletIntent(this@MnemonicActivity, mnemonic, passphrase, true)
                } else {
                    WalletManagerActivity.createIntent(this@MnemonicActivity, mnemonic, passphrase, true)
                }
                startActivityForResult(intent, CREATE_WALLET_REQUEST_CODE)
            }
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode != CREATE_WALLET_REQUEST_CODE) return
        findViewById<Button>(R.id.mnemonic_done).isEnabled = true
        findViewById<ProgressBar>(R.id.mnemonic_progress).visibility = View.GONE
        if (resultCode == Activity.RESULT_OK) {
            AnalyticsLogger.logCreateWallet(this)
            // As after CreateAccountPhrasesActivity: the new account is created, on the chosen
            // network, and its phrase has just been written down.
            WalletApplication.accountStore().markAccountCreated(AppUtils.currentAccountId(), true)
            WalletApplication.accountStore().saveNetwork(AppUtils.currentAccountId(), WalletApplication.networkId())
            WalletApplication.accountStore().setBackupRequired(AppUtils.currentAccountId(), false)
            val wallet = Intent(this, WalletActivity::class.java)
            wallet.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
            startActivity(wallet)
        }
    }

    companion object {
        private const val EXTRA_TYPE = "mnemonic_type"
        private const val EXTRA_USE_PASSPHRASE = "use_passphrase"
        private const val EXTRA_PASSWORD_IF_EMPTY = "password_if_empty"
        private const val EXTRA_MNEMONIC = "mnemonic"
        private const val EXTRA_PASSPHRASE = "passphrase"

        /**
         * A new wallet with a phrase of the given length, with or without a passphrase.
         */
        fun newIntent(context: Context, type: MnemonicType, usePassphrase: Boolean, passwordIfEmpty: Boolean): Intent {
            return Intent(context, MnemonicActivity::class.java)
                .putExtra(EXTRA_TYPE, type)
                .putExtra(EXTRA_USE_PASSPHRASE, usePassphrase)
                .putExtra(EXTRA_PASSWORD_IF_EMPTY, passwordIfEmpty)
        }

        /**
         * Shows the phrase and passphrase of the current account.
         */
        fun newIntent(context: Context, mnemonic: String, passphrase: String?): Intent {
            return Intent(context, MnemonicActivity::class.java)
                .putExtra(EXTRA_MNEMONIC, mnemonic)
                .putExtra(EXTRA_PASSPHRASE, passphrase)
        }

        fun createIntent(context: Context, mnemonic: String, passphrase: String?): Intent = newIntent(context, mnemonic, passphrase)
    }
}
