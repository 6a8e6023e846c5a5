package io.calrerex.messenger.activities

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.TextView

import app.ui.AccountKeys
import security.crypto.KeyStoreHelper

import io.calrerex.messenger.R
import io.calrerex.messenger.WalletApplication
import io.calrerex.messenger.helpers.AppUtils
import io.calrerex.messenger.helpers.DebugLog
import io.calrerex.messenger.models.SharedPreferencesHandler

import java.math.BigInteger

/**
 * The PIN and key-store screen. The PIN names the key pair in the key store that encrypts each
 * account's recovery phrase (AccountKeys), so a PIN is right when its key pair exists and opens
 * the current account's phrase.
 *
 * Verify (the PIN check before signing, on resume and after the lock): a right PIN is kept in the
 * session and the result carries the account's phrase and passphrase (getMnemonic, getPassphrase).
 * Five wrong PINs start the timed lock (LockActivity) and end the screen as cancelled.
 *
 * Store (a new or recovered account, with its phrase or secret seed): the first wallet asks for a
 * new PIN twice; a further account asks for the existing PIN. The account is then stored under
 * that PIN and becomes the current one.
 */
class WalletManagerActivity : PinActivity() {

    private var memory = SharedPreferencesHandler(null)

    private var mode = MODE_VERIFY
    private var newPin = false
    private var firstPin: String? = null
    private var wrongAttempts = 0

    private lateinit var titleText: TextView
    private lateinit var messageText: TextView
    private lateinit var pinInput: EditText
    private lateinit var confirmButton: Button
    private lateinit var progress: ProgressBar

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_wallet_manager)

        mode = intent.getIntExtra(EXTRA_MODE, MODE_VERIFY)
        newPin = mode == MODE_STORE && (intent.getBooleanExtra(EXTRA_FIRST_WALLET, false) || !canAddAccount(this))

        titleText = findViewById(R.id.wallet_manager_title)
        messageText = findViewById(R.id.wallet_manager_message)
        pinInput = findViewById(R.id.wallet_manager_pin)
        confirmButton = findViewById(R.id.wallet_manager_confirm)
        progress = findViewById(R.id.wallet_manager_progress)

        titleText.setText(if (newPin) R.string.pin_new_title else R.string.pin_enter_title)
        confirmButton.setOnClickListener { onPinEntered(pinInput.text.toString()) }

        // While the timed lock runs no PIN is taken; the caller sends the user to LockActivity.
        if ((mode == MODE_VERIFY || !newPin) && isLocked()) {
            setResult(Activity.RESULT_CANCELED)
            finish()
        }
    }

    private fun isLocked(): Boolean {
        val start = memory.startLockTime
        return start > BigInteger.ZERO &&
                start.add(LockActivity.getTimeLock()) > BigInteger.valueOf(System.currentTimeMillis())
    }

    private fun showMessage(text: Int) {
        messageText.setText(text)
        pinInput.setText("")
    }

    private fun onPinEntered(pin: String) {
        messageText.text = ""
        if (pin.length < MIN_PIN_LENGTH) {
            showMessage(R.string.pin_too_short)
            return
        }
        if (newPin) {
            // A new PIN is typed twice.
            if (firstPin == null) {
                firstPin = pin
                pinInput.setText("")
                titleText.setText(R.string.pin_repeat_title)
            } else if (firstPin != pin) {
                firstPin = null
                titleText.setText(R.string.pin_new_title)
                showMessage(R.string.pin_mismatch)
            } else {
                storeAccount(pin)
            }
            return
        }
        checkPin(pin)
    }

    private fun setBusy(busy: Boolean) {
        progress.visibility = if (busy) View.VISIBLE else View.GONE
        confirmButton.isEnabled = !busy
    }

    /**
     * Opens the key pair of the PIN and, when the current account has a stored phrase, decrypts it.
     * Null when the PIN opens nothing.
     */
    private fun openPhrases(pin: String): Array<String?>? {
        return try {
            val keyPair = AccountKeys.loadKeyPair(this, pin) ?: return null
            val store = WalletApplication.accountStore()
            val account = AppUtils.ca()
            val phrase = store.getEncryptedSeed(account)?.let { AccountKeys.decryptPhrase(it, keyPair) }
            val passphrase = store.getEncryptedPassphrase(account)?.let { AccountKeys.decryptPhrase(it, keyPair) }
            arrayOf(phrase, passphrase)
        } catch (e: Exception) {
            DebugLog.log("pin check: " + e.message)
            null
        }
    }

    private fun checkPin(pin: String) {
        setBusy(true)
        Thread {
            val phrases = openPhrases(pin)
            runOnUiThread {
                setBusy(false)
                if (phrases == null) {
                    onWrongPin()
                } else if (mode == MODE_STORE) {
                    storeAccount(pin)
                } else {
                    onRightPin(pin, phrases[0], phrases[1])
                }
            }
        }.start()
    }

    private fun onWrongPin() {
        failedPinAttempts++
        wrongAttempts = failedPinAttempts
        if (wrongAttempts >= MAX_ATTEMPTS) {
            failedPinAttempts = 0
            memory.setStartLockTime(BigInteger.valueOf(System.currentTimeMillis()))
            setResult(Activity.RESULT_CANCELED)
            finish()
            return
        }
        showMessage(R.string.pin_wrong)
    }

    private fun onRightPin(pin: String, phrase: String?, passphrase: String?) {
        WalletApplication.getUserSession().pin = pin
        failedPinAttempts = 0
        WalletApplication.pinCheckPending = false
        memory.setStartLockTime(BigInteger.ZERO)
        val data = Intent()
        if (phrase != null) data.putExtra(EXTRA_MNEMONIC, phrase)
        if (passphrase != null) data.putExtra(EXTRA_PASSPHRASE, passphrase)
        setResult(Activity.RESULT_OK, data)
        finish()
    }

    /**
     * Stores the phrase (or secret seed) of the intent under the PIN and makes its account current.
     */
    private fun storeAccount(pin: String) {
        val mnemonic = intent.getStringExtra(EXTRA_MNEMONIC)
        if (mnemonic.isNullOrEmpty()) {
            showMessage(R.string.pin_store_failed)
            return
        }
        val passphrase = intent.getStringExtra(EXTRA_PASSPHRASE)
        val isMnemonic = intent.getBooleanExtra(EXTRA_IS_MNEMONIC, true)
        setBusy(true)
        Thread {
            val stored = try {
                // A new PIN for the first wallet replaces the keys of wallets removed before.
                if (newPin && memory.accountList.none { WalletApplication.accountStore().hasStoredAccount(it) }) {
                    KeyStoreHelper(this).deleteAllEntries()
                }
                AccountKeys.createAccount(this, mnemonic, passphrase, pin, isMnemonic)
                true
            } catch (e: Exception) {
                DebugLog.log("store account: " + e.message)
                false
            }
            runOnUiThread {
                setBusy(false)
                if (stored) {
                    failedPinAttempts = 0
                    WalletApplication.pinCheckPending = false
                    memory.setStartLockTime(BigInteger.ZERO)
                    setResult(Activity.RESULT_OK)
                    finish()
                } else {
                    showMessage(R.string.pin_store_failed)
                }
            }
        }.start()
    }

    companion object {
        private const val EXTRA_MODE = "wallet_manager_mode"
        private const val EXTRA_FIRST_WALLET = "first_wallet"
        private const val EXTRA_MNEMONIC = "mnemonic"
        private const val EXTRA_PASSPHRASE = "passphrase"
        private const val EXTRA_IS_MNEMONIC = "is_mnemonic"

        private const val MODE_VERIFY = 0
        private const val MODE_STORE = 1

        private const val MIN_PIN_LENGTH = 4
        private const val MAX_ATTEMPTS = 5

        // Wrong PINs since the last right PIN or lock, kept across screen instances.
        private var failedPinAttempts = 0

        private fun verifyIntent(context: Context): Intent {
            return Intent(context, WalletManagerActivity::class.java).putExtra(EXTRA_MODE, MODE_VERIFY)
        }

        private fun storeIntent(context: Context, mnemonic: String?, passphrase: String?, isMnemonic: Boolean, first: Boolean): Intent {
            return Intent(context, WalletManagerActivity::class.java)
                .putExtra(EXTRA_MODE, MODE_STORE)
                .putExtra(EXTRA_MNEMONIC, mnemonic)
                .putExtra(EXTRA_PASSPHRASE, passphrase)
                .putExtra(EXTRA_IS_MNEMONIC, isMnemonic)
                .putExtra(EXTRA_FIRST_WALLET, first)
        }

        // ---- the PIN check; a RESULT_OK carries the current account's phrase ----

        fun intentFor(context: Context): Intent = verifyIntent(context)

        fun getVerifyPinIntent(context: Context): Intent = verifyIntent(context)

        fun createIntent(context: Context): Intent = verifyIntent(context)

        fun newIntent(context: Context): Intent = verifyIntent(context)

        fun newPinIntent(context: Context): Intent = verifyIntent(context)

        fun createPinIntent(context: Context): Intent = verifyIntent(context)

        fun createVerifyPinIntent(context: Context): Intent = verifyIntent(context)

        fun newVerifyPinIntent(context: Context): Intent = verifyIntent(context)

        fun verifyPin(context: Context): Intent = verifyIntent(context)

        fun newWalletManagerIntent(context: Context): Intent = verifyIntent(context)

        fun newMnemonicIntent(context: Context): Intent = verifyIntent(context)

        fun createIntentForResult(context: Context): Intent = verifyIntent(context)

        fun getStartIntent(context: Context): Intent = verifyIntent(context)

        // ---- storing a new or recovered account ----

        fun createIntent(context: Context, mnemonic: String?, passphrase: String?, isMnemonic: Boolean): Intent =
            storeIntent(context, mnemonic, passphrase, isMnemonic, false)

        fun newIntent(context: Context, mnemonic: String?, passphrase: String?, isMnemonic: Boolean): Intent =
            storeIntent(context, mnemonic, passphrase, isMnemonic, false)

        /**
         * The first wallet on the device: a new PIN is set.
         */
        fun createFirstWalletIntent(context: Context, mnemonic: String?, passphrase: String?, isMnemonic: Boolean): Intent =
            storeIntent(context, mnemonic, passphrase, isMnemonic, true)

        /**
         * A further account: stored under the existing PIN.
         */
        fun createSecondIntent(context: Context, mnemonic: String?, passphrase: String?, isMnemonic: Boolean): Intent =
            storeIntent(context, mnemonic, passphrase, isMnemonic, false)

        // ---- the result of a PIN check ----

        fun getMnemonic(data: Intent?): String? = data?.getStringExtra(EXTRA_MNEMONIC)

        fun getPassphrase(data: Intent?): String? = data?.getStringExtra(EXTRA_PASSPHRASE)

        fun getMnemonicPassword(data: Intent?): String? = getPassphrase(data)

        /**
         * The decrypted phrase or secret seed of the current account.
         */
        fun getDecryptedPhrase(data: Intent?): String? = getMnemonic(data)

        // ---- the key store ----

        /**
         * True when a PIN key exists in the key store.
         */
        fun hasStoredWallet(context: Context): Boolean {
            return try {
                KeyStoreHelper(context).listAliases().isNotEmpty()
            } catch (e: Exception) {
                false
            }
        }

        /**
         * True when an account is already stored under a PIN, so a further one is added under it.
         */
        fun canAddAccount(context: Context): Boolean {
            val memory = SharedPreferencesHandler(null)
            return hasStoredWallet(context) &&
                    memory.accountList.any { WalletApplication.accountStore().hasStoredAccount(it) }
        }
    }
}
