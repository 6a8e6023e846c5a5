/*
 * Drives the first screen of the wallet app: creating a wallet, restoring one from a phrase, seed
 * or encrypted backup file, switching language, and a delayed freeze check when a wallet already
 * exists. Restoring from a file starts in showRecoverDialog. On Android 11 and later it opens a
 * folder tree picker. On older versions it asks for storage permission and then opens FilePicker.
 * Each result comes back through onActivityResult, keyed by request code, and reaches
 * showDialogEnterPin, which decrypts the file and sends its phrase or seed to
 * RecoverAccountActivity. isLiveActivity is shared between the lifecycle callbacks and a delayed
 * runnable, and the companion flag lets a caller ask onResume to open the picker once.
 */
package io.calrerex.messenger.activities

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.documentfile.provider.DocumentFile
import callbacks.FileSelectionCallback
import filepicker.FilePicker
import io.calrerex.messenger.R
import io.calrerex.messenger.WalletApplication
import io.calrerex.messenger.helpers.AnalyticsLogger
import io.calrerex.messenger.helpers.AppUtils
import io.calrerex.messenger.helpers.DebugLog
import io.calrerex.messenger.helpers.EncryptedFileStore
import io.calrerex.messenger.helpers.FilePickerDialog
import io.calrerex.messenger.helpers.KeyPairCreator
import io.calrerex.messenger.helpers.SettingsHelper
import io.calrerex.messenger.helpers.StorageHelper
import io.calrerex.messenger.models.MnemonicType
import io.calrerex.messenger.models.SharedPreferencesHandler
import io.calrerex.messenger.views.ToastUtils
import java.io.File
import json.JsonRequestBody
import app.resources4.ViewIds

@Suppress("DEPRECATION")
class LaunchActivity : BaseActivity() {
    /**
     * Request code for the ACTION_OPEN_DOCUMENT_TREE picker; its result is matched in the third
     * branch of onActivityResult.
     */
    var REQUEST_CODE_ACCESS_FOLDER: Int = 0
    /**
     * Set true in onCreate and onResume and false in onPause; the delayed freeze check only acts
     * while it is still true.
     */
    var isLiveActivity = false
    /**
     * Request code given to FilePicker; the chosen path comes back under the "result_file_path"
     * extra.
     */
    var fileRequestCode: Int = 2
    val rcPermission = 100
    /**
     * Result code whose branch in onActivityResult opens ViewSecretSeedActivity with the decrypted
     * phrase.
     */
    var SHOW_SECRET_SEED: Int = 45
    val memory = SharedPreferencesHandler(null)
    /**
     * Passed to KeyPairCreator.createAccount, so the matching result restores the buttons and, on
     * success, stores the account.
     */
    val CREATE_WALLET_REQUEST = 3

    companion object {
        /**
         * Lives in the companion object, so it is shared by every LaunchActivity instance. It is
         * set through setGetPermissionFromSetting, read in onResume and cleared in browser.
         */
        private var isGetPermissionFromSetting = false

        fun setGetPermissionFromSetting(value: Boolean) {
            isGetPermissionFromSetting = value
        }
    }

    /**
     * Returns true when checkSelfPermission gives -1, which is PackageManager.PERMISSION_DENIED,
     * so true means the permission is still missing.
     */
    private fun checkHasePermission(permission: String): Boolean {
        return ContextCompat.checkSelfPermission(this, permission) ==
                -1
    }

    private fun requestPermission(permission: String, requestCode: Int) {
        ActivityCompat.requestPermissions(this, arrayOf(permission), requestCode)
    }

    /**
     * Offers four ways to create a phrase. Top gives WORD_12 and bottom gives WORD_24, both with
     * false. The two extra buttons repeat those sizes with true. userPasswordIfEmpty is passed on
     * unchanged to every MnemonicActivity intent.
     */
    private fun showCreateDialog(userPasswordIfEmpty: Boolean) {
        val builder = AlertDialog.Builder(this)
        val inflater = this.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val dialogView = inflater.inflate(R.layout.dialog_create_wallet, null)
        builder.setView(dialogView)
        builder.create()

        // show() builds and displays the dialog; the returned instance is the one later dismissed
        // by each button.
        val alertDialog = builder.show()
        // A transparent window background means only the inflated layout's own drawing is visible
        // around the content.
        alertDialog.getWindow()
            ?.setBackgroundDrawable(ColorDrawable(android.graphics.Color.TRANSPARENT))

        // Persian and English use separate fixed character ranges because each translation places
        // its warning text differently. The second Persian range ends at 253 + 52 = 305.
        var spannable: SpannableString =
            SpannableString(getString(R.string.keyPair_guidance))
        // Both spans share one try, so if the second range fails, the first span stays applied and
        // the text still shows.
        try {
            if (SettingsHelper.getInstance().isPersian()) {
                spannable.setSpan(
                    ForegroundColorSpan(Color.RED),
                    0,
                    37,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                ); // Span to set text color
                spannable.setSpan(
                    ForegroundColorSpan(Color.RED),
                    251,
                    253 + 52,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                );
            } else {
                spannable.setSpan(
                    ForegroundColorSpan(Color.RED),
                    0,
                    47,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                ); // Span to set text color
                spannable.setSpan(
                    ForegroundColorSpan(Color.RED),
                    246,
                    297,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                );
            }
        } catch (e: Exception) {
            // The text may be shorter than the highlighted ranges
        }

        dialogView.findViewById<TextView>(ViewIds.guidanceText).text = spannable


        // Tapping the more-options text hides it and reveals the bottom button and both extra
        // buttons in its place.
        dialogView.findViewById<TextView>(ViewIds.moreOptionsText).setOnClickListener {
            dialogView.findViewById<TextView>(ViewIds.moreOptionsText).visibility = View.GONE
            dialogView.findViewById<Button>(ViewIds.extraTopOptionButton).visibility =
                View.VISIBLE
            dialogView.findViewById<Button>(ViewIds.bottomOptionButton).visibility =
                View.VISIBLE
            dialogView.findViewById<Button>(ViewIds.extraBottomOptionButton).visibility =
                View.VISIBLE
        }

        dialogView.findViewById<Button>(ViewIds.topOptionButton).setOnClickListener {
            ContextCompat.startActivity(
                this,
                MnemonicActivity.newIntent(
                    this,
                    MnemonicType.WORD_12,
                    false,
                    userPasswordIfEmpty
                ), null
            )
            // Dismissed only after the MnemonicActivity start call, so the dialog closes once the
            // next screen has been requested.
            alertDialog.dismiss()

        }

        dialogView.findViewById<Button>(ViewIds.bottomOptionButton).setOnClickListener {
            ContextCompat.startActivity(
                this,
                MnemonicActivity.newIntent(
                    this,
                    MnemonicType.WORD_24,
                    false,
                    userPasswordIfEmpty
                ), null
            )
            alertDialog.dismiss()
        }

        dialogView.findViewById<Button>(ViewIds.extraTopOptionButton).setOnClickListener {
            ContextCompat.startActivity(
                this,
                MnemonicActivity.newIntent(
                    this,
                    MnemonicType.WORD_12,
                    true,
                    userPasswordIfEmpty
                ), null
            )
            alertDialog.dismiss()
        }

        dialogView.findViewById<Button>(ViewIds.extraBottomOptionButton).setOnClickListener {
            ContextCompat.startActivity(
                this,
                MnemonicActivity.newIntent(
                    this,
                    MnemonicType.WORD_24,
                    true,
                    userPasswordIfEmpty
                ), null
            )
            alertDialog.dismiss()
        }
    }

    /**
     * file must be a DocumentFile on Android 11 and later, which matches the folder-tree route.
     * Below that it is a path whose toString() becomes a java.io.File, which matches the
     * FilePicker route. type chooses the reader: "kns" or "knsw".
     */
    private fun showDialogEnterPin(
        file: Any?,
        seed: Uri?,
        type: String
    ) {
        val builder = AlertDialog.Builder(this)
        val inflater = this.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val dialogView = inflater.inflate(R.layout.dialog_enter_pin, null)
        builder.setView(dialogView)
        builder.create()

        val alertDialog = builder.show()
        // Not cancelable, so back presses and outside taps do nothing; only the cancel button or a
        // successful read closes it.
        alertDialog.setCancelable(false)
        alertDialog.getWindow()
            ?.setBackgroundDrawable(ColorDrawable(android.graphics.Color.TRANSPARENT))

        dialogView.findViewById<Button>(ViewIds.btn_ok).setOnClickListener {
            // An empty PIN makes the OK tap do nothing, with no message.
            if (dialogView.findViewById<EditText>(ViewIds.pinEditText).text.isNotEmpty()) {
                val pin = dialogView.findViewById<EditText>(ViewIds.pinEditText).text.toString()

                // Any type other than "kns" or "knsw" yields an empty string, which then goes
                // through the same parsing and error handling.
                val decryptFile = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R)
                    when (type) {
                        "kns" -> {
                            EncryptedFileStore(this).readEncryptedFile(
                                file as DocumentFile,
                                pin,
                                this
                            )
                        }

                        "knsw" -> {
                            EncryptedFileStore(this).readAccountFile(
                                file as DocumentFile,
                                pin,
                                this
                            )
                        }

                        else -> {
                            ""
                        }
                    }
                else when (type) {
                    "kns" -> EncryptedFileStore(this).decryptFile(
                        File(file.toString()),
                        pin
                    )

                    "knsw" -> EncryptedFileStore(this).decryptAccountFile(
                        File(file.toString()),
                        pin
                    )

                    else -> ""
                }

                // The string "error" returned by the readers marks a failed read. The dialog stays
                // open so another PIN can be tried.
                if (decryptFile == "error") {
                    ToastUtils.show(
                        this,
                        getString(R.string.error_read_file)
                    )
                } else {
                    try {
                        val json = JsonRequestBody(decryptFile)
                        // Keys are tried in order: mnemonics, mnemonic, seed, secret. "mnemonics"
                        // must hold at least two space-separated words. For example, "alpha beta"
                        // splits into 2 and is accepted, while "alpha" splits into 1 and falls
                        // through to the next key.
                        if (json.has("mnemonics") && json.getString("mnemonics").isNotEmpty() &&
                            json.getString("mnemonics").split(" ").size > 1
                        ) {
                            // Defaults to an empty string, so a backup without "passphrase" still
                            // restores with no passphrase.
                            var passphrase = ""
                            try {
                                passphrase =
                                    json.getString("passphrase")
                            } catch (ignored: Exception) {
                                // The passphrase is optional
                            }
                            val res = json.getString("mnemonics")
                            alertDialog.dismiss()
                            // Both phrase keys are logged as "mnemonics" and both seed keys as
                            // "seed".
                            AnalyticsLogger.logReadBackup("mnemonics")
                            startActivity(
                                RecoverAccountActivity.newIntent(
                                    this,
                                    true,
                                    res,
                                    passphrase
                                )
                            )
                        } else if (json.has("mnemonic") && json.getString("mnemonic").isNotEmpty()) {
                            // The single-key "mnemonic" form has no word-count check and always
                            // restores with an empty passphrase.
                            val res = json.getString("mnemonic")
                            alertDialog.dismiss()
                            AnalyticsLogger.logReadBackup("mnemonics")
                            startActivity(
                                RecoverAccountActivity.newIntent(
                                    this,
                                    true,
                                    res,
                                    ""
                                )
                            )
                        } else if (json.has("seed")) {
                            val res = json.getString("seed")
                            alertDialog.dismiss()
                            AnalyticsLogger.logReadBackup("seed")
                            // false selects the seed form of RecoverAccountActivity, unlike the
                            // true used for phrases; neither seed branch checks the value for
                            // emptiness.
                            startActivity(
                                RecoverAccountActivity.newIntent(
                                    this,
                                    false,
                                    res
                                )
                            )
                        } else if (json.has("secret")) {
                            val res = json.getString("secret")
                            alertDialog.dismiss()
                            AnalyticsLogger.logReadBackup("seed")
                            startActivity(
                                RecoverAccountActivity.newIntent(
                                    this,
                                    false,
                                    res
                                )
                            )
                        } else {
                            ToastUtils.show(this, getString(R.string.error_read_file))
                        }
                    } catch (e: Exception) {
                        ToastUtils.show(
                            this,
                            getString(R.string.error_read_file)
                        )
                        AnalyticsLogger.logTryCatch("showDialogEnterPin", e.message, this)
                    }
                }

                // Runs after every non-empty attempt, whether it succeeded or failed.
                AppUtils.hideKeyboard(this)
            }
        }

        dialogView.findViewById<Button>(ViewIds.btn_cancel).setOnClickListener {
            alertDialog.dismiss()
        }
    }

    /**
     * Reuses the dialog_create_key layout. It hides the extra button and relabels the other three
     * as recover by phrase, by seed or from file. The dialog is left open while the next screen
     * starts.
     */
    private fun showRecoverDialog() {
        val builder = AlertDialog.Builder(this)
        val inflater = this.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val dialogView: View
        dialogView = inflater.inflate(R.layout.dialog_create_key, null)
        builder.setView(dialogView)
        builder.create()

        val alertDialog = builder.show()
        alertDialog.getWindow()
            ?.setBackgroundDrawable(ColorDrawable(android.graphics.Color.TRANSPARENT))
        dialogView.findViewById<Button>(ViewIds.btn_dialog_extra).visibility = View.GONE
        dialogView.findViewById<TextView>(ViewIds.tv_dialog_title).text =
            getString(R.string.recover_wallet)
        dialogView.findViewById<Button>(ViewIds.btn_add_sejam).text =
            getString(R.string.recover_from_phrase)
        dialogView.findViewById<Button>(ViewIds.btn_register_sejam).text =
            getString(R.string.recover_from_seed)
        dialogView.findViewById<Button>(ViewIds.btn_authenticate_sejam).text =
            getString(R.string.recover_from_file)
        dialogView.findViewById<Button>(ViewIds.btn_add_sejam).setOnClickListener {
            startActivity(RecoverAccountActivity.newIntent(this, true))
        }

        dialogView.findViewById<Button>(ViewIds.btn_register_sejam).setOnClickListener {
            startActivity(RecoverAccountActivity.newIntent(this, false))
        }

        // On Android 11 and later the folder tree picker gives access without the storage
        // permission. Older versions go through WRITE_EXTERNAL_STORAGE first.
        dialogView.findViewById<Button>(ViewIds.btn_authenticate_sejam).setOnClickListener {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                getAccessToOneFolder()
            } else {
                checkPermission(
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    rcPermission
                )
            }
        }
    }

    /**
     * If the permission is missing, it is requested and the flow resumes in
     * onRequestPermissionsResult. Otherwise the file browser opens at once.
     */
    fun checkPermission(permission: String, requestCode: Int) {
        if (checkHasePermission(
                permission
            )
        )
            requestPermission(permission, requestCode)
        else {
            browser()
        }
    }

    private fun browser() {
        try {
            // Cleared before the picker starts, so a later onResume does not open the browser a
            // second time.
            isGetPermissionFromSetting = false
            // Browses from the external storage root with hidden files shown. Any exception while
            // starting it is reported with the server_error message.
            FilePicker()
                .withActivity(this)
                .withRequestCode(fileRequestCode)
                .withHiddenFiles(true)
                .withCloseMenu(true)
                .withRootPath(Environment.getExternalStorageDirectory().absolutePath)
                .start()
        } catch (e: Exception) {
            ToastUtils.show(
                this,
                getString(R.string.server_error)
            )
        }
    }

    fun getAccessToOneFolder() {
        val i = Intent(Intent.ACTION_OPEN_DOCUMENT_TREE)
        // The chosen folder's tree Uri comes back in data.data under REQUEST_CODE_ACCESS_FOLDER.
        startActivityForResult(i, REQUEST_CODE_ACCESS_FOLDER)
    }

    @SuppressLint("ResourceType")
    fun listeners() {
        // Starting this activity's own intent and finishing the current one lets a fresh instance
        // build the screen after setLanguage has run.
        findViewById<Button>(ViewIds.persianButton).setOnClickListener {
            setLanguage("fa")
            startActivity(intent)
            finish()
        }

        findViewById<Button>(ViewIds.englishButton).setOnClickListener {
            setLanguage("en")
            startActivity(intent)
            finish()
        }
    }


    @SuppressLint("DefaultLocale")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (resultCode == Activity.RESULT_OK && requestCode == fileRequestCode) {
            val path =
                data?.getStringExtra("result_file_path")

            // Checks the last three and last four characters. "backup.kns" gives "kns" and takes
            // the first branch. "backup.knsw" gives "nsw" for three characters, so it reaches the
            // "knsw" branch. A null path gives null, whose equals returns false, so the
            // invalid-file toast shows.
            val endWith = path?.substring(path.length - 3, path.length)
            var endWithFour = path?.substring(path.length - 4, path.length)
            if (endWith.equals("kns")) {
                showDialogEnterPin(path, null, "kns")
            } else if (endWithFour.equals("knsw")) {
                showDialogEnterPin(path, null, "knsw")
            } else {
                ToastUtils.show(this, getString(R.string.thisFileIsNotValid))
            }
        } else if (resultCode == Activity.RESULT_OK && requestCode == SHOW_SECRET_SEED) {
            // A null phrase is only logged, and no screen opens.
            val decryptedPhrase = WalletManagerActivity.getDecryptedPhrase(data)

            if (decryptedPhrase != null) {
                startActivity(ViewSecretSeedActivity.newIntent(this, decryptedPhrase))
            } else {
                DebugLog.error("fatal error: decrypted phrase is null")

            }
        } else if (requestCode == REQUEST_CODE_ACCESS_FOLDER && resultCode == RESULT_OK) {
            val uri: Uri? = data!!.data

            if (uri != null) {
                // Lists the files of the picked folder and shows them in the shared
                // FilePickerDialog; if getInstance returns null, nothing is shown.
                val pickedDir: DocumentFile? = DocumentFile.fromTreeUri(this, uri)

                val fileShow = FilePickerDialog.getInstance()
                if (fileShow != null) {
                    fileShow.show(
                        this,
                        pickedDir?.listFiles(),
                        object : FileSelectionCallback {
                            override fun onFileSelected(file: DocumentFile, position: Int) {
                                DebugLog.log("name :" + file.name)
                                val fileShow = FilePickerDialog.getInstance()
                                fileShow?.dismiss()
                                // "knsw" is tested first because any name containing "knsw" also
                                // contains "kns". Unlike the path branch, this match can occur
                                // anywhere in the name, not only at its end.
                                if (file.name?.contains("knsw") == true) {
                                    showDialogEnterPin(file, null, "knsw")
                                } else if (file.name?.contains("kns") == true) {
                                    showDialogEnterPin(file, null, "kns")
                                } else {
                                    ToastUtils.show(
                                        this@LaunchActivity,
                                        getString(R.string.thisFileIsNotValid)
                                    )
                                }
                            }
                        }
                    )
                }
            }
        } else if (requestCode == CREATE_WALLET_REQUEST) {
            // Restores the buttons and hides the progress bar whatever the result code, undoing
            // the state set by the create button.
            findViewById<Button>(ViewIds.createWalletButton).isEnabled = true
            findViewById<Button>(ViewIds.recoverWalletButton).isEnabled = true
            findViewById<ProgressBar>(ViewIds.createWalletProgress).visibility = View.GONE
            if (resultCode == Activity.RESULT_OK) {
                val wallet = WalletApplication

                // Marks the account as created and stores the wallet key under AppUtils.ca()
                // before launchWallet runs.
                wallet.accountStore().markAccountCreated(
                    AppUtils.ca(),
                    true
                )

                wallet.accountStore().setWalletKey(
                    AppUtils.ca(),
                    wallet
                        .getWalletKey()
                )

                launchWallet()
            }
        }
    }

    @SuppressLint("SetTextI18n", "SourceLockedOrientationActivity")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Set before the freeze check below, so the delayed runnable starts out armed.
        isLiveActivity = true
        run {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // On API 23 and later this asks for dark status-bar icons on a light background.
                window.decorView.systemUiVisibility =
                    View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
            }
        }
        setContentView(R.layout.activity_launch)
        listeners()
        // With an existing wallet, every launch button and the button layout are hidden, so this
        // screen only waits. The safe call allows launchButtonsLayout to be absent.
        if (isExistingWallet()) {
            findViewById<Button>(ViewIds.createWalletButton).visibility = View.GONE
            findViewById<Button>(ViewIds.recoverWalletButton).visibility = View.GONE
            findViewById<Button>(ViewIds.restartButton).visibility = View.GONE
            findViewById<LinearLayout>(ViewIds.launchButtonsLayout)?.visibility =
                View.GONE

            if (isLiveActivity) {
                // Go on to the pin check if this screen is still shown after 3 seconds
                Handler().postDelayed({
                    // Re-checked when the 3000 ms delay ends. If onPause has run in the meantime,
                    // the flag is false and nothing happens.
                    if (isLiveActivity) {
                        // Reaching this point means the screen stayed in front for the whole
                        // delay, so the freeze flag is set and logged before the PIN check runs.
                        WalletApplication.setFreezeDetected(true)
                        AnalyticsLogger.logTryCatch(
                            "LaunchActivity",
                            "app freeze in LaunchActivity",
                            this
                        )
                        checkPinForStartHelper()
                    }
                }, 3000)
            }
        }
        // Starts a new LaunchActivity and finishes this one.
        findViewById<Button>(ViewIds.restartButton).setOnClickListener {
            if (SettingsHelper.getInstance().isPersian())
                startActivity(Intent(this, LaunchActivity::class.java))
            else
                startActivity(Intent(this, LaunchActivity::class.java))
            finish()
        }
        findViewById<Button>(ViewIds.createWalletButton).setOnClickListener {
            // Both buttons are disabled during creation so a second tap cannot start another
            // creation.
            findViewById<Button>(ViewIds.createWalletButton).isEnabled = false
            findViewById<Button>(ViewIds.recoverWalletButton).isEnabled = false
            findViewById<ProgressBar>(ViewIds.createWalletProgress).visibility = View.VISIBLE

            // false from the callback means no wallet was made, so the UI is restored here.
            // Success continues in the CREATE_WALLET_REQUEST branch of onActivityResult.
            KeyPairCreator.createAccount(this, CREATE_WALLET_REQUEST) {
                if (!it) {
                    // Re-enable the buttons when the wallet was not created
                    findViewById<Button>(ViewIds.createWalletButton).isEnabled = true
                    findViewById<Button>(ViewIds.recoverWalletButton).isEnabled = true
                    findViewById<ProgressBar>(ViewIds.createWalletProgress).visibility = View.GONE
                }
            }
        }

        findViewById<Button>(ViewIds.recoverWalletButton).setOnClickListener {
            showRecoverDialog()
        }

        findViewById<Button>(ViewIds.createMnemonicButton).setOnClickListener {
            // true is passed through showCreateDialog to every MnemonicActivity intent it builds.
            showCreateDialog(true)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    override fun onPause() {
        super.onPause()
        // Clears the flag so a pending freeze runnable finds it false and does nothing.
        isLiveActivity = false
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Only a grant for rcPermission opens the browser. A denial or an empty result array does
        // nothing visible.
        if (requestCode == rcPermission && grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED)
            browser()

    }

    override fun onResume() {
        super.onResume()
        // Re-arms the flag for any later freeze check once the screen is back in front.
        isLiveActivity = true
        // Opens the browser only when a caller has set the companion flag and
        // StorageHelper.isStorageManager() is true. browser clears the flag, so this runs once.
        if (isGetPermissionFromSetting && StorageHelper.isStorageManager())
            browser()

    }
}
