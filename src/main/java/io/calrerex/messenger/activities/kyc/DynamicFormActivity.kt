/*
 * Shows one KYC segment's form, fetched from the server, as rows in a RecyclerView and sends the
 * filled values back. setup builds a FormAdapter over the shared `list` of ItemForm and calls
 * getForms, which fills `list` and then loads option lists through getSpinnerData; a selected
 * parent option can chain into checkDependence, which loads the spinners that depend on it. The
 * adapter reports edits through the listener interfaces this activity implements, and each one
 * writes into the same `list` entries. Image and file rows go through a chooser dialog, permission
 * checks and onActivityResult, which store paths on the row at positionFileSelected. The next
 * button checks the rows with isCompleted, uploads pending files through ImageUploader, then
 * sendData posts the body. Start the activity through createIntent, because it sets the companion
 * fields that getForms and sendData read.
 */
package io.calrerex.messenger.activities.kyc

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.database.Cursor
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.ImageDecoder
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.provider.MediaStore
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.documentfile.provider.DocumentFile
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import filepicker.FilePicker
import io.calrerex.messenger.R
import io.calrerex.messenger.activities.BaseActivity
import io.calrerex.messenger.activities.WebViewActivity
import io.calrerex.messenger.adapters.FormAdapter
import io.calrerex.messenger.helpers.AppUtils
import io.calrerex.messenger.helpers.DebugLog
import io.calrerex.messenger.helpers.FilePickerDialog
import io.calrerex.messenger.helpers.ImageUploader
import io.calrerex.messenger.helpers.PersianDateDialog
import io.calrerex.messenger.models.ItemForm
import io.calrerex.messenger.models.form_request.FormItemsData
import io.calrerex.messenger.models.spinner_request.SpinnerData
import io.calrerex.messenger.views.ToastUtils
import json.JsonArray
import org.json.JSONException
import json.JsonRequestBody
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import listeners.BrowserListener
import callbacks.DatePickedCallback
import listeners.DatePickerListener
import callbacks.FileSelectionCallback
import listeners.FormActionListener
import api.FormCallback
import listeners.FormChangeListener
import listeners.FormSpinnerListener
import listeners.NavigationListener
import listeners.SpinnerCallback
import app.network.WalletApiClient
import resizer.Resizer
import segments.SegmentItem
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream

class DynamicFormActivity : BaseActivity(), BrowserListener, FormSpinnerListener,
    FormChangeListener, DatePickerListener, NavigationListener, FormActionListener {
    /**
     * Request code for the document-tree picker started by getAccessToOneFolder. onActivityResult
     * tests it only after the image-pick and file-pick codes.
     */
    var REQUEST_CODE_ACCESS_FOLDER: Int = 0
    var adapter: FormAdapter? = null
    /**
     * Request code for the storage permission. onRequestPermissionsResult answers it by opening
     * the gallery or the file browser.
     */
    val rcPermission = 100
    /**
     * Request codes for results. Each one selects a separate branch in onActivityResult: gallery
     * image, FilePicker file, and camera capture.
     */
    val imagePickRequest = 101
    val filePickRequest = 102
    val CAMERA_REQUEST: Int = 103
    /**
     * Request code for the camera permission. A grant launches image capture with CAMERA_REQUEST.
     */
    val CAMERA_PERMISSION = 104
    /**
     * Refers to this activity. The API client, toasts and callbacks use it as their Context.
     */
    var context: Context = this
    /**
     * The adapter holds this same instance, so the form rows must be replaced in place
     * (clear/addAll) and never by assigning a new list; otherwise the adapter would keep showing
     * the old rows.
     */
    var list = ArrayList<ItemForm>()
    /**
     * Key names used for each field's JSON entry. The id goes under "id" and the answer under
     * "value".
     */
    private var id = "id"
    private var value = "value"

    /**
     * Opens FilePicker rooted at external storage, with files and folders both visible. The chosen
     * path comes back to onActivityResult under filePickRequest as the "result_file_path" extra.
     * Any exception while starting the picker shows the server-error toast.
     */
    private fun browser() {
        try {
            FilePicker() // Initialize with builder
                .withActivity(this)
                .requestCode(filePickRequest)
                .setShowFiles(true)
                .setAllowFolders(true)
                .setRoot(Environment.getExternalStorageDirectory().absolutePath)
                .start()
        } catch (e1: Exception) {
            ToastUtils.show(this, getString(R.string.server_error))
        }

    }


    /**
     * Returns true when the permission is currently denied, not when it is held. checkPermission
     * therefore requests the permission when this is true and proceeds straight to the action when
     * it is false.
     */
    private fun checkHasePermission(permission: String): Boolean {
        return ContextCompat.checkSelfPermission(
            this,
            permission
        ) == PackageManager.PERMISSION_DENIED
    }


    /**
     * Builds a flat array of {id, value} objects. For type "3" rows the value is the uploaded
     * image ID; every other row uses content. A null id or value is written as "".
     */
    @Throws(JSONException::class)
    private fun createArrayData(): JsonArray {
        val arrray = JsonArray()
        for (item in list) {
            val obj = JsonRequestBody()
            val value = item?.type.equals("3")
            var content: String? = item?.content
            if (value) content = item?.imageUplodedID
            obj.put(id, item?.id ?: "")
            obj.put(this.value, content ?: "")
            arrray.add(obj)
        }
        return arrray
    }

    /**
     * Builds the request body sent by sendData: {"data": [{id, value}, ...]}, one entry per row in
     * list order. Type "3" rows send imageUplodedID. Type "6" and every other type send content;
     * the "6" branch differs only in logging. For example, a row with id "12", type "3" and
     * imageUplodedID "abc" becomes {"id":"12","value":"abc"}. A null value becomes "", but the id
     * is put as it is.
     */
    private fun getBodyFromList(): JsonRequestBody {
        val json = JsonRequestBody()
        val array = JsonArray()
        for (item in list) {
            val value = JsonRequestBody()
            value.put(id, item?.id)
            val isSlected = item?.type.equals("3")
            if (isSlected) {
                value.put(this.value, item?.imageUplodedID ?: "")
            } else {
                val isSlectedFile = item?.type.equals("6")
                if (isSlectedFile) {
                    DebugLog.log("dFile : " + item?.content)
                    value.put(this.value, item?.content ?: "")
                } else
                    value.put(this.value, item?.content ?: "")
            }
            array.add(value)
        }
        json.put("data", array)
        return json
    }

    /**
     * Shows the progress bar, then requests the segment's fields. getValidFormItems is used when
     * the companion flag isLatestValidData is set, otherwise getFormItems. Both callbacks do the
     * same work: on success they replace list's contents on the UI thread and refresh the adapter,
     * then start loading spinner and radio options. On failure they hide the progress bar and
     * toast the server message. A success with null data throws at the !! on fields.
     */
    private fun getForms(segment_id: String) {
        findViewById<ProgressBar>(R.id.progressBar).visibility = View.VISIBLE
        if (!isLatestValidData) {
            WalletApiClient.getInstance(this)
                .getFormItems(
                    segment_id,
                    object  : FormCallback {
                        override fun onResult(
                            success: Boolean,
                            data: FormItemsData?,
                            message: String,
                        ) {
                            if (success) {
                                runOnUiThread {
                                    findViewById<ProgressBar>(R.id.progressBar).visibility =
                                        View.GONE
                                    // The rows are replaced before option loading starts, because
                                    // checkForSpinner and checkForRadioButton find rows by index
                                    // in the refreshed list.
                                    if (context != null && list != null) {
                                        list.clear()
                                        list.addAll(data?.fields!!)
                                        adapter?.notifyDataSetChanged()!!
                                        checkForSpinner()
                                        checkForRadioButton()
                                    }
                                }
                            } else {
                                runOnUiThread {
                                    context?.let {
                                        findViewById<ProgressBar>(R.id.progressBar).visibility =
                                            View.GONE
                                        ToastUtils.show(it, message)
                                    }
                                }
                            }
                        }
                    }
                )
        } else {
            WalletApiClient.getInstance(this)
                .getValidFormItems(
                    segment_id,
                    object  : FormCallback {
                        override fun onResult(
                            success: Boolean,
                            data: FormItemsData?,
                            message: String,
                        ) {
                            if (success) {
                                runOnUiThread {
                                    findViewById<ProgressBar>(R.id.progressBar).visibility =
                                        View.GONE
                                    if (context != null && list != null) {
                                        list.clear()
                                        list.addAll(data?.fields!!)
                                        adapter?.notifyDataSetChanged()!!
                                        checkForSpinner()
                                        checkForRadioButton()
                                    }
                                }
                            } else {
                                runOnUiThread {
                                    context?.let {
                                        findViewById<ProgressBar>(R.id.progressBar).visibility =
                                            View.GONE
                                        ToastUtils.show(it, message)
                                    }
                                }
                            }
                        }
                    }
                )
        }
    }

    /**
     * Fetches the options for the row at position and stores them as that row's spinnerList,
     * replacing any earlier options, then redraws that row. It then looks for the option whose
     * code equals the row's current content and calls checkDependence for it. This lets a value
     * that is already filled in load its dependent spinners without a click. On failure it hides
     * the progress bar and toasts the message.
     */
    private fun getSpinnerData(spinner_code: String, position: Int) {
        WalletApiClient.getInstance(this)
            .getSpinnerData(spinner_code, object : SpinnerCallback {
                override fun callback(
                    success: Boolean,
                    data: ArrayList<SpinnerData>?,
                    message: String?,
                ) {
                    if (success) {
                        findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
                        list[position]?.spinnerList = ArrayList()
                        list[position]?.spinnerList?.addAll(data!!)
                        adapter?.notifyItemChanged(position)

                        // For example, if the row's content is "10" and the options have codes "5"
                        // and "10", the match is at innerIndex 1, which triggers
                        // checkDependence(position, 1).
                        list[position]?.spinnerList?.forEachIndexed { innerIndex, spinnerData ->
                            if (spinnerData?.code.equals(list[position]?.content ?: ""))
                                checkDependence(position, innerIndex)
                        }

                    } else {
                        findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
                        ToastUtils.show(this@DynamicFormActivity, message)
                    }

                }
            })
    }


    /**
     * Returns false at the first required row that has no value; optional rows are skipped. Types
     * "3" and "6" are file rows. On API 30+, a type "6" row counts as filled when it has a picked
     * DocumentFile (dFile) or content. Any other file row needs at least one of imagePath, content
     * or imageUplodedID. All remaining types need non-empty content. A null is_optional throws at
     * the !!. An empty list returns true.
     */
    private fun isCompleted(): Boolean {
        var isCompleted = true

        for (item in list) {
            if (item?.type.equals("3") || item?.type.equals("6")) {
                if (!item?.is_optional!!) {

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && item.type.equals("6")) {
                        if (item.dFile == null && item.content.isNullOrEmpty()) {
                            isCompleted = false
                            break

                        }
                    } else {
                        if (item.imagePath.isNullOrEmpty() && item.content.isNullOrEmpty() && item.imageUplodedID.isNullOrEmpty()) {
                            isCompleted = false
                            break
                        }
                    }
                }
            } else if (!item?.is_optional!! && item.content.isNullOrEmpty()) {
                isCompleted = false
                break
            }
        }

        return isCompleted
    }

    /**
     * Returns true as soon as any row has null or empty content. A null or empty list returns
     * false. The next button uses this to show the warning dialog before anything is sent. For
     * example, contents ["a", ""] give true.
     */
    private fun isFirstTime(list: ArrayList<ItemForm>?): Boolean {

        var isFirst = false
        if (!list.isNullOrEmpty()) {
            for (maped in list) {

                if (maped?.content.isNullOrEmpty()) {
                    Log.i("kisciswc", "content : " + maped?.content)
                    isFirst = true

                    break
                }
            }
        }

        return isFirst
    }


    /**
     * With at least one empty row, the next button first shows the warning dialog; otherwise it
     * hides the keyboard and proceeds. An empty list also proceeds, and isCompleted then passes
     * because there are no rows to check.
     */
    private fun listeners() {
        findViewById<Button>(R.id.button_next).setOnClickListener {
            if (list.isNotEmpty()) {
                val isFirstTime = isFirstTime(list)

                if (isFirstTime) {
                    showConfirmationDialog()
                } else {
                    AppUtils.hideKeyboard(this)
                    manageDataFromList()
                }
            } else {
                AppUtils.hideKeyboard(this)
                manageDataFromList()
            }

        }

    }

    /**
     * If every required row is filled, it shows the progress bar. It then either uploads pending
     * files first, or, when ImageUploader.hasUploadableItems reports none, calls sendData
     * directly. onAllUploaded is the only path from an upload to sendData. onUploaded only hides
     * the progress bar and toasts the text it is given.
     */
    private fun manageDataFromList() {

        if (isCompleted()) {
            findViewById<ProgressBar>(R.id.progressBar).visibility = View.VISIBLE
            if (ImageUploader.hasUploadableItems(list)) {
                ImageUploader.uploadAll(list, this, object : ImageUploader.UploadListener {
                    override fun onUploaded(arg0: String) {
                        context?.let {
                            runOnUiThread {
                                findViewById<ProgressBar>(R.id.progressBar).visibility =
                                    View.GONE
                                ToastUtils.show(it, arg0)
                            }
                        }
                    }

                    override fun onAllUploaded() {
                        sendData()

                    }

                }, null)
            } else {
                sendData()
            }

        } else
            ToastUtils.show(this, getString(R.string.enter_all_data))


    }

    private fun requestPermission(permission: String, requestCode: Int) {
        ActivityCompat.requestPermissions(this, arrayOf(permission), requestCode)
    }

    /**
     * Below API 28 the bitmap comes from MediaStore.getBitmap, and from 28 from ImageDecoder. The
     * rotated copy is written as JPEG at quality 100 to imagePath/filename.jpg. The returned File
     * points at the written copy, and on any exception nothing is written and a File pointing at
     * realPath is returned.
     */
    private fun rotateImage(
        data: Intent,
        imagePath: String,
        filename: String,
        realPath: String,
    ): File {

        var file = File(realPath)
        try {

            var bitmap: Bitmap?
            if (Build.VERSION.SDK_INT < 28) {
                bitmap = MediaStore.Images.Media.getBitmap(
                    contentResolver,
                    data.data
                )
            } else {
                val source: ImageDecoder.Source =
                    ImageDecoder.createSource(this.contentResolver, data?.data!!)
                bitmap = ImageDecoder.decodeBitmap(source)
            }
            // rotateBitmap runs before the write, so the JPEG stored under imagePath is the
            // rotated copy that the Resizer later reads.
            bitmap = AppUtils.rotateBitmap(bitmap)
            val stream = FileOutputStream("$imagePath/$filename.jpg")
            bitmap?.compress(Bitmap.CompressFormat.JPEG, 100, stream)
            stream.flush()
            stream.close()
            file = File("$imagePath/$filename.jpg")
        } catch (e1: Exception) {

        }

        return file
    }

    /**
     * Posts the body from getBodyFromList. On success it hides the progress bar. If the server
     * marks this as the last segment, it opens SelectAuthenticationTypeActivity with a one-item
     * list holding the companion segment, the stored segmentsActivity, the toolbar title and the
     * filled rows. Otherwise it only toasts arg2, which it also does on failure. segment!!
     * requires createIntent to have set it.
     */
    private fun sendData() {
        val bodyFromList = getBodyFromList()

        DebugLog.log("form : $bodyFromList")

        WalletApiClient.getInstance(context)
            .putFormSegments(bodyFromList) { success, lastSegment, arg2 ->
                if (success) {
                    context?.let {
                        runOnUiThread {
                            findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
                            if (lastSegment) {
                                context?.let {
                                    runOnUiThread {
                                        val listSegments =
                                            ArrayList<SegmentItem>()
                                        listSegments.add(segment!!)
                                        val segmentName =
                                            findViewById<TextView>(R.id.textView_toolbar).text?.toString() ?: ""
                                        startActivity(
                                            SelectAuthenticationTypeActivity.createIntent(
                                                this,
                                                listSegments,
                                                segmentsActivity,
                                                this@DynamicFormActivity,
                                                segmentName,
                                                list
                                            )
                                        )
                                    }
                                }
                            } else {
                                context?.let { runOnUiThread { ToastUtils.show(it, arg2) } }
                            }
                        }
                    }
                } else {
                    context?.let {
                        runOnUiThread {
                            findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
                            ToastUtils.show(it, arg2)
                        }
                    }

                }
            }
    }

    /**
     * Sets a light status bar on API 23+ and shows a toolbar with an up arrow but no built-in
     * title; the title text comes from the title_key extra. It then wires the adapter, with this
     * activity in each listener role, and the next button, and loads the form for the segment_id
     * extra, defaulting to "0". The adapter is attached before getForms so that the loaded rows
     * notify a live adapter.
     */
    private fun setup() {
        if (Build.VERSION.SDK_INT >= 23) {
            this.window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        }

        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(false)
        supportActionBar?.setDisplayShowTitleEnabled(false)
        findViewById<TextView>(R.id.textView_toolbar).text =
            intent?.getStringExtra(title_key) ?: ""


        findViewById<RecyclerView>(R.id.recyclerView).layoutManager =
            LinearLayoutManager(this@DynamicFormActivity)

        adapter = FormAdapter(
            this@DynamicFormActivity,
            list,
            this@DynamicFormActivity,
            this,
            this@DynamicFormActivity,
            this,
            this@DynamicFormActivity,
            this,
        )



        findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter

        listeners()

        getForms(intent?.getStringExtra(segment_id) ?: "0")
    }

    /**
     * Shows the non-cancelable KYC warning dialog with a transparent window background so the
     * custom layout's own shape shows. Cancel only dismisses it. Accept dismisses it and continues
     * to manageDataFromList, where isCompleted still blocks any required field that is empty.
     */
    private fun showConfirmationDialog() {
        AppUtils.hideKeyboard(this)
        val mBuilder = AlertDialog.Builder(this)
        val mView = (getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater)
            .inflate(R.layout.dialog_warn_kyc_info, null)
        mBuilder.setView(mView)
        mBuilder.create()
        mBuilder.setCancelable(false)
        val mDialog = mBuilder.show()
        mDialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        mView?.findViewById<Button>(R.id.button_cancel)?.setOnClickListener {
            mDialog?.dismiss()
        }
        mView?.findViewById<Button>(R.id.button_accept)?.setOnClickListener {
            mDialog?.dismiss()
            manageDataFromList()
        }

    }


    /**
     * Maps a chosen option title back to its code and stores the code as the row's content. When
     * several options share the title, the last match wins. If no option matches, the content is
     * left unchanged.
     */
    override fun changed(title: String, position: Int) {
        list[position]?.spinnerList?.forEach {
            if (title == it?.title) {
                list[position]?.content = it?.code

            }
        }

    }

    /**
     * Finds the row by comparing tag with the item id rather than using pos. Only the first row
     * with that id receives the text.
     */
    override fun changedText(pos: Int, text: String, tag: String) {
        for (item in list) {
            if (item?.id == tag) {
                item?.content = text
                break
            }
        }
    }

    /**
     * Reloads every type "2" row whose depends_on matches the id of the spinner at
     * positionSpinner. The request code joins the selected parent option's code and the child's
     * spinner_code with a dash. For example, parent code "7" and child spinner_code "city" request
     * "7-city". The child's reply can cascade further through getSpinnerData.
     */
    fun checkDependence(positionSpinner: Int, clickedIndex: Int) {
        list.forEachIndexed { pos, item ->
            if (item?.type.equals("2")) {
                if ((item?.depends_on ?: 0) != 0) {
                    if (item?.depends_on.equals(list[positionSpinner]?.id)) {
                        val data = list[positionSpinner]?.spinnerList?.get(clickedIndex)?.code
                        getSpinnerData(
                            "$data-${item?.spinner_code}",
                            pos
                        )
                    }
                }

            }
        }
    }

    /**
     * Loads options for each type "5" (radio) row that has a spinner_code, one request per row.
     */
    fun checkForRadioButton() {
        list.forEachIndexed { index, mapped ->
            if (mapped?.type.equals("5")) {
                if (!mapped?.spinner_code.isNullOrEmpty()) {
                    getSpinnerData(
                        mapped?.spinner_code ?: "0",
                        index
                    )
                }
            }

        }
     }

    /**
     * Loads options only for top-level spinners: type "2" rows with a spinner_code and depends_on
     * equal to "0". Dependent spinners load later through checkDependence, once their parent has a
     * value.
     */
    fun checkForSpinner() {
        list.forEachIndexed { index, mapped ->
            if (mapped?.type.equals("2")) {
                if (!mapped?.spinner_code.isNullOrEmpty() && mapped?.depends_on.equals("0")) {
                    getSpinnerData(
                        mapped?.spinner_code ?: "0",
                        index
                    )
                }
            }

        }
    }

    /**
     * When the permission is denied, it requests it, and onRequestPermissionsResult continues the
     * flow. When it is granted, storage opens the gallery for a type "3" row at
     * positionFileSelected and the file browser otherwise, and camera launches image capture.
     * positionFileSelected must already have been set by showDialogSelectImage.
     */
    fun checkPermission(permission: String, requestCode: Int) {
        if (checkHasePermission(permission)) {
            requestPermission(permission, requestCode)
        } else if (permission == Manifest.permission.WRITE_EXTERNAL_STORAGE) {

            if (list[positionFileSelected]?.type.equals("3")) {
                val galleryIntent = Intent(
                    Intent.ACTION_PICK,
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                )
                startActivityForResult(galleryIntent, imagePickRequest)

            } else {
                browser()
            }
        } else if (permission == Manifest.permission.CAMERA) {
            val cameraIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
            startActivityForResult(cameraIntent, CAMERA_REQUEST)
        }
    }

    /**
     * Adapter tap on an image or file row; opens the camera/gallery chooser for that position.
     */
    override fun click(position: Int) {
        showDialogSelectImage(position)

    }

    /**
     * Stores only the gregorian string from the picker as the row's content (the Persian form is
     * ignored), then redraws the row. A null date stores "".
     */
    override fun clickDatePicker(position: Int) {
        PersianDateDialog.showDatePickerDialog(
            this, true, object : DatePickedCallback {
                override fun onDatePicked(persian: String?, gregorian: String?) {
                    list[position]?.content = gregorian ?: ""
                    adapter?.notifyItemChanged(position)
                }
            }
        )

    }

    /**
     * Stores the selected option's code, or "" if there is none, then reloads any spinners that
     * depend on this row.
     */
    override fun clickSpinner(position: Int, clickedIndex: Int) {

        list[position]?.content = list[position]?.spinnerList?.get(clickedIndex)?.code ?: ""
        checkDependence(position, clickedIndex)

    }

    /**
     * Opens the row's stored file in WebViewActivity. The row's content is appended to a fixed
     * base address.
     */
    override fun clickViewFile(position: Int) {
        val file = list[position]
        startActivity(
            WebViewActivity.createIntent(
                this,
                getString(R.string.view_file),
                "https://esb.service.example/microservice/ipfs/" + file?.content
            )
        )
    }

    /**
     * Lets the user grant access to a single folder. The result is handled in onActivityResult
     * under REQUEST_CODE_ACCESS_FOLDER.
     */
    fun getAccessToOneFolder(){
        //Intent to access the folder.
        val intent  = Intent(Intent.ACTION_OPEN_DOCUMENT_TREE)
        startActivityForResult(intent, REQUEST_CODE_ACCESS_FOLDER)
    }

    /**
     * Inserts the bitmap into MediaStore with empty title and description and returns the URI
     * string it gives back, parsed as a Uri.
     */
    fun getImageUri(inContext: Context, inImage: Bitmap): Uri? {
        val bytes = ByteArrayOutputStream()
        inImage.compress(Bitmap.CompressFormat.JPEG, 100, bytes)
        val path: String = MediaStore.Images.Media.insertImage(inContext.contentResolver, inImage, "", "")
        return Uri.parse(path)
    }

    /**
     * Reads the file-path DATA column for the URI. Any RuntimeException, including a null URI or a
     * missing column, returns the URI's own path, or "" when the URI is null. The cursor is closed
     * in every case.
     */
    fun getRealPathFromURI(context: Context, contentUri: Uri?): String? {
        var cursor: Cursor? = null
        try {
            val proj = arrayOf(MediaStore.Images.Media.DATA)
            cursor = context.contentResolver.query(contentUri!!, proj, null, null, null)
            val column_index = cursor!!.getColumnIndexOrThrow(MediaStore.Images.Media.DATA)
            cursor.moveToFirst()
            return cursor.getString(column_index)
        } catch (e: RuntimeException) {
            return contentUri?.path ?: ""
        } finally {
            cursor?.close()
        }
    }

    /**
     * Handles four returns: gallery image, FilePicker file, document-tree folder, and camera
     * photo. Each stores its result on the row at positionFileSelected.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK && requestCode == imagePickRequest) {
            try {

                // The real path is resolved on the main thread before the coroutine starts. A
                // failure here skips the copy and shows the server-error toast from the outer
                // catch.
                val realPath = getRealPathFromURI(this, data!!.data)!!


                val imagePath = Environment.getExternalStorageDirectory().path + "/Download"
                // Both the rotated copy and the resized output use this name in the Download
                // folder, for example image_1700000000000.jpg.
                val filename = "image_" + System.currentTimeMillis()
                // Decoding, rotating and writing the image run on the IO dispatcher. Resizing and
                // the row update switch back to Main.
                CoroutineScope(Dispatchers.IO).launch {
                    try {

                    val fileSource =
                        rotateImage(data, imagePath, filename, realPath)
                    withContext(Dispatchers.Main) {

                        // Shrinks the rotated copy to at most 520 px wide at JPEG quality 80,
                        // writing into the same folder under the same filename.
                        val file = Resizer(this@DynamicFormActivity)
                            .setMaxWidth(520)
                            .setQuality(80)
                            .setFormat("JPEG")
                            .setFileName(filename)
                            .setOutputDirectory(imagePath)
                            .setSourceFile(fileSource)
                            .resizedFile

                        DebugLog.logWithTag("pathfile", file.absolutePath.toString())
                        // Stores the path built from folder and filename rather than the resizer's
                        // returned path. Both name the same file in the Download folder.
                        list[positionFileSelected]?.imagePath = "$imagePath/$filename.jpg"

                        // Waits 1500 ms before redrawing the row that shows the new image.
                        Handler().postDelayed(
                            {
                                context?.let {
                                    runOnUiThread {
                                        DebugLog.log("showImage")
                                        adapter?.notifyItemChanged(positionFileSelected)
                                    }
                                }
                            }, 1500
                        )


                    }
                    } catch (e: Exception) {
                        DebugLog.log(e.message)
                        withContext(Dispatchers.Main) {
                            ToastUtils.show(context, getString(R.string.server_error))
                        }
                    }
                }

            } catch (e: Exception) {
                DebugLog.log(e.message)
                ToastUtils.show(context, getString(R.string.server_error))
            }


        } else if (resultCode == Activity.RESULT_OK && requestCode == filePickRequest) {
            try {
                // FilePicker returns the chosen path in the "result_file_path" extra. It is stored
                // as imagePath and the whole list is redrawn.
                val fileAddress = data?.getStringExtra("result_file_path")
                list[positionFileSelected]?.imagePath = fileAddress
                adapter?.notifyDataSetChanged()

            } catch (e: java.lang.Exception) {
                DebugLog.log(e.message)
                ToastUtils.show(context, getString(R.string.server_error))
            }
        }else if (requestCode == REQUEST_CODE_ACCESS_FOLDER && resultCode == Activity.RESULT_OK) {
            // Lists the granted folder's files in FilePickerDialog. The chosen DocumentFile is
            // stored as dFile, which isCompleted accepts for type "6" rows on API 30+.
            val treeUri: Uri? = data!!.data

            if (treeUri != null) {
                val pickedDir = DocumentFile.fromTreeUri(this, treeUri)
                FilePickerDialog.getInstance()
                    ?.show(
                        this, pickedDir?.listFiles(),
                        object : FileSelectionCallback {
                            override fun onFileSelected(file: DocumentFile, position: Int) {
                                DebugLog.log("name :${file.name}")

                                FilePickerDialog.getInstance()?.dismiss()
                                list[positionFileSelected]?.dFile = file
                                adapter?.notifyDataSetChanged()

                            }
                        })
            }

        } else if ((requestCode == CAMERA_REQUEST && resultCode == RESULT_OK)) {

            // Capture without an output URI returns only a thumbnail Bitmap in the "data" extra.
            // That thumbnail is saved to MediaStore, and its file path becomes the row's
            // imagePath.
            val image = data!!.extras!!["data"] as Bitmap?
            val uri = getImageUri(context, image!!)
            val finalFile = File(getRealPathFromURI(uri))
            list[positionFileSelected]?.imagePath = finalFile.absolutePath
            Handler().postDelayed(
                {
                    context?.let {
                        runOnUiThread {
                            DebugLog.log("showImage")
                            adapter?.notifyItemChanged(positionFileSelected)
                        }
                    }
                }, 1500
            )


        }
    }

    /**
     * The layout is set before setup because setup looks up the toolbar, RecyclerView and buttons
     * by id.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_dynamic_form)
        setup()
    }

    /**
     * A storage grant repeats checkPermission's choice between the gallery (type "3") and the file
     * browser. A camera grant opens capture. Denials and empty results do nothing.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int, permissions: Array<String>,
        grantResults: IntArray,
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == rcPermission) {
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                if (list[positionFileSelected]?.type.equals("3")) {

                    val galleryIntent = Intent(
                        Intent.ACTION_PICK,
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                    )
                    startActivityForResult(galleryIntent, imagePickRequest)

                } else {
                    browser()
                }
            }
        } else if (requestCode == CAMERA_PERMISSION && grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            val cameraIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
            startActivityForResult(cameraIntent, CAMERA_REQUEST)
        }

    }

    /**
     * The toolbar's up arrow behaves like the back button.
     */
    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }

    /**
     * Records the row position first, because every later permission and result callback reads
     * positionFileSelected to know which row to update. Camera goes through the camera permission.
     * Gallery on API 30+ for a type "6" row opens the folder picker without a permission check;
     * every other case goes through the storage permission.
     */
    fun showDialogSelectImage(position: Int) {
        positionFileSelected = position
        val mBuilder = androidx.appcompat.app.AlertDialog.Builder(this)
        val mView = (getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater)
            .inflate(R.layout.choose_camera_or_gallery_dialog, null)

        mBuilder.setView(mView)
        mBuilder.create()
        val mDialog = mBuilder.show()
        mDialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        mView.findViewById<LinearLayout>(R.id.linear_camera).setOnClickListener {
            mDialog?.dismiss()

            checkPermission(Manifest.permission.CAMERA, CAMERA_PERMISSION)

        }
        mView.findViewById<LinearLayout>(R.id.linear_gallery).setOnClickListener {
            mDialog?.dismiss()
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && list[position]?.type.equals("6")) {
                getAccessToOneFolder()
            } else
                checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, rcPermission)

        }
    }


    /**
     * Same purpose as the two-argument overload, but it queries every column and lets exceptions
     * propagate. It returns "" when the resolver or cursor is null.
     */
    fun getRealPathFromURI(uri: Uri?): String? {
        if (contentResolver != null) {
            val cursor = contentResolver.query(uri!!, null, null, null, null)
            if (cursor != null) {
                cursor.moveToFirst()
                val idx = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA)
                val path: String = cursor.getString(idx)
                cursor.close()
                return path
            }
        }
        return ""
    }

    /**
     * Static state shared by every instance and kept across launches. createIntent sets
     * segmentsActivity, isLatestValidData and segment; getForms and sendData read them.
     * positionFileSelected links the chooser dialog to the later result callbacks.
     */
    companion object {

        var segmentsActivity: Activity? = null
        var isLatestValidData: Boolean = false
        var positionFileSelected = 0
        var title_key = "title"
        var segment_id = "segment_id"
        var segment: SegmentItem? = null
        fun createIntent(
            context: Context,
            title: String,
            id: String,
            segment: SegmentItem,
            segmentsActivity: Activity,
            isLatestValidData: Boolean
        ): Intent {
            // These fields are assigned before the intent is built, so they always hold the values
            // from the most recent createIntent call.
            this.segmentsActivity = segmentsActivity
            this.isLatestValidData = isLatestValidData
            this.segment = segment
            val intent = Intent(context, DynamicFormActivity::class.java)
            intent.putExtra(title_key, title)
            intent.putExtra(segment_id, id)
            return intent
        }
    }


}
