/*
 * Restores a wallet account from either a secret seed or a mnemonic phrase with an optional
 * passphrase. The input is typed on one of two pager pages, scanned from a QR code, passed in
 * through the companion's static fields, or read from a PIN-encrypted backup file. Pressing
 * recover derives a KeyPair, then a federation lookup picks the path. A known id goes to
 * updateFederationOwner, while a 404 checks the account on the network and goes to register; both
 * sign the last ten phone characters and send a federation request. On success
 * WalletManagerActivity is started for a result, and onActivityResult finishes the account and
 * launches the wallet, with keypair, secret, normalizeMnemonic, normalizePassphrase and
 * calrerex_address carrying state between these asynchronous steps.
 */
package io.calrerex.messenger.activities

import android.Manifest
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar

import androidx.appcompat.widget.Toolbar
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.documentfile.provider.DocumentFile
import androidx.viewpager.widget.ViewPager

import com.google.android.material.tabs.TabLayout

import callbacks.AccountCallback
import callbacks.FederationCallback
import callbacks.FederationInfo
import mnemonic.MnemonicGenerator
import callbacks.FileSelectionCallback
import encoding.HexEncoder
import json.JsonRequestBody
import app.network.WalletApiClient
import filepicker.FilePicker
import app.resources4.ViewIds
import scanner.QrScanner

import io.calrerex.messenger.R
import io.calrerex.messenger.WalletApplication
import io.calrerex.messenger.adapters.RecoverPagerAdapter
import io.calrerex.messenger.fragments.recover.RecoverWithMnemonicFragment
import io.calrerex.messenger.fragments.recover.RecoverWithSecretFragment
import io.calrerex.messenger.helpers.AnalyticsLogger
import io.calrerex.messenger.helpers.AppUtils
import io.calrerex.messenger.helpers.EncryptedFileStore
import io.calrerex.messenger.helpers.FilePickerDialog
import io.calrerex.messenger.helpers.RecoverTab
import io.calrerex.messenger.models.GetFederationRequest.FederationTypeIdData
import io.calrerex.messenger.models.RecoveryObject
import io.calrerex.messenger.models.SharedPreferencesHandler
import io.calrerex.messenger.models.registerUser.RegisterUserData
import io.calrerex.messenger.views.ToastUtils

import java.io.File
import java.text.Normalizer

import org.calrerex.sdk.KeyPair
import org.calrerex.sdk.responses.AccountResponse


/**
 * Page 0 of the pager holds the secret page and page 1 the phrase page; both pages are reached
 * through their fragments' static fetcher objects, not through the adapter.
 */
class RecoverAccountActivity : BaseActivity() {
    /**
     * Request code for the document tree picker used on Android 11 and later; onActivityResult
     * matches it against the ACTION_OPEN_DOCUMENT_TREE result.
     */
    private var REQUEST_CODE_ACCESS_FOLDER: Int = 0

    /**
     * Set in listeners; calling onEnabledChanged enables or disables the recover button and
     * switches its text colour between white and grey.
     */
    var isClickable: ClickableListener? = null
    /**
     * Derived on each recover press from the secret or the phrase; register and
     * updateFederationOwner sign with it, so it must be set before the federation request runs.
     */
    private var keypair: KeyPair? = null
    /**
     * NFKD form of the passphrase from the phrase page, or null when none was given; handed on to
     * WalletManagerActivity together with the phrase.
     */
    private var normalizePassphrase: String? = null
    /**
     * Request code for the storage permission asked before the file picker on Android versions
     * below 11.
     */
    private val rcPermission = 104

    /**
     * Request code of the path-based file picker started by browser; its result carries the chosen
     * path in the "result_file_path" extra.
     */
    private var fileRequestCode = 107
    private var memory = SharedPreferencesHandler(null)
    /**
     * Result codes for WalletManagerActivity: 17 when started with createIntent, 18 with
     * createSecondIntent; both lead to the same finishing steps in onActivityResult.
     */
    private val RESTORE_REQUEST_CODE = 17
    private var RESTORE_SECOND_REQUEST_CODE = 18
    /**
     * Seed read from page 0, kept so it can be passed to WalletManagerActivity once the
     * asynchronous federation steps finish.
     */
    private var secret = ""
    private var normalizeMnemonic = ""
    /**
     * Address found by checkCalrerexId or returned by register; onActivityResult saves it for the
     * current account after a restore.
     */
    private var calrerex_address = ""


    /**
     * Opens the path-based file picker at the external storage root, showing hidden files; any
     * exception from building or starting it is shown as a server error toast. The picked path
     * returns through onActivityResult under fileRequestCode.
     */
    private fun browser() {
        try {
            LaunchActivity.setGetPermissionFromSetting(false)

            FilePicker()
                .from(this)
                .requestCode(fileRequestCode)
                .setShowHidden(true)
                .setAllowFiles(true)
                .setRoot(Environment.getExternalStorageDirectory().absolutePath)
                .start()
        } catch (e: Exception) {
            ToastUtils.showToast(this, getString(R.string.server_error))
        }
    }

    /**
     * Returns true when the permission is denied, so checkPermission reads true as "must request".
     */
    private fun checkHasePermission(permission: String): Boolean {
        val permissionCheck = ContextCompat.checkSelfPermission(this, permission)
        return permissionCheck == PackageManager.PERMISSION_DENIED
    }

    /**
     * Looks up b, the account id, with the federation service; c tells whether the key came from a
     * phrase and is passed down unchanged. A found record stores its address and goes to
     * updateFederationOwner, a 404 falls through to getAccountStranger, and any other failure ends
     * the attempt with the server's error text.
     */
    private fun checkCalrerexId(b: String, c: Boolean) {
        WalletApiClient.getInstance(this).checkStellarId(b, object : FederationCallback {
            override fun onResult(criteria: Boolean, result: FederationTypeIdData?, error: String?, code: Int) {
                if (criteria) {
                    calrerex_address = result?.calrerex_address ?: ""
                    updateFederationOwner(result!!, b, c)
                } else {
                    // Returns here without touching the progress bar, since the next request keeps
                    // the attempt running.
                    if (code == 404) {
                        getAccountStranger(b, c)
                        return
                    }
                    // Ends the attempt: hides progress and re-enables the button so the user can
                    // try again.
                    findViewById<ProgressBar>(ViewIds.pbRecover)?.visibility = View.GONE
                    findViewById<Button>(ViewIds.btnRecover)?.isEnabled = true
                    ToastUtils.showToast(this@RecoverAccountActivity, error)
                }
            }
        })
    }

    /**
     * Asks the network whether account b exists; an existing account without a federation record
     * is registered, a missing one ends the attempt with the account-not-exist toast.
     */
    private fun getAccountStranger(b: String, c: Boolean) {
        WalletApiClient.getInstance(this).getAccountInfo(b, object : AccountCallback {
            override fun onResult(account: AccountResponse?, criteria: Boolean, error: String?, code: Int) {
                if (criteria) {
                    register(b, c)
                } else {
                    runOnUiThread {
                        findViewById<ProgressBar>(ViewIds.pbRecover)?.visibility = View.GONE
                        findViewById<Button>(ViewIds.btnRecover)?.isEnabled = true
                        ToastUtils.showToast(this@RecoverAccountActivity, getString(R.string.account_not_exist))
                    }

                }
            }
        })
    }

    /**
     * Builds the recover pager, links it to the tab layout and selects tab 1, the phrase page,
     * before setUp may choose another page.
     */
    private fun iniViewpager() {
        findViewById<ViewPager>(ViewIds.recover_viewpager).addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {}

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}

            override fun onPageSelected(position: Int) {

            }
        })
        val adapter = RecoverPagerAdapter(supportFragmentManager, this)
        findViewById<ViewPager>(ViewIds.recover_viewpager).adapter = adapter
        // Keeping every page offscreen keeps both pages alive, so their static fetchers stay
        // usable whichever page is showing.
        findViewById<ViewPager>(ViewIds.recover_viewpager).offscreenPageLimit = adapter.count
        findViewById<TabLayout>(ViewIds.recoverTabLayout).setupWithViewPager(findViewById<ViewPager>(ViewIds.recover_viewpager))
        findViewById<TabLayout>(ViewIds.recoverTabLayout).getTabAt(1)?.select()

    }

    /**
     * Starts the scanner for QR codes only, without a beep; the result comes back through the last
     * branch of onActivityResult.
     */
    private fun initiateScan() {
        QrScanner(this)
            .setBeep(false)
            .setFormat("QR_CODE")
            .start()
    }

    /**
     * Wires the click handlers; onCreate calls it after iniViewpager because the recover handler
     * reads the pager's current page.
     */
    private fun listeners() {
        isClickable = object : ClickableListener {
            override fun onEnabledChanged(enabled: Boolean) {
                findViewById<Button>(ViewIds.btnRecover).isEnabled = enabled
                if (enabled) {
                    findViewById<Button?>(ViewIds.btnRecover)?.setTextColor(resources.getColor(R.color.white))
                } else {
                    findViewById<Button?>(ViewIds.btnRecover)?.setTextColor(resources.getColor(R.color.grey_text))
                }
            }
        }
        findViewById<LinearLayout>(ViewIds.lnrReadFile).setOnClickListener {

            // From Android 11 (API 30) the user picks a folder through the document tree picker;
            // earlier versions ask for the storage permission first, then use the path-based
            // picker.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                getAccessToOneFolder()
            } else {
                checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, rcPermission)
            }
        }
        findViewById<ImageView>(ViewIds.scan_bridge).setOnClickListener {
            initiateScan()
        }

        findViewById<Button>(ViewIds.btnRecover).setOnClickListener {

            // Progress shows and the button stays disabled until a later step succeeds or fails,
            // which blocks a second press while requests run.
            findViewById<ProgressBar?>(ViewIds.pbRecover)?.visibility = View.VISIBLE
            findViewById<Button>(ViewIds.btnRecover).isEnabled = false

            if (findViewById<ViewPager>(ViewIds.recover_viewpager).currentItem == 0) {

                // With no fetcher the seed is an empty string, which fromSecretSeed rejects,
                // ending in the invalid-secret toast.
                secret = (RecoverWithSecretFragment.fetcher?.readSecret()) ?: ""

                try {
                    keypair = KeyPair.fromSecretSeed(secret)
                    // false marks the key as coming from a secret seed.
                    checkCalrerexId(keypair?.accountId ?: "", false)
                } catch (e: Exception) {
                    findViewById<ProgressBar?>(ViewIds.pbRecover)?.visibility = View.GONE
                    findViewById<Button>(ViewIds.btnRecover).isEnabled = true
                    ToastUtils.showToast(this@RecoverAccountActivity, resources.getString(R.string.secretIsNotValid))
                }

            } else {
                val recoveryObject = RecoverWithMnemonicFragment.fetcher?.readRecoveryObject()

                try {
                    // Mnemonic and passphrase are NFKD-normalized before key derivation, as BIP-39
                    // requires, and the words are joined by single spaces, as they were checked. A
                    // null mnemonic makes normalize throw, which lands in the invalid-mnemonic toast.
                    normalizeMnemonic = Normalizer.normalize(recoveryObject?.mnemonic, Normalizer.Form.NFKD).trim().split(Regex("\\s+")).joinToString(" ")

                    // A null passphrase stays null instead of becoming empty, so derivation runs
                    // without a passphrase.
                    normalizePassphrase = if (recoveryObject?.passphrase != null) Normalizer.normalize(recoveryObject.passphrase, Normalizer.Form.NFKD) else null

                    val normalizeMnemonicCharArr = normalizeMnemonic.toCharArray()
                    val normalizePassphraseCharArr = normalizePassphrase?.toCharArray()

                    // Index 0 is the same index used when a scanned phrase is checked in
                    // manageQrData; an invalid phrase throws and ends in the invalid-mnemonic
                    // toast below.
                    keypair = MnemonicGenerator.deriveKeyPair(normalizeMnemonicCharArr, normalizePassphraseCharArr, 0)
                    checkCalrerexId(keypair?.accountId ?: "", true)
                } catch (e: Exception) {
                    findViewById<ProgressBar?>(ViewIds.pbRecover)?.visibility = View.GONE
                    findViewById<Button>(ViewIds.btnRecover).isEnabled = true
                    ToastUtils.showToast(this@RecoverAccountActivity, resources.getString(R.string.mnemonicIsNotValid))
                }
            }
        }

        findViewById<ImageView>(ViewIds.closeRecover).setOnClickListener {
            finish()
        }
    }

    /**
     * Decides whether scanned or passed-in text is a seed or a phrase, checks it by building or
     * deriving a key, then switches the pager to the matching page and fills it. Text starting
     * with "S" and exactly 56 characters long is tried as a seed; any other text, such as a phrase
     * starting with "abandon", is tried as a phrase. Text that fails its check only shows a toast
     * and leaves the pages unchanged.
     */
    private fun manageQrData(data: String) {
        if (data.startsWith("S") && data.length == 56) {

            try {
                // check seed
                KeyPair.fromSecretSeed(data)

                findViewById<ViewPager?>(ViewIds.recover_viewpager)?.currentItem = 0
                // recoverData is non-null only when called from setUp during onCreate; there the
                // fill is posted one second later instead of run at once, giving the pager's pages
                // time to be created.
                if (recoverData != null) {

                    Handler().postDelayed({

                        RecoverWithSecretFragment.fetcher?.fillSecret(data)

                    }, 1 * 1000L)
                } else {
                    RecoverWithSecretFragment.fetcher?.fillSecret(data)
                }
            } catch (e: Exception) {
                ToastUtils.showToast(this@RecoverAccountActivity, getString(R.string.isNotValid))
            }

        } else {
            try {
                // check mnemonics
                MnemonicGenerator.deriveKeyPair(data.toCharArray(), null, 0)

                findViewById<ViewPager?>(ViewIds.recover_viewpager)?.currentItem = 1
                if (recoverData != null) {
                    // Captured now because setUp clears recoverPassphrase as soon as this method
                    // returns, before the delayed fill runs.
                    val passphrase = recoverPassphrase
                    Handler().postDelayed({
                        RecoverWithMnemonicFragment.fetcher?.fillMnemonic(data, passphrase)
                    }, 1 * 1000L)
                } else {
                    // A scanned phrase fills the page with no passphrase.
                    RecoverWithMnemonicFragment.fetcher?.fillMnemonic(data, null)
                }
            } catch (e: Exception) {
                ToastUtils.showToast(this@RecoverAccountActivity, getString(R.string.isNotValid))
            }
        }
    }

    /**
     * Registers b, a network account with no federation record, and copies the returned identity
     * fields into preferences and the account store. It signs the last ten characters of the
     * stored phone number with keypair and sends the hex signature with the request. The next
     * screen is chosen as in updateFederationOwner: with accounts already stored and room for
     * another, createSecondIntent under code 18, otherwise createIntent under code 17.
     */
    private fun register(b: String, c: Boolean) {
        var phoneNumber = memory.loadPhoneNumber()

        // Keeps the last ten characters: a stored "00123456789012" (14 characters) gives
        // substring(4, 14), which is "3456789012". A number shorter than ten characters makes
        // substring throw.
        val phone = phoneNumber.substring(phoneNumber.length - 10, phoneNumber.length)

        // Without a keypair the signature is sent as an empty string.
        val hashPhone = keypair?.let { HexEncoder.encode(it.sign(phone.toByteArray())) } ?: ""

        WalletApiClient.getInstance(this).sendFederationRequest(false, b, hashPhone, object : FederationInfo {
            override fun onResult(userData: RegisterUserData?, criteria: Boolean, error: String?) {
                if (criteria) {

                    // Missing identity fields are saved as empty strings, so earlier values under
                    // these keys are overwritten rather than kept.
                    memory.saveIban(userData?.kyc?.iban ?: "")
                    memory.saveFirstName(userData?.kyc?.firstName ?: "")
                    memory.saveFamily(userData?.kyc?.lastName ?: "")
                    memory.saveNationalCode(userData?.kyc?.nationalId ?: "")
                    memory.saveCardNumber(userData?.kyc?.cardNumber ?: "")

                    calrerex_address = userData?.kyc?.calrerexAddress ?: ""
                    WalletApplication.accountStore().saveCalrerexAddress(b, userData?.kyc?.calrerexAddress
                        ?: "")
                    WalletApplication.accountStore().saveNationalId(b, userData?.kyc?.nationalId ?: "")

                    if (memory.accountList.size != 0 && WalletManagerActivity.canAddAccount(this@RecoverAccountActivity)) {
                        // c selects whether the phrase or the seed is handed to
                        // WalletManagerActivity.
                        startActivityForResult(WalletManagerActivity.createSecondIntent(this@RecoverAccountActivity, if (c) normalizeMnemonic else secret, normalizePassphrase, c), RESTORE_SECOND_REQUEST_CODE)


                    } else
                        startActivityForResult(WalletManagerActivity.createIntent(this@RecoverAccountActivity, if (c) normalizeMnemonic else secret, normalizePassphrase, c), RESTORE_REQUEST_CODE)

                } else {
                    // A failed request resets the button and progress bar and shows the server's
                    // error text.
                    findViewById<Button?>(ViewIds.btnRecover)?.setClickable(true)
                    findViewById<Button?>(ViewIds.btnRecover)?.isEnabled = true
                    findViewById<ProgressBar?>(ViewIds.pbRecover)?.visibility = View.GONE
                    ToastUtils.showToast(this@RecoverAccountActivity, error)
                }
            }
        })
    }

    /**
     * Asks for a single permission; the answer arrives in onRequestPermissionsResult under the
     * same code.
     */
    private fun requestPermission(permissions: String, requestCode: Int) {
        ActivityCompat.requestPermissions(this, arrayOf(permissions), requestCode)
    }

    /**
     * Applies the companion's launch data once. Passed-in text is routed through manageQrData and
     * then cleared together with its passphrase, so a later launch without data does not reuse it.
     * Without data the pager opens on the page chosen by isMnemonic, using the enum's ordinal as
     * the page index.
     */
    private fun setUp() {
        if (recoverData != null) {
            manageQrData(recoverData!!)
            recoverData = null
            recoverPassphrase = null

        } else {
            findViewById<ViewPager?>(ViewIds.recover_viewpager)?.currentItem =
                (if (isMnemonic) RecoverTab.MNEMONIC else RecoverTab.SECRET).ordinal
        }
    }

    /**
     * Shows a non-cancelable PIN dialog, then decrypts the chosen backup with the PIN and fills
     * the matching page from its JSON. fileWay is a DocumentFile on Android 11 and later and a
     * path on earlier versions, matching what onActivityResult passes in. fileType "kns" or "knsw"
     * selects which decrypt call runs; any other type leaves data as an empty string.
     */
    private fun showDialogEnterPin(fileWay: Any?, result: Uri?, fileType: String) {
        val builder = AlertDialog.Builder(this)

        val inflater = this.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val dialogView = inflater.inflate(R.layout.dialog_enter_pin, null)
        builder.setView(dialogView)
        builder.create()
        val dialog = builder.show()
        dialog.setCancelable(false)
        dialog?.window?.setBackgroundDrawable(ColorDrawable(android.graphics.Color.TRANSPARENT))

        dialogView.findViewById<Button>(ViewIds.btnSubmit).setOnClickListener {
            // An empty PIN does nothing and the dialog stays open.
            if (dialogView?.findViewById<EditText>(ViewIds.edt_pin)?.text!!.isNotEmpty()) {
                val pin = dialogView?.findViewById<EditText>(ViewIds.edt_pin)?.text.toString()

                var data = ""
                var passphrase: String = ""

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    if (fileType == "kns") data = EncryptedFileStore(this).readEncryptedFile(fileWay as DocumentFile, pin, this)
                    else if (fileType == "knsw") data = EncryptedFileStore(this).readAccountFile(fileWay as DocumentFile, pin, this)
                } else {
                    if (fileType == "kns") data = EncryptedFileStore(this).decryptFile(File(fileWay.toString()), pin)
                    else if (fileType == "knsw") data = EncryptedFileStore(this).decryptAccountFile(File(fileWay.toString()), pin)

                }

                // The decrypt calls are compared against the string "error" as their failure
                // value; the dialog stays open so another PIN can be tried.
                if (data == "error") {
                    ToastUtils.showToast(this, getString(R.string.error_read_file))
                } else {

                    try {
                        val jsonFile = JsonRequestBody(data)

                        // Keys are tried in the order "mnemonics", "mnemonic", "seed", "secret",
                        // and the first match wins. "mnemonics" counts only with more than one
                        // space-separated word: "one two" qualifies, while a single word falls
                        // through to the next keys.
                        if (jsonFile.hasKey("mnemonics") && jsonFile.getString("mnemonics").isNotEmpty() && jsonFile.getString("mnemonics").split(" ").size > 1) {

                            try {
                                passphrase = jsonFile.getString("passphrase")
                            } catch (ex: Exception) {
                                // passphrase is optional
                            }

                            val mnemonic = jsonFile.getString("mnemonics")
                            dialog.dismiss()
                            AnalyticsLogger.logReadBackup("mnemonics")
                            findViewById<ViewPager?>(ViewIds.recover_viewpager)?.currentItem = 1
                            // An empty or missing passphrase is passed on as null.
                            RecoverWithMnemonicFragment.fetcher?.fillMnemonic(mnemonic, if (passphrase.isEmpty()) null else passphrase)

                        } else if (jsonFile.hasKey("mnemonic") && jsonFile.getString("mnemonic").isNotEmpty()) {
                            val mnemonic = jsonFile.getString("mnemonic")
                            dialog.dismiss()
                            AnalyticsLogger.logReadBackup("mnemonics")
                            findViewById<ViewPager?>(ViewIds.recover_viewpager)?.currentItem = 1
                            RecoverWithMnemonicFragment.fetcher?.fillMnemonic(mnemonic, null)

                        } else if (jsonFile.hasKey("seed")) {
                            val secret = jsonFile.getString("seed")
                            dialog.dismiss()
                            AnalyticsLogger.logReadBackup("seed")
                            findViewById<ViewPager?>(ViewIds.recover_viewpager)?.currentItem = 0
                            // Both seed keys only fill the secret page; the seed is not checked
                            // until recover is pressed.
                            RecoverWithSecretFragment.fetcher?.fillSecret(secret)
                        } else if (jsonFile.hasKey("secret")) {
                            val secret = jsonFile.getString("secret")
                            dialog.dismiss()
                            AnalyticsLogger.logReadBackup("seed")
                            findViewById<ViewPager?>(ViewIds.recover_viewpager)?.currentItem = 0
                            RecoverWithSecretFragment.fetcher?.fillSecret(secret)
                        } else {
                            ToastUtils.showToast(this@RecoverAccountActivity, getString(R.string.error_read_file))
                        }


                    } catch (ex: Exception) {
                        // A parse or read error keeps the dialog open and is logged under this
                        // method's name.
                        ToastUtils.showToast(this@RecoverAccountActivity, getString(R.string.error_read_file))
                        AnalyticsLogger.logTryCatch("showDialogEnterPin", ex.message, this)
                    }
                }

                // Runs after every submit with a non-empty PIN, whether or not the read worked.
                AppUtils.hideKeyboard(this)
            }
        }

        // Cancel is the only way to close the dialog without a successful read, since
        // setCancelable(false) blocks back presses and outside taps.
        dialogView.findViewById<Button>(ViewIds.btnPINCancel).setOnClickListener {
            dialog.dismiss()
        }
    }

    /**
     * Used when the federation lookup found a record for s. It signs the phone characters as
     * register does and sends the same request, but saves no identity fields; existMnm plays the
     * role of c in register.
     */
    private fun updateFederationOwner(data: FederationTypeIdData, s: String, existMnm: Boolean) {
        var phoneNumber = memory.loadPhoneNumber()

        val phone = phoneNumber.substring(phoneNumber.length - 10, phoneNumber.length)

        val hashPhone = keypair?.let { HexEncoder.encode(it.sign(phone.toByteArray())) } ?: ""

        WalletApiClient.getInstance(this).sendFederationRequest(false, s, hashPhone, object : FederationInfo {
            override fun onResult(userData: RegisterUserData?, criteria: Boolean, error: String?) {
                if (criteria) {

                    if (memory.accountList.size != 0 && WalletManagerActivity.canAddAccount(this@RecoverAccountActivity)) {
                        startActivityForResult(WalletManagerActivity.createSecondIntent(this@RecoverAccountActivity, if (existMnm) normalizeMnemonic else secret, normalizePassphrase, existMnm), RESTORE_SECOND_REQUEST_CODE)


                    } else
                        startActivityForResult(WalletManagerActivity.createIntent(this@RecoverAccountActivity, if (existMnm) normalizeMnemonic else secret, normalizePassphrase, existMnm), RESTORE_REQUEST_CODE)
                } else {
                    findViewById<ProgressBar?>(ViewIds.pbRecover)?.visibility = View.GONE
                    findViewById<Button?>(ViewIds.btnRecover)?.isEnabled = true
                    ToastUtils.showToast(this@RecoverAccountActivity, error)
                }
            }
        })
    }

    /**
     * Opens the file picker at once when the permission is already granted; otherwise it asks for
     * the permission and leaves the picker to onRequestPermissionsResult.
     */
    fun checkPermission(permission: String, requestCode: Int) {
        if (checkHasePermission(permission)) {
            requestPermission(permission, requestCode)
        } else {
            browser()
        }
    }

    /**
     * The system folder picker; the chosen tree URI returns under REQUEST_CODE_ACCESS_FOLDER.
     */
    fun getAccessToOneFolder() {
        startActivityForResult(Intent(Intent.ACTION_OPEN_DOCUMENT_TREE), REQUEST_CODE_ACCESS_FOLDER)
    }

    /**
     * Dispatches on request and result codes: picked files go to the PIN dialog, successful
     * restores finish the account setup, cancellations reset the UI, and everything left is
     * offered to the QR parser. The order of the branches matters because the last branch takes
     * every remaining code, including scanner results.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (resultCode == RESULT_OK && requestCode == fileRequestCode) {
            val result = data?.getStringExtra("result_file_path")

            // The path's last three and four characters decide the type, with "kns" tried first.
            // For "wallet.knsw" the last three are "nsw", so it falls to the four-character test
            // and opens as "knsw"; a path shorter than four characters makes substring throw.
            val lastThreeByteType = result?.substring(result.length - 3, result.length)
            val lastFourByteType = result?.substring(result.length - 4, result.length)

            if (lastThreeByteType?.endsWith("kns") == true) showDialogEnterPin(result, null, "kns")
            else if (lastFourByteType?.endsWith("knsw") == true) showDialogEnterPin(result, null, "knsw")
            else ToastUtils.showToast(this@RecoverAccountActivity, getString(R.string.thisFileIsNotValid))

        } else if (requestCode == REQUEST_CODE_ACCESS_FOLDER && resultCode == RESULT_OK) {
            // The folder's files are listed in FilePickerDialog, and the picked file's name suffix
            // chooses the type the same way, "kns" before "knsw".
            data!!.data?.also { uri ->
                val pickedDir = DocumentFile.fromTreeUri(this, uri)

                FilePickerDialog.getInstance()?.show(
                    this,
                    pickedDir?.listFiles(),
                    object : FileSelectionCallback {
                        override fun onFileSelected(file: DocumentFile, position: Int) {
                            FilePickerDialog.getInstance()?.dismiss()
                            if (file.name?.endsWith("kns") == true) {
                                showDialogEnterPin(file, null, "kns")
                            } else if (file.name?.endsWith("knsw") == true) {
                                showDialogEnterPin(file, null, "knsw")
                            } else {
                                ToastUtils.showToast(this@RecoverAccountActivity, getString(R.string.thisFileIsNotValid))
                            }
                        }
                    }
                )
            }
        } else if (requestCode == RESTORE_REQUEST_CODE && resultCode == RESULT_OK) {
            // Codes 17 and 18 finish identically; their start points in register and
            // updateFederationOwner differ only in which WalletManagerActivity intent they build.
            findViewById<ProgressBar?>(ViewIds.pbRecover)?.visibility = View.GONE
            AnalyticsLogger.logRecoverWallet(this)

            // After a restore the current account is marked active and not backed up, and gets the
            // wallet key and the address found by the federation lookup or returned by registration.
            WalletApplication.accountStore().setActive(AppUtils.currentAccount(), true)
            WalletApplication.accountStore().setWalletKey(AppUtils.currentAccount(), WalletApplication.getWalletKey())
            WalletApplication.accountStore().saveCalrerexAddress(AppUtils.currentAccount(), calrerex_address)
            WalletApplication.accountStore().setBackedUp(AppUtils.currentAccount(), false)
            findViewById<Button?>(ViewIds.btnRecover)?.isEnabled = true
            memory.setIsFirstAskMnemonics(false, AppUtils.currentAccount())
            launchWallet()
        } else if (requestCode == RESTORE_SECOND_REQUEST_CODE && resultCode == RESULT_OK) {
            findViewById<ProgressBar?>(ViewIds.pbRecover)?.visibility = View.GONE
            AnalyticsLogger.logRecoverWallet(this)

            WalletApplication.accountStore().setActive(AppUtils.currentAccount(), true)
            WalletApplication.accountStore().setWalletKey(AppUtils.currentAccount(), WalletApplication.getWalletKey())
            WalletApplication.accountStore().saveCalrerexAddress(AppUtils.currentAccount(), calrerex_address)
            WalletApplication.accountStore().setBackedUp(AppUtils.currentAccount(), false)
            findViewById<Button?>(ViewIds.btnRecover)?.isEnabled = true
            memory.setIsFirstAskMnemonics(false, AppUtils.currentAccount())
            launchWallet()
        } else if (resultCode == RESULT_CANCELED) {
            // The progress bar hides on any cancel, but the button is re-enabled only when
            // WalletManagerActivity was cancelled; a cancelled picker or scan never disabled it.
            findViewById<ProgressBar?>(ViewIds.pbRecover)?.visibility = View.GONE
            if (requestCode == RESTORE_REQUEST_CODE || requestCode == RESTORE_SECOND_REQUEST_CODE) findViewById<Button?>(ViewIds.btnRecover)?.isEnabled = true
        } else {
            // A null result means the codes did not belong to the scanner and nothing happens; a
            // result with no contents is a cancelled scan.
            val result = QrScanner.parseResult(requestCode, resultCode, data)
            if (result != null) {
                if (result.contents == null) {
                    ToastUtils.showToast(this, getString(R.string.scan_canceled))
                } else {
                    manageQrData(result.contents)
                }
            }
        }
    }

    /**
     * The layout must be set before iniViewpager, listeners and setUp, which all find their views
     * by id. setUp comes last because it changes the page chosen by iniViewpager and may fill a
     * page.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_recover_account)

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // On Android 6.0 (API 23) and later the status bar uses dark icons for a light
            // background.
            window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        }

        /*..........................toolbar........................... */
        setSupportActionBar(findViewById<Toolbar?>(ViewIds.recover_toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(false)
        supportActionBar?.setDisplayShowHomeEnabled(false)
        supportActionBar?.setDisplayShowTitleEnabled(false)
        iniViewpager()
        listeners()
        setUp()

    }


    /**
     * Only the storage permission code is handled; a denial shows nothing and leaves the picker
     * closed.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String?>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        when (requestCode) {
            rcPermission -> {

                if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    browser()
                }
            }
        }
    }

    /**
     * Lets other code switch the recover button on or off through isClickable.
     */
    interface ClickableListener {
        fun onEnabledChanged(enabled: Boolean)
    }

    /**
     * Launch data lives in static fields rather than intent extras, so it is set when an intent is
     * built and read by the next onCreate through setUp.
     */
    companion object {

        /**
         * Text to route through manageQrData on the next launch; setUp clears it after use.
         */
        private var recoverData = null as String?
        private var isMnemonic = false
        /**
         * Passphrase to fill along with recoverData; only newIntent sets it, and setUp clears it.
         */
        private var recoverPassphrase = null as String?

        fun createRecoverIntent(context: Context, recoverData: String, isMnemonic: Boolean): Intent {
            setRecoverData(recoverData)
            setIsMnemonic(isMnemonic)
            return Intent(context, RecoverAccountActivity::class.java)
        }

        /**
         * Opens on the phrase page (isMnemonic) or the secret page, filled with the phrase and
         * passphrase or the secret of a backup file when given.
         */
        fun newIntent(context: Context, isMnemonic: Boolean, recoverData: String? = null, passphrase: String? = null): Intent {
            setRecoverData(recoverData)
            setIsMnemonic(isMnemonic)
            // An empty passphrase is stored as null.
            recoverPassphrase = if (passphrase.isNullOrEmpty()) null else passphrase
            return Intent(context, RecoverAccountActivity::class.java)
        }

        /**
         * Same as createRecoverIntent, with its parameters in the same order.
         */
        fun newIntent(context: Context, recoverData: String, isMnemonic: Boolean): Intent {
            return createRecoverIntent(context, recoverData, isMnemonic)
        }

        fun createIntent(context: Context): Intent {
            // The phrase page, on which the pager opens.
            setIsMnemonic(true)
            return Intent(context, RecoverAccountActivity::class.java)
        }

        /**
         * Null clears any pending data, so setUp then opens on the page chosen by isMnemonic.
         */
        fun setRecoverData(qrData: String?) {
            recoverData = qrData
        }

        fun setIsMnemonic(isMnemonic: Boolean) {
            Companion.isMnemonic = isMnemonic
        }
    }

}
