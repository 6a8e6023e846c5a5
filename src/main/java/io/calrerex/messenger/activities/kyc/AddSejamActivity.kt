/*
 * Shows the user's Sejam record as a labelled list and runs the one-time-code flow that links it.
 * When the launching intent says a record exists, setup calls getSejam. Its callback pairs the
 * payload with the response dictionary in manageDataForInvoice and hands the rows to
 * InvoiceListAdapter. Tapping sendMeCode requests a code, and if the server confirms, a verify
 * dialog collects it and sendSejamCode hands it to SejamCodeCallback, which closes the dialog and
 * calls getSejam again. The dialog reference in show and the sendMeCode button are shared with
 * that callback so it can end the flow.
 */
package io.calrerex.messenger.activities.kyc

import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.TextView
import app.network.WalletApiClient
import com.google.gson.JsonObject
import io.calrerex.messenger.R
import io.calrerex.messenger.activities.BaseActivity
import io.calrerex.messenger.adapters.InvoiceListAdapter
import io.calrerex.messenger.helpers.AppUtils
import io.calrerex.messenger.helpers.InvoiceItem
import io.calrerex.messenger.models.SharedPreferencesHandler
import io.calrerex.messenger.models.sejam.SejamData
import io.calrerex.messenger.views.ToastUtils
import kotlinx.android.synthetic.main.activity_add_sejam.*
import rb.SejamCallback
import rb.ShaparakInfo

class AddSejamActivity : BaseActivity() {
    var memory = SharedPreferencesHandler(null)
    /**
     * Label lookup for payload keys, set from each successful response before manageDataForInvoice
     * reads it; as a lateinit property, reading it before the first load throws
     * UninitializedPropertyAccessException.
     */
    lateinit var dictionary: JsonObject
    /**
     * The current verify dialog, kept internal so SejamCodeCallback can dismiss it once a code is
     * accepted.
     */
    internal var show: AlertDialog? = null
    /**
     * Reused across loads: manageDataForInvoice clears and refills this same list and returns it
     * to the adapter.
     */
    var invoiceList = ArrayList<InvoiceItem>()
    /**
     * Read from the launching intent; it is false when the extra is missing, and then nothing is
     * fetched on open.
     */
    private var sejamStatus = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_sejam)
        setup()
    }

    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }

    fun setup() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Dark status-bar icons on API 23 and later; the assignment replaces any other system
            // UI flags on the decor view.
            this.window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        }
        setSupportActionBar(toolbar)

        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(false)
        supportActionBar?.setDisplayShowTitleEnabled(false)

        // Fills the info text's format argument with the national code held in memory.
        description.text = String.format(getString(io.calrerex.messenger.R.string.addSejamInfo), memory.loadNationalCode())


        intent?.extras?.apply {
            sejamStatus = getBoolean(sejamStatusKey)
        }

        // Only a screen opened with sejamStatus true fetches the record; otherwise just the
        // request button is wired.
        if (sejamStatus)
            getSejam()

        listeners()
    }

    internal fun getSejam() {
        // The spinner stays visible until the callback hides it, either directly on an empty
        // payload or error, or in showSejamInfoData after the list is bound.
        progress?.visibility = View.VISIBLE

        WalletApiClient.getInstance(this).getSejamInformation(object : SejamCallback {
            override fun onResult(result: Boolean, model: SejamData?, errorText: String?) {
                if (result) {
                    // A JSON null payload means the server has no Sejam data yet, so the
                    // empty-state text replaces the list.
                    if (model?.payload?.isJsonNull!!) {
                        noInfoTextView?.visibility = View.VISIBLE
                        recyclerView.visibility = View.GONE
                        progress?.visibility = View.GONE
                    } else {
                        noInfoTextView?.visibility = View.GONE
                        recyclerView.visibility = View.VISIBLE
                        // The dictionary must be stored before manageDataForInvoice runs, because
                        // that method looks up every label in it.
                        dictionary = model?.dictionary!!
                        showSejamInfoData(manageDataForInvoice(model?.payload!!))
                    }
                } else {
                    progress?.visibility = View.GONE
                    ToastUtils.showError(this@AddSejamActivity, errorText)
                }
            }

        })

    }

    // Pairs each payload value with its label from the dictionary, dropping entries without a label.
    private fun manageDataForInvoice(jsonObj: JsonObject): ArrayList<InvoiceItem> {
        // Clearing first keeps a reload from adding rows after those of the previous load.
        invoiceList.clear()

        jsonObj.entrySet().forEach {
            val invoiceItem = InvoiceItem()
            try {
                // Example: a payload entry a with value "1" and a dictionary entry a with value
                // "Label" give key Label and value 1, because toString() on a JSON string keeps
                // its quotes and replace strips every double quote in the text.
                val key = this@AddSejamActivity.dictionary[it.key]
                val value = jsonObj[it.key]
                if (key != null && value != null) {
                    invoiceItem.setKey(key.toString().replace("\"", ""))
                    invoiceItem.setValue(value.toString().replace("\"", ""))
                    invoiceList.add(invoiceItem)
                }
            } catch (e: Exception) {

            }
        }

        return invoiceList
    }

    private fun listeners() {
        sendMeCode.setOnClickListener {
            requestCode()
        }
    }

    private fun requestCode() {
        // The button stays disabled while the request runs and is re-enabled in both branches of
        // the callback.
        sendMeCode.isEnabled = false
        progress?.visibility = View.VISIBLE

        WalletApiClient.getInstance(this).requestSejamOtp(object : ShaparakInfo {
            override fun onResult(status: Boolean?, result: Boolean, errorText: String?) {
                if (result) {
                    sendMeCode.isEnabled = true
                    progress?.visibility = View.GONE
                    // The dialog opens only when the request succeeds and the server reports
                    // status true; a false status just clears the spinner.
                    if (status!!)
                        showDialogVerify()
                } else {
                    sendMeCode.isEnabled = true
                    progress?.visibility = View.GONE
                    ToastUtils.showError(this@AddSejamActivity, errorText)
                }
            }
        })
    }

    private fun showDialogVerify() {
        val builder = AlertDialog.Builder(this)
        val inflater = getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val dialogView: View
        dialogView = inflater.inflate(io.calrerex.messenger.R.layout.dialog_sejam_verify, null)

        builder.setView(dialogView)
        builder.create()

        // Not cancelable, so only the cancel button or an accepted code closes it.
        builder.setCancelable(false)
        // Stored in show so SejamCodeCallback can dismiss this dialog from outside.
        show = builder.show()
        // A transparent window background means only the inflated layout's own background is
        // drawn.
        show?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        dialogView.findViewById<TextView>(R.id.sejamVerifyText)?.apply {
            text = String.format(getString(io.calrerex.messenger.R.string.sejamVeryfyText), memory.loadNationalCode())
        }

        val dismissBtn = dialogView.findViewById<Button>(R.id.cancelBtn)
        dismissBtn?.setOnClickListener {
            show?.dismiss()
        }

        val confirmBtn = dialogView.findViewById<Button>(R.id.btn_send)
        confirmBtn?.setOnClickListener {
            val code = dialogView.findViewById<EditText>(R.id.code).text.toString()

            // An empty code shows an error toast and leaves the dialog open for another try.
            if (code.isNotEmpty()) {
                AppUtils.hideKeyboard(this)
                val sendBtn = dialogView.findViewById<Button>(R.id.btn_send)
                val progress = dialogView.findViewById<ProgressBar>(R.id.dialog_loader)
                sendSejamCode(code, sendBtn, progress)

            } else {
                ToastUtils.showError(this, getString(io.calrerex.messenger.R.string.enter_code))
            }
        }
    }

    private fun sendSejamCode(code: String, button: Button, progress: ProgressBar?) {
        progress?.visibility = View.VISIBLE
        // Disables both the dialog button and sendMeCode until SejamCodeCallback re-enables them
        // on either outcome.
        button.isEnabled = false
        sendMeCode.isEnabled = false

        WalletApiClient.getInstance(this).sendSejamCode(code, SejamCodeCallback(button, this, progress))
    }

    private fun showSejamInfoData(dataModel: ArrayList<InvoiceItem>) {
        val adapter = InvoiceListAdapter(this, dataModel)
        // Each load creates a new adapter over the shared invoiceList.
        recyclerView?.adapter = adapter

        progress?.visibility = View.GONE
    }

    /**
     * Callers build the launch intent here so the extra key always matches the one setup reads.
     */
    companion object SejamIntentFactory {

        private const val sejamStatusKey = "sejam_status"

        fun createIntent(
                context: Context,
                sejamStatus: Boolean
        ): Intent {
            return Intent(context, AddSejamActivity::class.java).apply {
                putExtra(sejamStatusKey, sejamStatus)
            }
        }
    }
}
