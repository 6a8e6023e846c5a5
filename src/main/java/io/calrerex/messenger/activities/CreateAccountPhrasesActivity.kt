/*
 * Shows a newly generated twelve-word mnemonic as chips and registers the account derived from it.
 * onCreate keeps the phrase both as one string and as a word list. The register button opens a
 * check dialog over that list, and the dialog's confirm callback calls register(). register()
 * signs the last ten characters of the stored phone number and sends a federation request. On
 * success the wallet manager starts for result, and a RESULT_OK return records the account and
 * restarts into WalletActivity on a fresh task.
 */
package io.calrerex.messenger.activities

import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import androidx.appcompat.app.ActionBar
import app.resources4.ViewIds
import wallet.MnemonicCheckListener
import io.calrerex.messenger.R
import io.calrerex.messenger.WalletApplication
import io.calrerex.messenger.helpers.AnalyticsLogger
import io.calrerex.messenger.helpers.AppUtils
import io.calrerex.messenger.helpers.DebugLog
import io.calrerex.messenger.helpers.MnemonicCheckDialog
import io.calrerex.messenger.models.SharedPreferencesHandler
import io.calrerex.messenger.models.registerUser.RegisterUserData
import io.calrerex.messenger.views.ChipView
import io.calrerex.messenger.views.ToastUtils
import app.network.WalletApiClient
import callbacks.FederationInfo
import callbacks.PhraseViewCallback
import encoding.HexEncoder
import mnemonic.MnemonicGenerator
import org.calrerex.sdk.KeyPair

class CreateAccountPhrasesActivity : BaseActivity() {

    /**
     * Replaces the current primary clip with a plain-text clip, then confirms with a toast.
     */
    private fun copyToClipboard(text: String?, label: String?) {
        val clipboard = getSystemService(CLIPBOARD_SERVICE) as ClipboardManager
        val clip = ClipData.newPlainText(label, text)
        clipboard.setPrimaryClip(clip)
        ToastUtils.showWithIcon(this, resources.getString(R.string.copied), R.drawable.copy_success)
    }

    private fun listeners() {

        findViewById<Button>(ViewIds.btn_register).setOnClickListener {

            // The dialog works on mnemonicList as read at click time, which is the list built in
            // onCreate.
            MnemonicCheckDialog.getInstance()
                .start(this, object : MnemonicCheckListener {
                    override fun onOk() {
                        // Disabled before the request so a second tap cannot send a second
                        // registration while the first is in flight. The failure paths enable it
                        // again.
                        findViewById<Button>(ViewIds.btn_register).isEnabled = false
                        register()
                    }

                    // Closing the dialog sends nothing and leaves the register button enabled.
                    override fun onClosed() {

                    }


                }, object : PhraseViewCallback {
                    override fun onViewPhraseClicked() {

                        // Only closes the dialog, which returns the user to the chips on this
                        // screen.
                        MnemonicCheckDialog.getInstance().closeDialog()

                    }

                }, mnemonicList)
        }
        findViewById<LinearLayout>(ViewIds.ll_copy).setOnClickListener {
            // Copies the whole phrase string with an empty clip label.
            copyToClipboard(mnemonics, "")
        }

        findViewById<ImageView>(ViewIds.img_back_phrases).setOnClickListener {
            finish()
        }

    }

    /**
     * Empty until onCreate fills it with the generated phrase. register() and the wallet manager
     * intents both read it.
     */
    private var mnemonics: String = ""

    private var memory = SharedPreferencesHandler(null)

    /**
     * Tags the wallet manager request so onActivityResult can recognise its result.
     */
    private var CREATE_WALLLET_REQUEST_CODE = 1

    private fun register() {
        val progress: ProgressBar? = findViewById(ViewIds.progress_bar)
        progress?.visibility = View.VISIBLE
        // The key derivation takes the phrase as characters, while the same string form is what
        // gets passed on to the wallet manager on success.
        val mnn: CharArray = mnemonics.toCharArray()
        val seed: KeyPair =
            MnemonicGenerator.deriveKeyPair(
                mnn,
                null,
                0
            )
        val phone = memory.loadPhoneNumber()
        // Keeps the last ten characters: "+991234567890" (13 chars) gives substring(3, 13) =
        // "1234567890". A stored number shorter than ten characters makes substring throw
        // StringIndexOutOfBoundsException.
        val p = phone.substring(phone.length - 10, phone.length)


        // The signature over those ten characters is hex-encoded and sent together with the
        // derived account id.
        val sign = HexEncoder.encode(seed.sign(p.toByteArray()))
        WalletApiClient.getInstance(this@CreateAccountPhrasesActivity)
            .sendFederationRequest(
                false,
                seed.accountId,
                sign, object : FederationInfo {
                    override fun onResult(
                        data: RegisterUserData?,
                        success: Boolean,
                        message: String?
                    ) {
                        if (success) {

                            // With no saved accounts the first-wallet intent is used, otherwise
                            // the regular one. Both carry the same phrase, null and true, and both
                            // return under the same request code.
                            if (memory.getAccountList().size == 0) {
                                startActivityForResult(WalletManagerActivity.createFirstWalletIntent(
                                    this@CreateAccountPhrasesActivity,
                                    mnemonics,
                                    null,
                                    true
                                ),
                                    CREATE_WALLLET_REQUEST_CODE)
                            } else {
                                startActivityForResult(WalletManagerActivity.createIntent(
                                    this@CreateAccountPhrasesActivity,
                                    mnemonics,
                                    null,
                                    true
                                ),
                                    CREATE_WALLLET_REQUEST_CODE)
                            }
                        } else {


                            // Undoes what onOk and register() set up, so the user can try again
                            // after the error toast.
                            this@CreateAccountPhrasesActivity.findViewById<Button>(ViewIds.btn_register).isEnabled =
                                true

                            val progress: ProgressBar? =
                                this@CreateAccountPhrasesActivity.findViewById(ViewIds.progress_bar)
                            progress?.visibility = View.GONE


                            ToastUtils.showError(this@CreateAccountPhrasesActivity, message)

                        }
                    }


                })

    }

    private var mnemonicList: List<String>? = null

    /**
     * Each word becomes one chip, in list order.
     */
    private fun setupMnemonicView(mnemonicList: List<String>) {
        val chipView = findViewById<ChipView>(ViewIds.chip_mn)
        chipView.addChips(mnemonicList)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a RESULT_OK return from the wallet manager continues. Any other result brings the
        // register button back and hides the progress bar.
        if (requestCode == CREATE_WALLLET_REQUEST_CODE && resultCode == Activity.RESULT_OK) {

            AnalyticsLogger.logCreateWallet(this)
            findViewById<Button>(ViewIds.btn_register).isClickable = true

            val progress: ProgressBar = findViewById(ViewIds.progress_bar)
            progress.visibility = View.GONE


            val intent = Intent(this@CreateAccountPhrasesActivity, WalletActivity::class.java)

            // NEW_TASK together with CLEAR_TASK finishes every activity in the current task, so
            // pressing back in WalletActivity cannot return to this creation flow.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
            // All three store updates key on whatever account id AppUtils reports at this point,
            // and they are written before WalletActivity starts.
            WalletApplication.accountStore().markAccountCreated(
                AppUtils.currentAccountId(), true
            )
            WalletApplication.accountStore().saveNetwork(
                AppUtils.currentAccountId(), WalletApplication.networkId()
            )
            WalletApplication.accountStore().setBackupRequired(
                AppUtils.currentAccountId(), false
            )
            startActivity(intent)

        } else if (requestCode == CREATE_WALLLET_REQUEST_CODE) {
            findViewById<Button>(ViewIds.btn_register).isEnabled = true
            val progress: ProgressBar? = findViewById(ViewIds.progress_bar)
            progress?.visibility = View.GONE
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_create_account_phrases)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        }
        setSupportActionBar(findViewById(ViewIds.toolbar_phrases))
        val actionbar: ActionBar? = supportActionBar
        actionbar?.setDisplayHomeAsUpEnabled(false)
        actionbar?.setDisplayShowHomeEnabled(false)
        actionbar?.setDisplayShowTitleEnabled(false)

        // The generator returns characters, and the string form is split on single spaces, so "a b
        // c" gives three words.
        val mnn = MnemonicGenerator.generate12WordMnemonic()
        mnemonics = String(mnn)
        mnemonicList = mnemonics.split(" ")

        DebugLog.log("list " + mnemonicList?.size)
        // The non-null assertion holds because mnemonicList is assigned just above.
        setupMnemonicView(mnemonicList!!)

        // Wired after mnemonicList is set, since the register dialog reads that list.
        listeners()


    }

    companion object {
        fun createIntent(context: Context): Intent {
            return Intent(context, CreateAccountPhrasesActivity::class.java)
        }
    }

}
