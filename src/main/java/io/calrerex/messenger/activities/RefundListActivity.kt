/*
 * Shows a paged list of refund records from the wallet API, optionally filtered by a date picked
 * in a Persian calendar dialog, and opens a detail dialog for a tapped record that can be shared
 * as an image. setup attaches a RecyclerView adapter over refundList and starts the first load.
 * getRefundList appends each page's payload and keeps the dictionary, header, footer and title
 * from the latest successful response. endList asks for the next page only after the previous
 * request has answered and the server reported more. A date change clears the list and bumps
 * requestGeneration, so answers to older requests are dropped.
 */
package io.calrerex.messenger.activities

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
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
import app.network.WalletApiClient
import com.google.gson.JsonObject
import callbacks.DatePickedCallback
import listeners.EndListener
import listeners.ItemClickListener
import api.RefundListCallback
import io.calrerex.messenger.R
import io.calrerex.messenger.adapters.InvoiceListAdapter
import io.calrerex.messenger.adapters.RefundAdapter
import io.calrerex.messenger.helpers.AppUtils
import io.calrerex.messenger.helpers.InvoiceItem
import io.calrerex.messenger.helpers.PersianDateDialog
import io.calrerex.messenger.models.SharedPreferencesHandler
import io.calrerex.messenger.models.refundHistoryRequest.RefundHistoryData
import io.calrerex.messenger.views.ToastUtils
import java.io.File

class RefundListActivity : BaseActivity(), ItemClickListener, EndListener {
    /**
     * Assigned only from a successful response and used to turn payload keys into display labels.
     */
    lateinit var dictionary: JsonObject
    /**
     * Together with isRequestEnd, gates endList so that a page is requested at most once while
     * another request is in flight.
     */
    var isExistNextPage: Boolean = false
    var isRequestEnd: Boolean = false
    private var listHeader: String = ""
    private var listFooter: String = ""
    private var listTitle: String = ""
    var context: Context = this
    var refundList: ArrayList<JsonObject> = ArrayList()
    var memory = SharedPreferencesHandler(context)
    /**
     * One-based page index, reset to 1 whenever a new date filter is picked.
     */
    var currentPage: Int = 1
    /**
     * Reused by manageDataForInvoice, which clears it on every call.
     */
    var invoiceList: ArrayList<InvoiceItem> = ArrayList()
    /**
     * Sent with every request and replaced when the user picks a date.
     */
    private var date: String = ""
    /**
     * Incremented on each date change; getRefundList captures it so a response can tell whether it
     * still belongs to the current filter.
     */
    private var requestGeneration: Int = 0

    /**
     * Builds one row per payload field whose key also exists in dictionary, using the dictionary
     * value as the label; fields without a label are skipped. For payload {"amount":500} and
     * dictionary {"amount":"Amount"}, the row is "Amount" / "500", because the JSON text of a
     * string keeps its quotes and they are stripped here. Any exception skips only that entry.
     */
    private fun manageDataForInvoice(payload: JsonObject): ArrayList<InvoiceItem> {
        invoiceList.clear()
        for (entry in payload.entrySet()) {
            val invoiceItem = InvoiceItem()
            try {
                val keyObject = dictionary[entry.key]
                val valueObject = payload.get(entry.key)
                if (keyObject != null && valueObject != null) {
                    invoiceItem.setKey(keyObject.toString().replace("\"", ""))
                    invoiceItem.setValue(valueObject.toString().replace("\"", ""))
                    invoiceList.add(invoiceItem)
                }
            } catch (e: Exception) {
            }
        }
        // Returns the shared field, so a later call clears the list the caller holds.
        return invoiceList
    }

    // show dialog details
    private fun showDialogDetails(invoiceList: ArrayList<InvoiceItem>) {
        val alertDialogBuilder = AlertDialog.Builder(this)
        val inflater = getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val view = inflater.inflate(R.layout.dialog_details, null)
        alertDialogBuilder.setView(view)
        alertDialogBuilder.create()
        // show() builds and displays the dialog; the returned instance is the one dismissed by the
        // close icon.
        val alertDialog = alertDialogBuilder.show()
        alertDialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        val nodeImageView = view.findViewById<ImageView>(R.id.iv_close)
        nodeImageView?.setOnClickListener {
            alertDialog.dismiss()
        }
        // The header and footer carry listHeader and listFooter from the most recent successful
        // response, not necessarily the page the tapped item came from.
        val header = inflater.inflate(R.layout.header_text, null)
        val footer = inflater.inflate(R.layout.footer_text, null)

        val headerText = header?.findViewById<TextView>(R.id.tv_header)
        headerText?.text = listHeader

        val footerText = footer?.findViewById<TextView>(R.id.tv_footer)
        footerText?.text = listFooter

        val titleText = view?.findViewById<TextView>(R.id.txt_title)
        titleText?.text = listTitle

        // Header and footer are added before the adapter is set, which older ListView versions
        // require.
        val footerListDetails = view?.findViewById<ListView>(R.id.list_view)
        footerListDetails?.addFooterView(footer)

        val headerListDetails = view?.findViewById<ListView>(R.id.list_view)
        headerListDetails?.addHeaderView(header)

        val adapter = InvoiceListAdapter(this, invoiceList)
        val listViewDetails = view?.findViewById<ListView>(R.id.list_view)
        listViewDetails?.adapter = adapter
        val downloadImage = view?.findViewById<ImageView>(R.id.iv_share)
        downloadImage?.visibility = View.VISIBLE

        val downloadLayout = view?.findViewById<LinearLayout>(R.id.ll_share)
        downloadLayout?.setOnClickListener {
            // Only the ListView is captured, so the rendered image includes its header and footer
            // rows.
            val bitmap = AppUtils.captureView(view.findViewById<ListView>(R.id.list_view))
            if (AppUtils.saveBitmap(this, bitmap)) {
                // The share URI is built for cacheDir/images/image.png, so it depends on
                // saveBitmap writing to that path.
                val imagePath = File(cacheDir, "images")
                val newFile = File(imagePath, "image.png")
                // The authority must match a FileProvider declared for the app, or getUriForFile
                // throws.
                val contentUri = FileProvider.getUriForFile(this, "io.calrerex.messenger.fileprovider", newFile)

                if (contentUri != null) {
                    val shareIntent = Intent()
                    shareIntent.action = Intent.ACTION_SEND
                    // Lets the receiving app read the content URI without broader storage access.
                    shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                    shareIntent.setDataAndType(contentUri, contentResolver.getType(contentUri))
                    shareIntent.putExtra(Intent.EXTRA_STREAM, contentUri)
                    shareIntent.putExtra(Intent.EXTRA_TEXT, "")

                    startActivity(Intent.createChooser(shareIntent, "Choose an app"))
                }
            }
        }
    }

    /**
     * Called when the list is scrolled to its end; nothing happens while a request is pending or
     * when the last response said there is no next page.
     */
    override fun endList() {
        if (this.isRequestEnd) {
            if (this.isExistNextPage) {
                this.currentPage++
                if (memory.isFa())
                    getRefundList(this.currentPage, "fa")
                else getRefundList(this.currentPage, "en")
            }
        }
    }

    override fun onClicked(position: Int) {
        // The position indexes refundList directly because the adapter was given that same list.
        val result = this.refundList[position]
        // show details by item we selected
        val negInvoiceItemList = manageDataForInvoice(result)
        showDialogDetails(negInvoiceItemList)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_refund_list)
        setup()
    }

    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }

    fun setup() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Asks for dark status bar icons; the flag exists only from API 23.
            window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        }
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbarEHR))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(false)
        supportActionBar?.setDisplayShowTitleEnabled(false)
        findViewById<RecyclerView>(R.id.Rv_Refund).layoutManager = LinearLayoutManager(this)
        // The adapter holds the same refundList instance, so appending to it and calling
        // notifyDataSetChanged shows new rows.
        findViewById<RecyclerView>(R.id.Rv_Refund).adapter = RefundAdapter(this.context, refundList, this, this)

        findViewById<ImageView>(R.id.iv_calendar).setOnClickListener {
            AppUtils.hideKeyboard(this)
            PersianDateDialog.showDatePickerDialog(this, true, object : DatePickedCallback {
                override fun onDatePicked(date: String?, date_main_calender: String?) {
                    // The list and page are reset before the new request so results for the new
                    // date start from page 1.
                    refundList.clear()
                    currentPage = 1
                    // Any response still in flight for the old filter now fails the generation
                    // check in onResult and is ignored.
                    requestGeneration++
                    try {
                        // Slashes in the picked calendar string become dashes before the string is
                        // used as the filter.
                        this@RefundListActivity.date = date_main_calender?.replace("/", "-")!!
                    } catch (e: Exception) {
                        this@RefundListActivity.date = date_main_calender!!
                    }
                    if (memory.isFa())
                        getRefundList(currentPage, "fa")
                    else getRefundList(currentPage, "en")
                }
            })
        }

        // Initial load of page 1 with no date picked yet.
        if (memory.isFa())
            getRefundList(currentPage, "fa")
        else getRefundList(currentPage, "en")
    }

    fun getRefundList(pageNum: Int, lang: String) {
        findViewById<ProgressBar>(R.id.progress).visibility = View.VISIBLE
        // Marks a request as pending so endList cannot start a second one for the same page.
        this.isRequestEnd = false
        val generation = requestGeneration
        var walletApi = WalletApiClient.getInstance(context)
        walletApi.getRefundList("", object : RefundListCallback {
            override fun onResult(result: Boolean, data: RefundHistoryData?, error: String?, nextPage: Boolean) {
                // A response from an earlier generation is discarded entirely, leaving the spinner
                // and the pending flag to the newer request. For example, a page-2 request started
                // under generation 0 that answers after a date pick (generation 1) does not append
                // old rows to the cleared list.
                if (generation != this@RefundListActivity.requestGeneration) return
                findViewById<ProgressBar>(R.id.progress)?.visibility = View.GONE
                this@RefundListActivity.isRequestEnd = true
                this@RefundListActivity.isExistNextPage = nextPage
                if (result) {
                    // Dictionary, header, footer and title are overwritten by each page, while
                    // payload rows accumulate.
                    this@RefundListActivity.dictionary = data?.dictionary!!
                    this@RefundListActivity.listHeader = data?.header ?: ""
                    this@RefundListActivity.listFooter = data?.footer ?: ""
                    this@RefundListActivity.listTitle = data?.title ?: ""
                    this@RefundListActivity.refundList.addAll(data?.payload!!)
                    findViewById<RecyclerView>(R.id.Rv_Refund).adapter?.notifyDataSetChanged()
                    // The empty label reflects the whole accumulated list, not just the latest
                    // page.
                    if (this@RefundListActivity.refundList.size == 0) findViewById<TextView>(R.id.T_empty).visibility = View.VISIBLE
                    else {
                        findViewById<TextView>(R.id.T_empty).visibility = View.GONE
                    }
                } else {
                    // On failure the existing rows are kept and only the error message is shown.
                    findViewById<ProgressBar>(R.id.progress).visibility = View.GONE
                    ToastUtils.showMessage(context, error)
                }
            }
        }, pageNum, lang, date)
    }

    companion object {
        private const val ARGS_INTENT_TITLE = "ARGS_INTENT_TITLE"
        private const val ARGS_INTENT_URL = "ARGS_INTENT_URL"

        /**
         * creates the intent for the current activity
         * @param context from within which context you are currently starting the activity
         */
        fun newIntent(context: Context): Intent {
            // The intent carries no extras; the activity loads everything itself in setup.
            return Intent(context, RefundListActivity::class.java)
        }
    }
}
