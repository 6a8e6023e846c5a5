/*
 * An activity where the user builds a list of titled text or file entries and submits them
 * together. addTextForm and addFileForm open a title dialog that appends an ItemForm to list,
 * which CustomFormAdapter displays and reports back through the listener callbacks. Typed text
 * goes into content, and a picked file goes into imagePath or dFile of the entry at
 * positionFileSelected. Sending checks the required entries, lets ImageUploader upload files when
 * any need it, then posts id plus every entry with non-file values AES-encrypted. id and aesKey
 * live in the companion object, so createIntent must run before the activity starts.
 */
package io.calrerex.messenger.activities.kyc

import androidx.documentfile.provider.DocumentFile
import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import listeners.BrowserListener
import listeners.DatePickerListener
import callbacks.FileSelectionCallback
import listeners.FormActionListener
import listeners.AddItemListener
import listeners.FormChangeListener
import listeners.FormSpinnerListener
import listeners.NavigationListener
import eb.AesCipher
import filepicker.FilePicker
import io.calrerex.messenger.R
import io.calrerex.messenger.activities.BaseActivity
import io.calrerex.messenger.activities.WebViewActivity
import io.calrerex.messenger.adapters.CustomFormAdapter
import io.calrerex.messenger.helpers.DebugLog
import io.calrerex.messenger.helpers.FilePickerDialog
import io.calrerex.messenger.helpers.ImageUploader
import io.calrerex.messenger.models.ItemForm
import io.calrerex.messenger.views.MyEditText
import io.calrerex.messenger.views.ToastUtils
import json.JsonArray
import json.JsonRequestBody
import kotlinx.android.synthetic.main.activity_custom_segment.*
import kotlinx.android.synthetic.main.dialog_add_custom_form.view.*
import app.network.WalletApiClient

class CustomSegmentActivity : BaseActivity(), BrowserListener, FormSpinnerListener,
    FormChangeListener, DatePickerListener, NavigationListener, AddItemListener, FormActionListener {


    /**
     * Request codes: rcPermission is matched in onRequestPermissionsResult, filePickRequest in
     * onActivityResult.
     */
    val rcPermission = 100
    val filePickRequest = 101
    /**
     * Request code for the document-tree picker, distinct from 100 and 101 so the branches in
     * onActivityResult don't overlap.
     */
    var REQUEST_CODE_ACCESS_FOLDER = 0
    /**
     * The same instance is handed to the adapter in setup, so every change to it is followed by a
     * notify call.
     */
    var list = arrayListOf<ItemForm>()
    var context: Context = this
    var adapter: CustomFormAdapter? = null
    /**
     * JSON keys used for each entry object in getBodyFromList.
     */
    private val type = "type"
    private val value = "value"
    private val title = "title"
    var name = ""


    /**
     * open storage
     */


    private fun browser() {
        // The picker starts at the external storage root, shows files and folders, and returns its
        // path as the "result_file_path" extra under filePickRequest; any exception while starting
        // it shows the server_error toast.
        try {
            FilePicker()
                .withActivity(this)
                .requestCode(filePickRequest)
                .setShowFiles(true)
                .setAllowFolders(true)
                .setRoot(Environment.getExternalStorageDirectory().absolutePath)
                .start()
        } catch (e: Exception) {
            ToastUtils.show(this, getString(R.string.server_error))
        }
    }

    /**
     * Returns true when the permission is currently denied, which checkPermission treats as the
     * cue to request it.
     */
    private fun checkHasePermission(permission: String): Boolean {
        val state = ContextCompat.checkSelfPermission(this, permission)
        return state == PackageManager.PERMISSION_DENIED
    }

    /**
     * Builds {"id": id, "data": [...]} with one {title, value, type} object per entry in list
     * order. Type "3" or "6" entries send imageUplodedID or an empty string; the others send
     * content encrypted with aesKey, so an entry titled "Code" holding "abc" becomes {title:
     * "Code", value: cipher of "abc", type: "1"}.
     */
    private fun getBodyFromList(): JsonRequestBody {
        val params = JsonRequestBody()
        val array = JsonArray()
        list.forEachIndexed { _ , form ->
            val body = JsonRequestBody()
            body.put(title, form?.title ?: "")
            val v =  if(form?.type.equals("3") || form?.type.equals("6")){
                form?.imageUplodedID ?: ""
            }else {
                AesCipher(aesKey).encrypt(form?.content ?: "")
            }
            body.put(value ,v )
            body.put(type, form?.type)
            array.add(body)
        }
        params.put("id", id)
        params.put("data", array)
        return params
    }

    /**
     * Returns false at the first required entry lacking data, and true for an empty list. On
     * Android R and later a type "6" entry needs dFile or content; type "3" entries, and type "6"
     * below R, need imagePath or content; every other type needs non-empty content.
     */
    private fun isCompleted(): Boolean {
        list.forEachIndexed { index, form ->
            if(form?.type.equals("3") || form?.type.equals("6")){
                // The !! throws if is_optional is null.
                if (!form?.is_optional!!) {
                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && form?.type == "6"){
                        if(form?.dFile == null && form?.content.isNullOrEmpty()){
                            DebugLog.log("1")
                            return false
                        }
                    }else {
                        if( form!!.imagePath.isNullOrEmpty() && form.content.isNullOrEmpty()){
                            DebugLog.log("2")
                            return false
                        }
                    }
                }
            }else{
                if (!form?.is_optional!!) {
                    if( form!!.content.isNullOrEmpty() ){
                        DebugLog.log("3 "+ index)
                        return false
                    }
                }
            }
        }
        DebugLog.log("ok")
        return true
    }

    /**
     * listeners
     */

    private fun listeners() {
        btn_send.setOnClickListener {
            manageDataFromList()
        }
    }

    /**
     * Uploads run only when ImageUploader reports uploadable items; each onUploaded hides the
     * progress bar and toasts verifyType.
     */
    private fun manageDataFromList() {
        if (isCompleted()) {
            pb_send.visibility = View.VISIBLE
            if(ImageUploader.hasUploadableItems(list)){
                ImageUploader.uploadAll(list, this, object : ImageUploader.UploadListener {
                    override fun onUploaded(verifyType: String) {
                        context?.let {
                            runOnUiThread {
                                pb_send.visibility = View.GONE
                                Log.i("MyError", "0 "+ verifyType)
                                ToastUtils.show(it, verifyType)
                            }

                        }
                    }

                    // When uploads are needed, sendData is reached only from this callback, so the
                    // body is built after ImageUploader reports completion.
                    override fun onAllUploaded() {
                        sendData()
                    }
                }, aesKey)
            }else sendData()
        } else {
            ToastUtils.show(this, getString(R.string.enter_all_data))
        }
    }

    /**
     * permission
     */

    fun checkPermission(permission: String, rc: Int) {
        // When denied, the request result returns through onRequestPermissionsResult, which opens
        // the browser only if the permission was granted.
        val state = checkHasePermission(permission)
        if (state) {
            requestPermission(permission, rc)
        } else browser()
    }

    private fun requestPermission(permission: String, rc: Int) {
        ActivityCompat.requestPermissions(this, arrayOf(permission), rc)
    }


    /**
     * send data to server
     */

    private fun sendData() {
        // Callback cases: netWork false toasts message; netWork true with loading true closes the
        // screen; netWork true with loading false toasts message. The progress bar is hidden in
        // every case, with UI work run on the UI thread.
        val body = getBodyFromList()
        Log.i("MyError", "body :$body")
        WalletApiClient.getInstance(context).addCustomSegment(body) { netWork, loading, message ->
            if (netWork) {
                context?.let {
                    runOnUiThread {
                        pb_send.visibility = View.GONE
                        if (loading) {
                            onBackPressed()
                        } else {
                            ToastUtils.show(it, message)
                        }
                    }

                }
            } else {
                context?.let {
                    runOnUiThread {
                        pb_send.visibility = View.GONE
                        ToastUtils.show(it, message)
                    }
                }
            }
        }
    }

    /**
     * setup
     */


    private fun setup() {
        // Light status bar icons are set only on Android M and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val decorView: View = window.decorView
            decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        }
        // Reads the subject under the same key createIntent used.
        name = intent?.getStringExtra(getSegmentSubjectKey()) ?: ""
        tv_sub_title_document.text = name
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(false)
        supportActionBar?.setDisplayShowTitleEnabled(false)
        rcy_custom_form.layoutManager = LinearLayoutManager(this)
        // The activity fills every listener role the adapter takes.
        adapter = CustomFormAdapter(this, list, this, this, this, this,this, this, this)
        rcy_custom_form.adapter = adapter
        listeners()
    }


    /**
     * An empty title leaves the dialog open and adds nothing. isEditText true appends a type "1"
     * entry tagged "text"; false appends a type "6" entry; both are required (is_optional false)
     * and go to the end of list.
     */
    private fun showDialogEnterSubject(isEditText: Boolean) {
        val builder = AlertDialog.Builder(context)
        val inflate = getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val v = inflate.inflate(R.layout.dialog_add_custom_form, null)
        builder.setView(v)
        builder.create()
        val dialog = builder.show()
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        v.tv_guide_dialog_add_custom_form.text =
            resources.getString(R.string.enter_title_custom_segment)
        v.btn_cancel.setOnClickListener {
            dialog.dismiss()
        }
        v.btn_ok.setOnClickListener {
            val title = v.edt_dialog_add_custom_form.text().takeIf { !it.isNullOrEmpty() } ?: return@setOnClickListener
            if (isEditText) {
                val form =
                    ItemForm("", "", "1", title, "", false, "", true , "text" , null ,null,null,null,null,null,null)
                list.add(form)
                adapter?.notifyDataSetChanged()
                dialog.dismiss()
            } else {
                val form = ItemForm("", "", "6", title,  "", false, "",  true ,null , null ,null,null,null,null,null,null)
                list.add(form)
                adapter?.notifyDataSetChanged()
                dialog.dismiss()
            }


        }
    }


    /**
     * interfaces
     */

    override fun addTextForm() {
        showDialogEnterSubject(true)
    }

    override fun addFileForm() {
        showDialogEnterSubject(false)
    }


    override fun changed(title: String, position: Int) {}

    override fun clickSpinner(position: Int, index: Int) {}

    /**
     * Stores the edited text as the entry's content; tag is not used.
     */
    override fun changedText(position: Int, text: String, tag: String) {
        val form = list[position]
        form?.content = text
    }

    override fun clickDatePicker(position: Int) {}

    /**
     * The position is saved first so the picker result can find its entry. Android R and later use
     * the document-tree picker; earlier versions go through the WRITE_EXTERNAL_STORAGE permission.
     */
    override fun click(position: Int) {
        positionFileSelected = position
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            getAccessToOneFolder()
        } else {
            checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, rcPermission)
        }
    }

    /**
     * The viewer URL is the gateway path followed by the entry's content.
     */
    override fun clickViewFile(position: Int) {
        val form = list[position]
        val title = getString(R.string.view_file)
        val url = "https://gateway.example/microservice/ipfs/${form?.content}"
        startActivity(WebViewActivity.createIntent(this, title, url))
    }

    fun getAccessToOneFolder() {
        // Lets the user grant access to one folder; the result arrives under
        // REQUEST_CODE_ACCESS_FOLDER.
        val i = Intent(Intent.ACTION_OPEN_DOCUMENT_TREE)
        startActivityForResult(i, REQUEST_CODE_ACCESS_FOLDER)
    }

    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Legacy picker result: the returned path becomes the selected entry's imagePath.
        if (resultCode == Activity.RESULT_OK && requestCode == filePickRequest) {
            val filePath = data?.getStringExtra("result_file_path")
            val form = list[positionFileSelected]
            form?.imagePath = filePath
            adapter?.notifyItemChanged(positionFileSelected)
        } else if (requestCode == REQUEST_CODE_ACCESS_FOLDER && resultCode == Activity.RESULT_OK) {
            // The chosen folder's files are listed in FilePickerDialog, and the picked
            // DocumentFile becomes the entry's dFile. Results other than RESULT_OK are ignored.
            val uri = data!!.data
            if (uri != null) {
                val pickedDir = DocumentFile.fromTreeUri(this, uri)
                val dialog = FilePickerDialog.getInstance()
                dialog?.show(this, pickedDir?.listFiles(), object : FileSelectionCallback {
                    override fun onFileSelected(file: DocumentFile, position: Int) {
                        DebugLog.log("name :${file.name}")
                        val dialog = FilePickerDialog.getInstance()
                        dialog?.dismiss()
                        val form = list[positionFileSelected]
                        form?.dFile = file
                        adapter?.notifyItemChanged(positionFileSelected)
                    }

                })
            }

        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout must be inflated before setup touches the synthetic view references.
        setContentView(R.layout.activity_custom_segment)
        setup()
    }


    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Only rcPermission is handled; a denial does nothing.
        when (requestCode) {
            rcPermission -> {
                if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    browser()
                }
            }
        }
    }

    /**
     * Companion state is shared by every instance of the activity and persists between launches
     * until overwritten.
     */
    companion object {
        private var segment_Subject = "segmentSubject"
        private var id: Int? = null
        private var aesKey: String? = null
        private var positionFileSelected = 0


        fun getSegmentSubjectKey(): String {
            return segment_Subject
        }

        /**
         * Only the subject travels in the intent; id and aesKey are stored statically, so a later
         * createIntent call replaces them for any running instance.
         */
        fun createIntent(
            context: Context,
            segmentSubject: String,
            id: Int,
            aesKey: String
        ): Intent {
            setId(id)
            setAesKey(aesKey)
            val intent = Intent(context, CustomSegmentActivity::class.java)
            intent.putExtra(getSegmentSubjectKey(), segmentSubject)
            return intent
        }


        fun setId(id: Int?) {
            this.id = id
        }

        fun setAesKey(key: String?) {
            this.aesKey = key
        }

        /**
         * Exposes the entry index that the last file pick targets.
         */
        fun getPositionFileSelected() = positionFileSelected
    }
}
