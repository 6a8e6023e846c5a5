/*
 * Shows the saved accounts in a list and lets the user switch, add, delete or restore them.
 * Tapping a row makes that account current. Long-pressing a row that is not the current account
 * asks for confirmation, then opens WalletManagerActivity; the account is removed only when that
 * screen returns RESULT_OK. Restoring starts from a picked .kns or .knsw file, asks for a PIN,
 * decrypts the file, reads the JSON and opens RecoverAccountActivity with the mnemonic or seed.
 * accountsList is shared with the adapter and publicForRemove carries the chosen key from the long
 * press to the result callback, so onCreate must run setup before any callback.
 */
package io.calrerex.messenger.activities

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
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.documentfile.provider.DocumentFile
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import callbacks.FileSelectionCallback
import listeners.ItemClickListener
import callbacks.LayoutProvider
import filepicker.FilePicker
import io.calrerex.messenger.R
import io.calrerex.messenger.WalletApplication
import io.calrerex.messenger.adapters.AccManagementAdapterOld
import io.calrerex.messenger.helpers.AnalyticsLogger
import io.calrerex.messenger.helpers.AssetRegistry
import io.calrerex.messenger.helpers.DebugLog
import io.calrerex.messenger.helpers.EncryptedFileStore
import io.calrerex.messenger.helpers.FilePickerDialog
import io.calrerex.messenger.helpers.AppUtils
import io.calrerex.messenger.helpers.StorageHelper
import io.calrerex.messenger.models.MnemonicType
import io.calrerex.messenger.models.SharedPreferencesHandler
import io.calrerex.messenger.views.ToastUtils
import json.JsonRequestBody
import java.io.File
import java.util.ArrayList
import ui.ViewIds

class AccountsManagementActivity : BasePopupActivity(), ItemClickListener, LayoutProvider {

    /**
     * Assigned only in setup; onActivityResult calls notifyDataSetChanged on it, so setup must
     * have run first.
     */
    private lateinit var adapter: AccManagementAdapterOld
    private var rootView: View? = null
    /**
     * The adapter holds this same list instance, so it is always refilled in place with clear and
     * addAll and never reassigned.
     */
    private var accountsList = ArrayList<String>()
    /**
     * Source of the stored account list and the place where the current account is saved.
     */
    private var memory: SharedPreferencesHandler = SharedPreferencesHandler(null)
    private val RESTORE_REQUEST: Int = 17
    private var mnemonicString: String = ""
    private var walletLength: MnemonicType = MnemonicType.WORD_12
    private var recoveryString: String? = null
    /**
     * Checked in onActivityResult before any other request code, whatever the result code.
     */
    private var DELETE_ACCOUNT = 18
    /**
     * Set on long press and read when the delete confirmation returns; an empty value means
     * nothing is removed.
     */
    private var publicForRemove: String = ""
    /**
     * Only this code, when granted, opens the file picker in onRequestPermissionsResult.
     */
    val rcPermission = 100
    var REQUEST_CODE_ACCESS_FOLDER = 0

    override fun setContent(): Int {
        return R.layout.activity_accounts_management
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setup()
        listeners()
    }

    private fun listeners() {
        findViewById<Button>(ViewIds.btn_add_account)?.setOnClickListener {

            startActivity(CreateAccountInfoActivity.newIntent(this))

        }
    }

    // Returns true when the permission has not been granted yet.
    private fun checkHasePermission(READ_EXTERNAL_STORAGE: String): Boolean {
        return ContextCompat.checkSelfPermission(
            this,
            READ_EXTERNAL_STORAGE
        ) != PackageManager.PERMISSION_GRANTED
    }

    /**
     * The user's answer arrives in onRequestPermissionsResult with the same request code.
     */
    private fun requestPermission(READ_EXTERNAL_STORAGE: String, rcPermission: Int) {
        ActivityCompat.requestPermissions(
            this,
            arrayOf(READ_EXTERNAL_STORAGE),
            rcPermission
        )
    }

    /**
     * On API 23 and above this sets dark status-bar icons, then loads the account list into the
     * RecyclerView.
     */
    private fun setup() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        }
        setSupportActionBar(findViewById<Toolbar>(ViewIds.toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(false)
        supportActionBar?.setDisplayShowTitleEnabled(false)
        // Clearing first keeps a repeated load from adding the same accounts twice.
        accountsList.clear()
        accountsList.addAll(memory.getAccountList())
        adapter = AccManagementAdapterOld(this, accountsList, this, this)
        findViewById<RecyclerView>(ViewIds.rv_accounts).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(ViewIds.rv_accounts).adapter = adapter

    }


    /**
     * The confirm button does not delete anything itself; deletion happens in onActivityResult
     * under DELETE_ACCOUNT.
     */
    private fun showDeleteDialog(pos: Int) {
        val builder = AlertDialog.Builder(this)
        val inflater = this
            .getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater

        val dialogView = inflater.inflate(R.layout.dialog_warning_clear, null)
        builder.setView(dialogView)
        builder.create()
        val dialog = builder.show()
        // A transparent window background leaves only the inflated layout visible.
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        val tv_title = dialogView.findViewById<TextView>(R.id.dwc_text)
        val tv_name = dialogView.findViewById<TextView>(ViewIds.tv_name)
        tv_name.text = getString(R.string.delete_account)
        tv_title.text = getString(R.string.delete_acc_warning)
        val btn_search = dialogView.findViewById<Button>(ViewIds.btn_search)
        btn_search.setOnClickListener {
            dialog.dismiss()
            startActivityForResult(
                WalletManagerActivity.newIntent(this), DELETE_ACCOUNT
            )


        }
        val btn_back = dialogView.findViewById<Button>(ViewIds.btn_back)
        btn_back.setOnClickListener {
            dialog.dismiss()
        }
    }

    /**
     * On API 30 and above file must be a DocumentFile; below that its toString is used as a file
     * path. g picks the format: "kns" reads the file one way and "knsw" the other, and any other
     * value gives an empty string.
     */
    private fun showDialogEnterPin(file: Any?, uri: Uri?, g: String) {
        val builder = AlertDialog.Builder(this)
        val inflater = this
            .getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater

        val dialogView = inflater.inflate(R.layout.dialog_enter_pin, null)
        builder.setView(dialogView)
        builder.create()
        val dialog = builder.show()
        // Tapping outside or pressing back does not close it; only success or the cancel button
        // does.
        dialog.setCancelable(false)
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        val btn_ok = dialogView.findViewById<Button>(ViewIds.btn_ok)
        btn_ok.setOnClickListener {
            // An empty PIN does nothing and leaves the dialog open.
            if (dialogView.findViewById<EditText>(ViewIds.edt_pin).text.isNotEmpty()) {
                val pin = dialogView.findViewById<EditText>(ViewIds.edt_pin).text.toString()
                val jstr = if (Build.VERSION.SDK_INT >= 30) {
                    file as DocumentFile
                    when (g) {
                        "kns" -> EncryptedFileStore(this).readEncryptedFile(file, pin, this)
                        "knsw" -> EncryptedFileStore(this).readAccountFile(file, pin, this)
                        else -> ""
                    }
                } else {
                    val fi = File(file.toString())
                    when (g) {
                        "kns" -> EncryptedFileStore(this).decryptFile(fi, pin)
                        "knsw" -> EncryptedFileStore(this).decryptAccountFile(fi, pin)
                        else -> ""
                    }
                }

                // Wrapping the checks in run lets return@run skip the remaining key checks once a
                // mnemonic is used.
                run {
                    // The store's read methods return "error" when they fail, so no JSON parse is
                    // tried.
                    if (jstr == "error") {
                        ToastUtils.show(this, getString(R.string.error_read_file))
                    } else {
                        try {
                            val jo = JsonRequestBody(jstr)
                            // Keys are tried in order: "mnemonics", "mnemonic", "seed", then
                            // "secret". A "mnemonics" value needs at least two space-separated
                            // words; "word" alone splits to size 1 and falls through to the later
                            // keys.
                            if (jo.has("mnemonics")) {
                                if (jo.getString("mnemonics").isNotEmpty()) {
                                    val m = jo.getString("mnemonics")
                                    val sp = m.split(" ")
                                    if (sp.size > 1) {
                                        var pass = ""
                                        // A missing "passphrase" leaves the passphrase as an empty
                                        // string.
                                        try {
                                            pass = jo.getString("passphrase")
                                        } catch (e: Exception) {
                                        }
                                        val mnemonic = jo.getString("mnemonics")
                                        dialog.dismiss()
                                        AnalyticsLogger.logReadBackup("mnemonics")
                                        startActivity(
                                            RecoverAccountActivity.newIntent(
                                                this,
                                                true,
                                                mnemonic,
                                                pass
                                            )
                                        )
                                        // Skips the later key checks, but applyLanguage below
                                        // still runs.
                                        return@run
                                    }
                                }

                            }

                            // Recovered with the mnemonic flag set to true and an empty
                            // passphrase; "seed" and "secret" below pass false and no passphrase.
                            if (jo.has("mnemonic") && jo.getString("mnemonic").isNotEmpty()) {
                                val mnemonic = jo.getString("mnemonic")
                                dialog.dismiss()
                                AnalyticsLogger.logReadBackup("mnemonics")
                                startActivity(
                                    RecoverAccountActivity.newIntent(
                                        this,
                                        true,
                                        mnemonic,
                                        ""
                                    )
                                )
                            } else if (jo.has("seed")) {
                                val seed = jo.getString("seed")
                                dialog.dismiss()
                                AnalyticsLogger.logReadBackup("seed")
                                startActivity(
                                    RecoverAccountActivity.newIntent(
                                        this,
                                        false,
                                        seed
                                    )
                                )
                            } else if (jo.has("secret")) {
                                // A "secret" value is handled like "seed" and is also logged as
                                // "seed".
                                val seed = jo.getString("secret")
                                dialog.dismiss()
                                AnalyticsLogger.logReadBackup("seed")
                                startActivity(
                                    RecoverAccountActivity.newIntent(
                                        this,
                                        false,
                                        seed
                                    )
                                )

                            } else {
                                ToastUtils.show(this, getString(R.string.error_read_file))
                            }

                        } catch (e: Exception) {
                            ToastUtils.show(this, getString(R.string.error_read_file))
                            AnalyticsLogger.logTryCatch("showDialogEnterPin", e.message, this)
                        }
                    }
                }
                // Runs after every attempt with a non-empty PIN, whether it succeeded or failed.
                AppUtils.applyLanguage(this)
            }


        }
        val btnCancel = dialogView.findViewById<Button>(ViewIds.btn_cancel)
        btnCancel.setOnClickListener {
            dialog.dismiss()
        }

    }

    /**
     * onActivityResult matches this code to read "result_file_path" from the picker result.
     */
    var fileRequestCode = 2
    /**
     * Clears the shared flag so onResume does not open the picker again, then starts FilePicker at
     * the external storage root. Any exception while starting it shows a toast.
     */
    fun browser() {

        try {
            isGetPermissionFromSetting = false
            FilePicker()
                .setActivity(this)
                .setRequestCode(fileRequestCode)
                .setShowFiles(true)
                .setShowFolders(true)
                .setRootPath(Environment.getExternalStorageDirectory().path)
                .start()
        } catch (e: Exception) {
            ToastUtils.show(this, getString(R.string.server_error))
        }

    }

    /**
     * When the permission is missing it only requests it; the picker then opens from
     * onRequestPermissionsResult, and only if requestCode equals rcPermission.
     */
    fun checkPermission(permission: String, requestCode: Int) {
        if (checkHasePermission(permission)) {
            requestPermission(permission, requestCode)
        } else {
            browser()
        }
    }

    /**
     * Except for DELETE_ACCOUNT, results are handled only when resultCode is RESULT_OK.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == DELETE_ACCOUNT) {
            if (resultCode == RESULT_OK) {
                // After removal the list is reloaded from storage rather than edited by position.
                if (publicForRemove.isNotEmpty()) {
                    WalletApplication.getInstance().removeAccount(publicForRemove)
                    accountsList.clear()
                    accountsList.addAll(memory.getAccountList())
                    adapter.notifyDataSetChanged()
                }
            }
        } else if (resultCode == Activity.RESULT_OK) {
            if (requestCode == fileRequestCode) {
                val filePath = data?.getStringExtra("result_file_path")
                // The last three and four characters of the path are compared. "a.kns" gives "kns"
                // and picks "kns". "a.knsw" gives "nsw" and "knsw" and picks "knsw".
                val lastSubStringKns = filePath?.substring(filePath.length - 3, filePath.length)
                val lastSubStringKnsw = filePath?.substring(filePath.length - 4, filePath.length)
                if (lastSubStringKns?.endsWith("kns") == true) {
                    showDialogEnterPin(filePath, null, "kns")
                } else if (lastSubStringKnsw?.endsWith("knsw") == true) {
                    showDialogEnterPin(filePath, null, "knsw")
                } else {
                    ToastUtils.show(this, getString(R.string.thisFileIsNotValid))
                }


            } else if (requestCode == REQUEST_CODE_ACCESS_FOLDER && resultCode == Activity.RESULT_OK) {
                val url: Uri? = data!!.data
                url?.let {
                    val folder = DocumentFile.fromTreeUri(this, url)
                    FilePickerDialog.getInstance()?.show(this, folder?.listFiles(), object :
                        FileSelectionCallback {
                            override fun onFileSelected(file: DocumentFile, position: Int) {
                                DebugLog.log("name :${file.name}")
                                FilePickerDialog.getInstance()?.dismiss()
                                // "kns" is tested first, but a name ending in "knsw" does not end
                                // in "kns", so the two never overlap.
                                if (file.name?.endsWith("kns") == true) {
                                    showDialogEnterPin(file, null, "kns")
                                } else if (file.name?.endsWith("knsw") == true) {
                                    showDialogEnterPin(file, null, "knsw")
                                } else {
                                    ToastUtils.show(
                                        this@AccountsManagementActivity,
                                        getString(R.string.thisFileIsNotValid)
                                    )
                                }
                            }
                        })

                }
            }
        }

    }

    /**
     * The toolbar's up arrow acts like the back button.
     */
    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }

    /**
     * Clears AssetRegistry before the current account changes and the wallet opens.
     */
    override fun onClicked(pos: Int) {
        AssetRegistry.getInstance().reset()
        memory.setCurrentAccount(accountsList[pos])
        launchWallet()
    }

    /**
     * The current account never gets the delete dialog. publicForRemove is still set, but it is
     * used only after a confirmed delete.
     */
    override fun onLongClicked(pos: Int) {
        publicForRemove = accountsList[pos]
        if (publicForRemove != AppUtils.getCurrentPublicKey())
            showDeleteDialog(pos)
    }

    /**
     * Only rcPermission is handled, and only when the first entry in grantResults is granted.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        if (requestCode == rcPermission) {
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                browser()
            }
        }
    }

    /**
     * Opens the picker on return to the screen only while the flag is set and StorageHelper
     * reports storage-manager access. browser clears the flag, so this happens once.
     */
    override fun onResume() {
        super.onResume()
        if (isGetPermissionFromSetting && StorageHelper.isStorageManager()) {
            browser()
        }

    }

    companion object {
        /**
         * Kept in the companion object, so one value is shared by every instance of this activity
         * for as long as the process lives.
         */
        private var isGetPermissionFromSetting: Boolean = false
    }

}
