/*
 * Runs the screen for creating a contract from a title, a description, a chosen file and a list of
 * signer public keys. setup seeds the signer list with the current account key, and a dialog adds
 * more keys, resolving "name*domain" addresses through a federation server after typing stops for
 * a second. The file comes from FilePicker after a storage permission check, or on API 30+ from a
 * document-tree pick and FilePickerDialog. Submit validates the fields, hands the chosen file to
 * FileUploader, and only that upload's success hash lets submitContractToServer send the contract.
 */
package io.calrerex.messenger.activities.pki

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.AsyncTask
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.annotation.RequiresApi
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.documentfile.provider.DocumentFile
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import callbacks.ContractCallback
import callbacks.FileSelectionCallback
import pki.contract.NewContractResponse
import pki.contract.SubmitNewContractModel
import filepicker.FilePicker
import app.resources4.ViewIds
import io.calrerex.messenger.R
import io.calrerex.messenger.WalletApplication
import io.calrerex.messenger.activities.BaseActivity
import io.calrerex.messenger.activities.WebViewActivity
import io.calrerex.messenger.helpers.AnalyticsLogger
import io.calrerex.messenger.helpers.AppUtils
import io.calrerex.messenger.helpers.DebugLog
import io.calrerex.messenger.helpers.FilePickerDialog
import io.calrerex.messenger.models.Message
import io.calrerex.messenger.models.SharedPreferencesHandler
import io.calrerex.messenger.uid.pki.adapter.PkiAddSignerAdapter
import io.calrerex.messenger.views.MyEditText
import io.calrerex.messenger.views.ToastUtils
import listeners.DeleteListener
import app.network.WalletApiClient
import org.calrerex.sdk.federation.FederationServer
import app.upload.FileUploader
import java.io.File

class PkiCreateContractActivity : BaseActivity(), DeleteListener {
    /**
     * Request code for the storage permission; onRequestPermissionsResult opens the browser only
     * for this code.
     */
    val rcPermission = 101
    /**
     * Request code given to FilePicker and matched in onActivityResult to read "result_file_path".
     */
    var fileRequestCode = 3
    private var adapter: PkiAddSignerAdapter? = null
    private var file: File? = null
    /**
     * Signer keys; the adapter is built on this same list, so every add or remove here is followed
     * by notifyDataSetChanged.
     */
    private var publicList = arrayListOf<String>()
    /**
     * Set only by the upload's onSuccess; submitContractToServer dereferences it with !!, so it
     * must run after that callback.
     */
    private var file_name_for_server: String? = null
    private val memory = SharedPreferencesHandler(null)
    /**
     * Created in setup; runnable is assigned when the add-signer dialog opens, and both drive the
     * one-second lookup delay.
     */
    private lateinit var handler: Handler
    private lateinit var runnable: Runnable

    companion object {
        /**
         * Set true after a federation lookup fills the field and reset to false on every text
         * change in the dialog.
         */
        private var isFromCalrerexId = false
        fun createIntent(context: Context) =
            Intent(context,PkiCreateContractActivity::class.java)

        fun setFromCalrerexId(isFrom:Boolean){
            PkiCreateContractActivity.isFromCalrerexId = isFrom
        }
    }

    /**
     * "fa-IR" when the stored preference is Farsi, otherwise "en-US".
     */
    val lang: String
        get() = if (memory.isFa) {
            "fa-IR"
        } else {
            "en-US"
        }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_pki_create_contract)
        setup()
    }


    fun setup() {
        // The light status bar flag exists only from API 23.
        if (Build.VERSION.SDK_INT >= 23) {
            window.decorView.systemUiVisibility =
                View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        }
        setSupportActionBar(findViewById(ViewIds.toolbar))

        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(false)
        supportActionBar?.setDisplayShowTitleEnabled(false)

        // The no-argument Handler binds to the current thread's looper, here the main thread, so
        // the delayed lookup runs on the UI thread.
        handler = Handler()
        // Clearing first keeps a repeated setup call from adding the account key twice.
        publicList.clear()
        val accountStore = WalletApplication.accountStore()

        // The first signer is the current account's public key.
        val accountKey = AppUtils.getAccountPublicKey()
        publicList.add(accountKey)
        adapter = PkiAddSignerAdapter(this, publicList, this)
        val layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(ViewIds.rv_signers).layoutManager = layoutManager
        findViewById<RecyclerView>(ViewIds.rv_signers).adapter = adapter

        // With the account key just added the list holds one entry, so this hides the empty label;
        // the same check repeats after each add and delete.
        if (publicList.isEmpty()) {
            findViewById<TextView>(ViewIds.tv_empty_signers).visibility = View.VISIBLE
        } else {
            findViewById<TextView>(ViewIds.tv_empty_signers).visibility = View.GONE
        }
        listeners()

    }

    private fun listeners() {

        findViewById<Button>(ViewIds.btn_add_signer).setOnClickListener{
            showDialogAddSigner()
        }

        // API 30+ picks through a document tree; older versions need WRITE_EXTERNAL_STORAGE before
        // FilePicker browses the external storage root.
        findViewById<ImageView>(ViewIds.img_select_file).setOnClickListener {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    getAccessToOneFolder()
                } else {
                checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, rcPermission)
            }

        }

        // Checks run in order title, file name, signers, and each failure shows the same
        // fill_all_fields error and stops; the file-name check reads the text field, not whether
        // file or dFile is set.
        findViewById<Button>(ViewIds.btn_submit).setOnClickListener {
            val name = findViewById<MyEditText>(ViewIds.tv_contract_title).text()
            if (name.isEmpty()) {
                ToastUtils.showError(this, resources.getString(R.string.fill_all_fields))
                return@setOnClickListener
            }

            val fileName = findViewById<MyEditText>(ViewIds.etv_file_name).text()
            if (fileName.isEmpty()) {
                ToastUtils.showError(this, resources.getString(R.string.fill_all_fields))
                return@setOnClickListener
            }

            if (publicList.isEmpty()) {
                ToastUtils.showError(this, resources.getString(R.string.fill_all_fields))
                return@setOnClickListener
            }

            // The progress bar stays visible until an upload or contract callback hides it.
            findViewById<ProgressBar>(ViewIds.progress_submit).visibility = View.VISIBLE
            submitFileToIpfs()
        }

        findViewById<ImageView>(ViewIds.img_help).setOnClickListener {

            // The help page URL carries the app version.
            startActivity(
                WebViewActivity.createIntent(
                    this,
                    getString(R.string.create_contract_pki),
                    "https://docs.example/help/android_v" + WalletApplication.appVersion + "_pki_create/"
                )

            )
        }

    }

    /**
     * Document chosen on the API 30+ path; file holds the legacy pick, and submitFileToIpfs
     * chooses between them by SDK level.
     */
    private var dFile: DocumentFile? = null

    /**
     * Starts FilePicker rooted at external storage, showing files and folders; any exception while
     * starting it shows the server_error toast.
     */
    private fun browser() {
        try {
            FilePicker() // Initialize FilePicker
                .withContext(this)
                .setRequestCode(fileRequestCode)// set request code
                .showFiles(true)
                .showFolders(true)
                .setRootPath(Environment.getExternalStorageDirectory().absolutePath)
                .start() // to started the FilePicker

        } catch (e: java.lang.Exception) {
            ToastUtils.showError(this, getString(R.string.server_error))

        }

    }

    private fun showDialogAddSigner(){
        val builder = android.app.AlertDialog.Builder(this)

        val inflater = this.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater

        // Resolves "name*domain" addresses after typing pauses
        class SignerTextWatcher(val rootView:View): TextWatcher{
            /**
             * Hides the loader, clears the lookup flag and, when the text contains "*" and is not
             * 56 characters long, cancels any pending lookup and schedules a new one. Typing
             * "bob*example.org" key by key restarts the one-second timer each time, so a single
             * lookup runs after the last key.
             */
            override fun afterTextChanged(s: Editable?) {
                rootView.findViewById<ProgressBar>(ViewIds.loader).visibility = View.GONE
                setFromCalrerexId(false)

                if(rootView.findViewById<EditText>(ViewIds.edt_public).text.toString().indexOf("*")!=-1 && rootView.findViewById<EditText>(ViewIds.edt_public).text.toString().length != 56){
                        handler.removeCallbacks(runnable)
                        startHandler()
                    }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

        }

        val alertLayout = inflater.inflate(R.layout.dialog_add_pki_signer, null)
        builder.setView(alertLayout)
        builder.create()
        // show() builds and displays the dialog; setCancelable(true) lets back press or an outside
        // tap close it.
        val dialog = builder.show()
        dialog.setCancelable(true)

        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        // Input is restricted by AppUtils.sentToIdFilter before the watcher is attached.
        alertLayout.findViewById<EditText>(ViewIds.edt_public).filters = arrayOf(AppUtils.sentToIdFilter)
        alertLayout.findViewById<EditText>(ViewIds.edt_public).addTextChangedListener(SignerTextWatcher(alertLayout))

        // Splits the typed address on "*" and passes the part after the first "*" as the domain
        // and the full text as the address; "bob*example.org" gives params "example.org" and
        // "bob*example.org". Exceptions are swallowed, so a failed start leaves the dialog
        // unchanged.
        runnable = Runnable {
            try {
                var calrerexId =
                    alertLayout.findViewById<EditText>(ViewIds.edt_public).text.toString()

                val split = calrerexId.split("*")
                AddressResolveTask(
                    alertLayout.findViewById(ViewIds.loader),
                    alertLayout.findViewById(ViewIds.edt_public)
                ).execute(split[1], calrerexId)
                alertLayout.findViewById<ProgressBar>(ViewIds.loader).visibility = View.VISIBLE
            }catch (ex:Exception){}
        }

        // An empty field shows pki_signer_add and an address failing AppUtils.isValidAddress shows
        // its own error; otherwise the trimmed key is appended without a duplicate check, the list
        // refreshes and the dialog closes. The keyboard is hidden in every case.
        alertLayout.findViewById<Button>(ViewIds.btn_add).setOnClickListener {
            if(alertLayout.findViewById<EditText>(ViewIds.edt_public).text.isNullOrEmpty()){
                ToastUtils.showError(this,getString(R.string.pki_signer_add))
            }else{
                if(!AppUtils.isValidAddress(alertLayout.findViewById<EditText>(ViewIds.edt_public).text.toString())){
                    ToastUtils.showError(this,getString(R.string.your_public_key_is_not_valid_address))
                }else{
                    publicList.add(alertLayout.findViewById<EditText>(ViewIds.edt_public).text.toString().trim())
                    adapter?.notifyDataSetChanged()

                    if (publicList.isEmpty()) {
                        findViewById<TextView>(ViewIds.tv_empty_signers).visibility = View.VISIBLE
                    } else {
                        findViewById<TextView>(ViewIds.tv_empty_signers).visibility = View.GONE
                    }
                    dialog.dismiss()
                }
            }
            AppUtils.hideKeyboard(this)

        }

        alertLayout.findViewById<Button>(ViewIds.btn_cancel).setOnClickListener {
            dialog.dismiss()
        }
    }

    /**
     * The lookup runs in doInBackground off the UI thread; onPostExecute runs back on the UI
     * thread and writes to the dialog views it was given.
     */
    class AddressResolveTask(private var loader: ProgressBar, private var addressEditText: EditText) :
        AsyncTask<String, String, String>() {
        override fun onPostExecute(result: String?) {
            super.onPostExecute(result)
            loader.visibility = View.GONE
            if (result != null) {

                // The empty string returned on failure, or any result of five characters or fewer,
                // leaves the typed text alone. setText fires the watcher, which sets the flag
                // false, so the flag is set true only after that.
                if (result.length > 5) {
                    addressEditText.setText(result)
                    setFromCalrerexId(true)
                }

            }
        }

        /**
         * params[0] is the domain used to build the federation server and params[1] the full
         * address resolved to an account id; any exception yields "".
         */
        override fun doInBackground(vararg params: String?): String {
            return try {
                val server: FederationServer =
                    FederationServer.createForDomain(
                        params[0], "android_v" + WalletApplication.appVersion
                    )
                server.resolveAddress(
                    params[1],
                    "android_v" + WalletApplication.appVersion
                ).accountId
            } catch (e: Exception) {
                return ""
            }

        }

    }

    /**
     * Posts the lookup one second later on the main-thread handler.
     */
    fun startHandler() {
        handler.postDelayed(runnable, 1000)
    }

    /**
     * Asks the user to grant a folder through the system picker; the result returns with
     * REQUEST_CODE_ACCESS_FOLDER.
     */
    @RequiresApi(Build.VERSION_CODES.R)
    fun getAccessToOneFolder() {
        val intent = Intent(Intent.ACTION_OPEN_DOCUMENT_TREE)
        startActivityForResult(intent, REQUEST_CODE_ACCESS_FOLDER)
    }

    /**
     * 0 here and 3 for fileRequestCode keep the two picker results apart in onActivityResult.
     */
    var REQUEST_CODE_ACCESS_FOLDER = 0

    /**
     * remove by value deletes the first entry equal to the key at position, so with duplicate keys
     * the earliest copy is removed.
     */
    override fun onDeleteClicked(position: Int) {
        publicList.remove(publicList[position])
        adapter?.notifyDataSetChanged()

        if (publicList.isEmpty()) {
            findViewById<TextView>(ViewIds.tv_empty_signers).visibility = View.VISIBLE
        } else {
            findViewById<TextView>(ViewIds.tv_empty_signers).visibility = View.GONE
        }
    }

    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }

    /**
     * Returns true when the permission is currently denied, which is what makes checkPermission
     * request it.
     */
    private fun checkHasePermission(permissString: String): Boolean {
        return (ContextCompat.checkSelfPermission(
            this,
            permissString
        )
            ==
                PackageManager.PERMISSION_DENIED)
    }

    /**
     * Requests the permission when it is denied, otherwise opens the browser at once.
     */
    private fun checkPermission(permissString: String, requestCode: Int) {
        if (checkHasePermission(permissString)) {
            requestPermission(permissString, requestCode)
        } else {
            browser()
        }
    }

    private fun requestPermission(permissString: String, requestCode: Int) {
        ActivityCompat.requestPermissions(this, arrayOf(permissString), requestCode)
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Only a grant for rcPermission opens the browser; a denial does nothing further.
        if (requestCode == rcPermission && grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            browser()
        }
    }

    /**
     * The signers sent are the current publicList, including the owner key unless it was deleted,
     * and file_name is the hash from the upload.
     */
    private fun submitContractToServer() {
        val model = SubmitNewContractModel(
            title = findViewById<MyEditText>(ViewIds.tv_contract_title).text.toString().trim(),
            description = findViewById<MyEditText>(ViewIds.tv_contract_description).text().toString().trim(),
            owner_public = AppUtils.getAccountPublicKey(),
            signers = publicList,
            file_name = file_name_for_server!!
        )

        WalletApiClient.getInstance(this).createNewContract(model, object : ContractCallback {
            override fun onResult(success: Boolean, response: NewContractResponse?, message: String?) {
                // Success hides the progress bar, shows a toast, logs the event and closes the
                // screen; failure hides the progress bar and shows the returned message.
                if (success) {

                    findViewById<ProgressBar>(ViewIds.progress_submit).visibility = View.GONE
                    ToastUtils.showSuccess(this@PkiCreateContractActivity,resources.getString(R.string.done_successfully))
                    AnalyticsLogger.logPkiCreateContract()

                    finish()
                } else {
                    findViewById<ProgressBar>(ViewIds.progress_submit).visibility = View.GONE
                    ToastUtils.showError(this@PkiCreateContractActivity,message)
                }
            }
        })
    }

    /**
     * Upload failure or error hides the progress bar and shows server_error; success keeps it
     * visible and chains into submitContractToServer with the returned hash. Progress updates are
     * ignored.
     */
    private fun submitFileToIpfs() {
        val fileUploader = object : FileUploader.UploadCallback {
            override fun onFailed() {
                findViewById<ProgressBar>(ViewIds.progress_submit).visibility = View.GONE
                ToastUtils.showError(this@PkiCreateContractActivity,getString(R.string.server_error))
            }

            override fun onProgress(progress: Int, total: Int, secondaryMessage: String?) {
            }

            override fun onSuccess(hash: String?) {

                file_name_for_server = hash
                DebugLog.logWithTag("MyPki", "file name : $hash")
                submitContractToServer()

            }

            override fun onError(errorMessage: String?) {
                findViewById<ProgressBar>(ViewIds.progress_submit).visibility = View.GONE
                ToastUtils.showError(this@PkiCreateContractActivity,getString(R.string.server_error))
            }
        }

        // The source follows the picker path used on this SDK level, dFile for API 30+ and file
        // below it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R)
            FileUploader(dFile, this).setCallback(fileUploader)
        else FileUploader(file, this).setCallback(fileUploader)
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        super.onActivityResult(requestCode, resultCode, intent)
        // Branches are tested in order and only the first match runs.
        when {

            //old methode
            resultCode == Activity.RESULT_OK && requestCode == fileRequestCode -> {
                // The last path segment becomes the shown name; "/storage/emulated/0/Docs/a.pdf"
                // shows "a.pdf" and file points at the full path.
                val path = intent?.getStringExtra("result_file_path")
                val split = path?.split("/")
                findViewById<MyEditText>(ViewIds.etv_file_name).setText(split?.last())
                file = File(path)
            }
            //android 11
            requestCode == REQUEST_CODE_ACCESS_FOLDER && resultCode == Activity.RESULT_OK -> {
                // Only the top-level entries of the granted folder are offered in
                // FilePickerDialog; picking one closes the dialog, shows its name and stores it in
                // dFile.
                val uri: Uri? = intent!!.data
                if (uri != null) {
                    val pickedDir = DocumentFile.fromTreeUri(this, uri)
                    FilePickerDialog.getInstance()?.show(this, pickedDir?.listFiles(),
                        object : FileSelectionCallback {
                            override fun onFileSelected(file: DocumentFile, position: Int) {
                                FilePickerDialog.getInstance()?.dismiss()

                                findViewById<MyEditText>(ViewIds.etv_file_name).setText(
                                    file.name
                                )
                                dFile = file

                            }

                        })
                }
            }

        }
    }



    /**
     * Picks the Farsi text when the stored preference is Farsi, otherwise the English text.
     */
    private fun getMessage(message: Message): String {
        return if (memory.isFa) {
            message.fa
        } else {
            message.en
        }
    }
}
