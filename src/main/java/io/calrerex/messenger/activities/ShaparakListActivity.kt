/*
 * Shows a paged list of JsonObject records loaded through WalletApiClient, filtered by a date
 * picked in a Persian date dialog, and opens a details dialog when a row is tapped. setup wires
 * the RecyclerView, starts loadSupportedAssets to fill AssetRegistry and asks for page 1, while
 * endList asks for later pages. Each successful response appends its payload to shaparakList,
 * which the adapter shares, and overwrites the dictionary, header, footer and title that the
 * dialog reads. onClicked sets assetCode, maps the row through dictionary into InvoiceItem pairs
 * and shows them, with a share action that sends the list as an image.
 */
package io.calrerex.messenger.activities

import android.content.Context
import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.core.content.FileProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.JsonObject
import callbacks.DatePickedCallback
import listeners.EndListener
import listeners.ItemClickListener
import callbacks.ShaparakCallback
import io.calrerex.messenger.R
import io.calrerex.messenger.WalletApplication
import io.calrerex.messenger.adapters.InvoiceListAdapter
import io.calrerex.messenger.adapters.ShaparakAdapter
import io.calrerex.messenger.helpers.AppUtils
import io.calrerex.messenger.helpers.AssetRegistry
import io.calrerex.messenger.helpers.DebugLog
import io.calrerex.messenger.helpers.InvoiceItem
import io.calrerex.messenger.helpers.PersianDateDialog
import io.calrerex.messenger.models.CrowdFundingAssetsResponse
import io.calrerex.messenger.models.SharedPreferencesHandler
import io.calrerex.messenger.models.shaparak.GetShaparakData
import io.calrerex.messenger.remote.SupportedAssetsApi
import io.calrerex.messenger.views.ToastUtils
import app.network.ApiClient
import app.network.WalletApiClient
import java.io.File
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Acts as its own ItemClickListener and EndListener; setup passes this twice to ShaparakAdapter,
 * so row taps reach onClicked and list-end events reach endList.
 */
class ShaparakListActivity : BaseActivity(), ItemClickListener, EndListener {
    companion object {
        fun createIntent(context: Context): Intent {
            return Intent(context, ShaparakListActivity::class.java)
        }

        private const val ARGS_INTENT_TITLE = "ARGS_INTENT_TITLE"
        private const val ARGS_INTENT_URL = "ARGS_INTENT_URL"
    }

    /**
     * These three, with dictionary, come from the newest successful page and are read only when a
     * details dialog is built.
     */
    private var listTitle = ""
    private var listHeader = ""
    private var listFooter = ""
    /**
     * False while a list request is running and true once its latest response arrives; together
     * with isExistNextPage it decides whether endList may load more.
     */
    var isRequestEnd = false
    var isExistNextPage = false
    /**
     * Empty until a date is picked; every list request sends it, with slashes turned into dashes,
     * so "a/b/c" is sent as "a-b-c".
     */
    private var date = ""
    /**
     * Locale tag for the asset request only; list requests send "fa" or "en" instead.
     */
    private fun getLang() = if (memory.isFa()) "fa-IR" else "en-US"
    var context: Context = this
    var shaparakList = ArrayList<JsonObject>()
    /**
     * Built during construction, before onCreate, from context, which is this activity.
     */
    var memory = SharedPreferencesHandler(context)
    /**
     * Starts at 1, goes back to 1 when a date is picked, and rises by one for each page endList
     * requests.
     */
    var currentPage = 1
    /**
     * Raised on every list request; a callback whose captured id no longer matches is dropped, so
     * only the newest request changes the list.
     */
    private var listRequestId = 0
    /**
     * One shared list: manageDataForInvoice clears and refills it on each tap, so every dialog
     * gets this same object.
     */
    var invoiceList: ArrayList<InvoiceItem> = ArrayList()
    /**
     * Set by the first successful response; rows can only be tapped after one arrives, so
     * onClicked finds it set.
     */
    lateinit var dictionary: JsonObject

    /**
     * On the LIVE network sends loadTokenReal with category "cf", otherwise loadTokenTest with
     * "crowdfunding"; a response with data is mapped by AppUtils.toCrowdFundingMap into
     * AssetRegistry, where showDialogDetails later looks up the asset name.
     */
    private fun loadSupportedAssets() {
        // getShaparakList uses the same progress bar, so whichever request finishes first hides
        // it.
        findViewById<ProgressBar>(R.id.progress_bar).visibility = View.VISIBLE
        if (memory.getNetwork().equals(memory.LIVE)) {
            val api = ApiClient.createService(SupportedAssetsApi::class.java)
            val token = memory.loadTokenReal()
            // For an appVersion of "3.1" this sends "android_v3.1".
            val appVersion = "android_v${WalletApplication.appVersion}"
            val lang = getLang()
            val countryCode = AppUtils.getCountryCode()

            val call = api.getCrowdFundingAssets(token, appVersion, lang, "cf", countryCode)
            call.enqueue(object : Callback<CrowdFundingAssetsResponse> {
                override fun onFailure(call: Call<CrowdFundingAssetsResponse>, t: Throwable) {
                    Log.i("MyError", "error : " + t.message)
                    if (context != null) {
                        try {
                            findViewById<ProgressBar>(R.id.progress_bar).visibility = View.GONE
                        } catch (e: Exception) {
                        }
                    }
                }

                override fun onResponse(
                    call: Call<CrowdFundingAssetsResponse>,
                    response: Response<CrowdFundingAssetsResponse>
                ) {
                    try {
                        Log.i("MyError", "${response.code()}")
                        Log.i("MyError", "${response.body()}")
                        if (context != null) {
                            findViewById<ProgressBar>(R.id.progress_bar).visibility = View.GONE
                            // An error response has no body, so only a successful one with data
                            // replaces the registry content.
                            response.body()?.data?.let { data ->
                                AssetRegistry.getInstance().setCrowdFundingAssets(
                                    AppUtils.toCrowdFundingMap(data)
                                )
                            }
                        }
                    } catch (e: Exception) {
                    }
                }
            })
        } else {
            val api = ApiClient.createService(SupportedAssetsApi::class.java)
            val token = memory.loadTokenTest()
            val appVersion = "android_v${WalletApplication.appVersion}"
            val lang = getLang()
            val countryCode = AppUtils.getCountryCode()

            val call = api.getCrowdFundingAssets(
                token,
                appVersion,
                lang,
                "crowdfunding",
                countryCode
            )
            call.enqueue(object : Callback<CrowdFundingAssetsResponse> {
                override fun onFailure(call: Call<CrowdFundingAssetsResponse>, t: Throwable) {
                    if (context != null) {
                        try {
                            findViewById<ProgressBar>(R.id.progress_bar).visibility = View.GONE
                        } catch (e: Exception) {
                        }
                    }
                }

                override fun onResponse(
                    call: Call<CrowdFundingAssetsResponse>,
                    response: Response<CrowdFundingAssetsResponse>
                ) {
                    if (context != null) {
                        findViewById<ProgressBar>(R.id.progress_bar).visibility = View.GONE
                        response.body()?.data?.let { data ->
                            AssetRegistry.getInstance().setCrowdFundingAssets(
                                AppUtils.toCrowdFundingMap(data)
                            )
                        }
                    }
                }
            })
        }
    }


    /**
     * Keeps only payload keys that also appear in dictionary, labelling each with the dictionary
     * value, in payload order; with payload {"price":"5000"} and dictionary {"price":"Amount"} the
     * result is one item, key Amount, value 5000.
     */
    private fun manageDataForInvoice(payload: JsonObject): ArrayList<InvoiceItem> {
        invoiceList.clear()
        for (entry in payload.entrySet()) {
            val invoiceItem = InvoiceItem()
            try {
                val key = dictionary?.get(entry.key)
                val value = payload.get(entry.key)
                if (key != null && value != null) {
                    // toString on a JSON string keeps its quotes; replace strips them, and any
                    // quote inside the text as well.
                    invoiceItem.key = key.toString().replace("\"", "")
                    invoiceItem.value = value.toString().replace("\"", "")
                    invoiceList.add(invoiceItem)
                }
            } catch (ex: Exception) {

            }
        }
        return invoiceList
    }

    /**
     * Written by onClicked from the row's "code" just before showDialogDetails reads it.
     */
    private var assetCode = ""
    private fun showDialogDetails(
        invoiceList: ArrayList<InvoiceItem>,
        item: JsonObject
    ) {
        val builder = AlertDialog.Builder(this)
        val inflater = getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val dialogView = inflater!!.inflate(R.layout.dialog_details, null)
        builder.setView(dialogView)
        builder.create()
        val dialog = builder.show()
        // A transparent window background lets the dialog layout's own shape show.
        dialog.window?.setBackgroundDrawable(ColorDrawable(0))

        val btnDissmis: ImageView? = dialogView?.findViewById(R.id.iv_close)
        btnDissmis?.setOnClickListener {
            dialog.dismiss()

        }

        // Inflated anew for each dialog so a view is never attached to two lists.
        val header = inflater.inflate(R.layout.header_text, null)
        val foter = inflater.inflate(R.layout.footer_text, null)

        header?.findViewById<TextView>(R.id.tv_header)?.text = listHeader
        foter?.findViewById<TextView>(R.id.tv_footer)?.text = listFooter
        dialogView?.findViewById<TextView>(R.id.txt_title)?.text = listTitle
        // Header and footer are added before the adapter is set, as ListView required before API
        // 19.
        dialogView?.findViewById<ListView>(R.id.list_view)?.addFooterView(foter)
        dialogView?.findViewById<ListView>(R.id.list_view)?.addHeaderView(header)

        val invoiceListAdapter = InvoiceListAdapter(this, invoiceList)
        dialogView?.findViewById<ListView>(R.id.list_view)?.adapter = invoiceListAdapter

        // The share icon appears only for codes containing "CF"; the ll_share listener below is
        // attached either way.
        if (assetCode!!.contains("CF")) {
            dialogView?.findViewById<ImageView>(R.id.iv_share)?.visibility = View.VISIBLE
        }

        // A missing "price" or "cf_trace_code" throws from get(...)!!, the catch absorbs it, and
        // the fields after that point stay unset.
        try {

            val sharedPrefs = SharedPreferencesHandler(this)
            findViewById<TextView>(R.id.tv_user_name)?.text =
                sharedPrefs.loadFirstName() + " " + sharedPrefs.loadFamily()
            findViewById<TextView>(R.id.tv_asset_type)?.text =
                AssetRegistry.getInstance().getCrowdFundingName(assetCode)
            // A price of "5000" shows as "5000 " followed by the IRR string.
            findViewById<TextView>(R.id.tv_value)?.text =
                item.get("price")!!.asString + " " + resources.getString(R.string.IRR)
            val invitation =
                sharedPrefs.loadFirstName() + " " + sharedPrefs.loadFamily() + " " + resources.getString(
                    R.string.invitation_cf
                )
            DebugLog.log(invitation)
            findViewById<TextView>(R.id.tv_invitation)?.text = invitation
            findViewById<TextView>(R.id.tv_id)?.text = item.get("cf_trace_code")!!.asString ?: ""
            Log.i("dfgrnrgn", "trace code : " + item.get("cf_trace_code")!!.asString)
        } catch (e: java.lang.Exception) {
        }


        dialogView?.findViewById<LinearLayout>(R.id.ll_share)?.setOnClickListener {

            // Runs only when saveBitmap reports success for the captured list view; the file
            // shared is cache/images/image.png.
            if (AppUtils.saveBitmap(
                    this,
                    AppUtils.captureView(dialogView?.findViewById<ListView>(R.id.list_view))
                )
            ) {
                val myImageFile = File(getCacheDir(), "images")
                val myImage = File(myImageFile, "image.png")

                val imageUri: Uri? = FileProvider.getUriForFile(
                    this,
                    "io.calrerex.messenger.fileprovider", myImage
                )

                if (imageUri != null) {
                    val intent = Intent()
                    intent.action = Intent.ACTION_SEND
                    // Lets the chosen app read the content URI given by the FileProvider without
                    // any storage permission of its own.
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                    intent.setDataAndType(imageUri, contentResolver.getType(imageUri))
                    intent.putExtra(Intent.EXTRA_STREAM, imageUri)
                    intent.putExtra(Intent.EXTRA_TEXT, "")
                    startActivity(Intent.createChooser(intent, "Choose an app"))
                }
            }

        }

    }

    /**
     * Loads a page only when no request is running and the last response said more exist, so
     * repeated end events during a load cannot skip pages; after page 2 arrives with hasNext true,
     * the next call asks for page 3.
     */
    override fun endList() {
        if (isRequestEnd && isExistNextPage) {
            currentPage++
            if (memory.isFa()) {
                getShaparakList(currentPage, "fa")
            } else {
                getShaparakList(currentPage, "en")
            }
        }
    }

    /**
     * The position indexes shaparakList, the list the adapter shows.
     */
    override fun onClicked(position: Int) {

        assetCode = shaparakList.get(position).get("code").asString
        val invoiceList: ArrayList<InvoiceItem> =
            manageDataForInvoice(shaparakList.get(position))
        showDialogDetails(invoiceList, shaparakList.get(position))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_shaparak_list)
        setup()
    }

    /**
     * The toolbar's up arrow behaves like the back button.
     */
    override fun onSupportNavigateUp(): Boolean {

        onBackPressed()
        return true
    }

    fun setup() {

        // SYSTEM_UI_FLAG_LIGHT_STATUS_BAR exists only from API 23.
        if (Build.VERSION.SDK_INT >= 23) {
            window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        }

        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(false)
        supportActionBar?.setDisplayShowTitleEnabled(false)

        findViewById<RecyclerView>(R.id.rv_shaparak_list).layoutManager = LinearLayoutManager(context)
        // The adapter holds shaparakList itself, so responses change it in place and then call
        // notifyDataSetChanged.
        findViewById<RecyclerView>(R.id.rv_shaparak_list).adapter =
            ShaparakAdapter(context, shaparakList, this, this)
        loadSupportedAssets()

        findViewById<ImageView>(R.id.iv_calender).setOnClickListener {

            AppUtils.hideKeyboard(this)
            // A picked date restarts paging: the list is emptied, the page goes back to 1 and page
            // 1 is requested with the new date.
            PersianDateDialog.showDatePickerDialog(
                this,
                true,
                object : DatePickedCallback {
                    override fun onDatePicked(displayDate: String?, pickedDate: String?) {


                        // The adapter is not told about this clear until the new response calls
                        // notifyDataSetChanged.
                        shaparakList?.clear()
                        currentPage = 1
                        try {
                            date = pickedDate?.replace("/", "-")!!
                        } catch (ex: java.lang.Exception) {
                            date = pickedDate!!
                        }
                        if (memory.isFa()) {
                            getShaparakList(currentPage, "fa")
                        } else {
                            getShaparakList(currentPage, "en")
                        }
                    }
                })
        }

        // First load, page 1 with an empty date.
        if (memory.isFa()) {
            getShaparakList(currentPage, "fa")
        } else {
            getShaparakList(currentPage, "en")
        }

    }

    /**
     * The currentPage parameter shadows the field; callers pass the field's value.
     */
    fun getShaparakList(currentPage: Int, lang: String) {

        findViewById<ProgressBar>(R.id.progress_bar).visibility = View.VISIBLE
        isRequestEnd = false
        // If a date is picked while request 1 is still running, request 2 takes id 2 and the late
        // reply to request 1 is ignored, so rows for the old date never reach the cleared list.
        val requestId = ++listRequestId
        WalletApiClient.getInstance(context)
            .getShaparakList("", object : ShaparakCallback {
                override fun onResult(
                    isSuccess: Boolean,
                    data: GetShaparakData?,
                    message: String?,
                    hasNext: Boolean
                ) {
                    if (requestId != listRequestId) return
                    findViewById<ProgressBar>(R.id.progress_bar)?.visibility = View.GONE
                    // This runs on success and on failure alike, so after a failed page endList
                    // may request further pages.
                    isRequestEnd = true
                    isExistNextPage = hasNext


                    if (isSuccess) {

                        // Header, footer, title and dictionary come from the newest page, while
                        // its payload is appended to the rows already held.
                        dictionary = data?.dictionary!!
                        listHeader = data?.header!!
                        listFooter = data?.footer!!
                        listTitle = data?.title!!
                        shaparakList?.addAll(
                            data?.payload!!
                        )
                        findViewById<RecyclerView>(R.id.rv_shaparak_list).adapter?.notifyDataSetChanged()

                        // The empty text is updated only after a successful response.
                        if (shaparakList!!.size == 0) {
                            findViewById<TextView>(R.id.txt_empty).visibility = View.VISIBLE
                        } else {
                            findViewById<TextView>(R.id.txt_empty).visibility = View.GONE
                        }

                    } else {
                        // On failure the rows stay as they were and only the message is shown.
                        ToastUtils.showToast(context, message)
                    }


                }
            }, currentPage, lang, date)
    }
}
