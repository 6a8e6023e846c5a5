/*
 * Lets the user create, edit or delete a direct-debit mandate. On start it loads the current
 * mandate, then the bank list, and only when both succeed does bindDataToViews fill the bank
 * spinner and the limit fields according to the mandate's status. The loaded status also sets the
 * mode: only ENABLED shows the delete button, and the confirmation dialog reads that button's
 * visibility to choose between an update and a new request. The spinner listener, the date picker
 * and the two request builders share the chosen bank, the server date string and the loaded
 * mandate through fields. A successful send or update opens the returned redirect link in a
 * browser, and a successful delete closes the screen.
 */
package io.calrerex.messenger.activities

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.Spinner
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar

import app.network.WalletApiClient
import app.resources4.ViewIds

import callbacks.DatePickedCallback

import io.calrerex.messenger.R
import io.calrerex.messenger.helpers.AppUtils
import io.calrerex.messenger.helpers.DialogHelper
import io.calrerex.messenger.helpers.PersianDateDialog
import io.calrerex.messenger.models.SharedPreferencesHandler
import io.calrerex.messenger.models.directdebit.bank.DirectDebitBanksCallback
import io.calrerex.messenger.models.directdebit.bank.DirectDebitBanksModel
import io.calrerex.messenger.models.directdebit.get.DirectDebitGetInfoCallback
import io.calrerex.messenger.models.directdebit.get.DirectDebitGetInfoData
import io.calrerex.messenger.models.directdebit.post.DirectDebitResponseData
import io.calrerex.messenger.models.directdebit.post.DirectDebitSendCallback
import io.calrerex.messenger.models.directdebit.post.DirectDebitSendData
import io.calrerex.messenger.views.ToastUtils

class DirectDebitActivity : BaseActivity() {

    /**
     * Name of the bank last chosen in the spinner, shown in the confirmation dialog and used to
     * look up bank_code_for_server; it stays null until the spinner reports a selection.
     */
    private var bankName: String? = null
    /**
     * Swift code of the chosen bank, passed as the bank argument of both the create and the update
     * request. If two banks share a name, the last one in banksData wins.
     */
    private var bank_code_for_server: String? = null
    /**
     * Set by the date picker callback, from formatDateForServer, or to the server's own value when
     * a PENDING or ENABLED mandate shows its date.
     */
    private var date_for_server: String? = null
    /**
     * Mandate loaded on start. It stays null when the server reports success without data, and
     * bindDataToViews then skips all status handling and leaves the fields empty.
     */
    private var directDebitInformation: DirectDebitGetInfoData? = null
    /**
     * banksNames, banksSwiftCodes and banksData are filled together in getBanks, so index i in
     * each list refers to the same bank and to spinner position i.
     */
    private val banksNames = ArrayList<String>()
    private val banksSwiftCodes = ArrayList<String>()
    private val banksData = ArrayList<DirectDebitBanksModel.DirectDebitBanksModelItem>()
    /**
     * Read only for isFa, which decides which of the picker's two date strings is shown in the
     * date field.
     */
    private val memory = SharedPreferencesHandler(null)

    /**
     * Label for btn_debit. It is reset to register_info on every bind and changed to edit only for
     * an ENABLED mandate.
     */
    private var btn_debit_text = ""

    /**
     * Runs only after both the mandate and the bank list have loaded. The adapter is built from
     * banksNames before any selection is made, so spinner indexes match banksData.
     */
    private fun bindDataToViews() {
        val bankAdapter = BankSpinnerAdapter(this, android.R.layout.simple_spinner_item, banksNames)
        bankAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        findViewById<Spinner>(ViewIds.spinner_banks).adapter = bankAdapter
        directDebitInformation?.let {
            findViewById<TextView>(ViewIds.tv_status_message).text = it.message ?: ""
            btn_debit_text = resources.getString(R.string.register_info)
            // A status that matches none of the four constants takes no branch, so only the
            // message and the register label are applied.
            when (it.status) {
                // A PENDING mandate prefills its limits but hides the delete button, so confirming
                // sends a new request rather than an update.
                PENDING -> {
                    findViewById<TextView>(ViewIds.tv_status_message).setTextColor(resources.getColor(R.color.orange_status))
                    findViewById<EditText>(ViewIds.etv_max_daily_debit).setText(it.maxDailyTransactionCount?.toString() ?: "")
                    findViewById<EditText>(ViewIds.etv_max_monthly_debit).setText(it.maxMonthlyTransactionCount?.toString() ?: "")
                    findViewById<EditText>(ViewIds.etv_max_per_trx).setText(it.maxTransactionAmount?.toString() ?: "")
                    findViewById<Button>(ViewIds.btn_delete_debit).visibility = View.GONE
                    it.expirationDate?.let {
                        // The field shows a date formatted for the current language, while
                        // date_for_server keeps the server's raw string so it can be sent back
                        // unchanged.
                        findViewById<EditText>(ViewIds.etv_valid_date).setText(AppUtils.formatExpirationDate(it, SharedPreferencesHandler(null).isFa))
                        date_for_server = it
                    }
                }
                // CANCELLED and REJECTED leave the limit fields empty, so the user must fill them
                // in again; the hidden delete button routes confirmation to the send path.
                CANCELLED -> {
                    findViewById<TextView>(ViewIds.tv_status_message).setTextColor(resources.getColor(R.color.red))
                    findViewById<Button>(ViewIds.btn_delete_debit).visibility = View.GONE
                }
                // ENABLED is the only status that shows the delete button, and that visibility is
                // what makes confirmation call the update request.
                ENABLED -> {
                    findViewById<TextView>(ViewIds.tv_status_message).setTextColor(resources.getColor(R.color.green))
                    findViewById<Button>(ViewIds.btn_delete_debit).visibility = View.VISIBLE
                    btn_debit_text = resources.getString(R.string.edit)
                    findViewById<EditText>(ViewIds.etv_max_daily_debit).setText(it.maxDailyTransactionCount?.toString() ?: "")
                    findViewById<EditText>(ViewIds.etv_max_monthly_debit).setText(it.maxMonthlyTransactionCount?.toString() ?: "")
                    findViewById<EditText>(ViewIds.etv_max_per_trx).setText(it.maxTransactionAmount?.toString() ?: "")
                    it.expirationDate?.let {
                        findViewById<EditText>(ViewIds.etv_valid_date).setText(AppUtils.formatExpirationDate(it, SharedPreferencesHandler(null).isFa))
                        date_for_server = it
                    }
                }
                REJECTED -> {
                    findViewById<TextView>(ViewIds.tv_status_message).setTextColor(resources.getColor(R.color.red))
                    findViewById<Button>(ViewIds.btn_delete_debit).visibility = View.GONE
                }
            }
            findViewById<Button>(ViewIds.btn_debit).text = btn_debit_text
            // Selects the mandate's bank by swift code. This has to follow the adapter assignment
            // above, because setSelection indexes into that adapter.
            showSelectedBankInSpinner(it.bankCode)
        }
        // Hides the progress bar shown by getDirectDebitInfo. Only the path where both requests
        // succeed reaches this line.
        findViewById<ProgressBar>(ViewIds.progress_bar).visibility = View.GONE

        // bankName and bank_code_for_server are set only from this listener, so no bank is chosen
        // for a request until the spinner reports a selection.
        spinnerOnItemClick()
    }

    /**
     * Asks the server to delete the mandate. If the call succeeds and data.status is true, it
     * shows a toast and finishes the activity; any other result hides the progress bar and shows
     * an error.
     */
    private fun deleteDirectDebitInfo() {
        findViewById<ProgressBar>(ViewIds.progress_bar).visibility = View.VISIBLE
        WalletApiClient.getInstance(this).deleteDirectDebitInfo(object : DirectDebitSendCallback {
            override fun direcDebitSendCallback(success: Boolean, data: DirectDebitResponseData?, message: String?) {
                if (success) {
                    data?.let {
                        if (it.status!!) {
                            ToastUtils.showMessage(this@DirectDebitActivity, this@DirectDebitActivity.getString(R.string.done_successfully))
                            finish()
                            return
                        }
                    }
                    // Reached when data is null or its status is false; an empty server message
                    // falls back to the server_error string.
                    findViewById<ProgressBar>(ViewIds.progress_bar).visibility = View.GONE
                    ToastUtils.showError(this@DirectDebitActivity, message.takeUnless { it.isNullOrEmpty() } ?: getString(R.string.server_error))
                } else {
                    findViewById<ProgressBar>(ViewIds.progress_bar).visibility = View.GONE
                    ToastUtils.showError(this@DirectDebitActivity, message)
                }
            }
        })
    }

    /**
     * Shows a summary of the entered values before anything is sent. OK sends or updates the
     * mandate, and Cancel only closes the dialog.
     */
    private fun dialogPreConfirm() {
        val dialogBuilder = AlertDialog.Builder(this)
        val inflater = this.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val dialogView = inflater.inflate(R.layout.dialog_confirm_direct_debit, null)
        dialogBuilder.setView(dialogView)
        dialogBuilder.create()
        dialogBuilder.setCancelable(false)
        // The dialog is not cancelable, so only its two buttons close it.
        val alertDialog = dialogBuilder.show()

        // A transparent window background leaves only the inflated layout's own background
        // visible.
        alertDialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        dialogView?.findViewById<TextView>(ViewIds.tv_confirm_bank_name)?.text = bankName
        dialogView?.findViewById<TextView>(ViewIds.tv_confirm_max_daily)?.text = findViewById<EditText>(ViewIds.etv_max_daily_debit).text.toString()
        dialogView?.findViewById<TextView>(ViewIds.tv_confirm_max_monthly)?.text = findViewById<EditText>(ViewIds.etv_max_monthly_debit).text.toString()
        // Only the per-transaction amount goes through formatAmount; the other values are copied
        // exactly as typed.
        dialogView?.findViewById<TextView>(ViewIds.tv_confirm_max_per_trx)?.text = AppUtils.formatAmount(findViewById<EditText>(ViewIds.etv_max_per_trx).text.toString())
        dialogView?.findViewById<TextView>(ViewIds.tv_confirm_valid_date)?.text = findViewById<EditText>(ViewIds.etv_valid_date).text.toString()
        dialogView?.findViewById<Button>(ViewIds.btn_confirm_cancel)?.setOnClickListener {
            alertDialog?.dismiss()
        }
        dialogView?.findViewById<Button>(ViewIds.btn_confirm_ok)?.setOnClickListener {
            // The delete button's visibility serves as the mode flag. It is visible only after an
            // ENABLED bind, so an existing mandate is updated; in every other case a new one is
            // sent.
            if (findViewById<Button>(ViewIds.btn_delete_debit).visibility == View.VISIBLE) {
                updateDirectDebitInfoRequest()
            } else {
                sendDirectDebitInfoRequest()
            }
            alertDialog?.dismiss()
        }
    }

    /**
     * Turns a picked date into the string the server receives. For example "1402/7/5" becomes
     * "1402-7-5", and if normalizeDate leaves it unchanged the split yields 1402, 7 and 5, giving
     * "1402-07-05T01:01:01Z".
     */
    private fun formatDateForServer(date: String): String {
        val date30 = if (date.contains("/")) {
            date.replace("/", "-")
        } else {
            date
        }
        var date20 = AppUtils.normalizeDate(date30)
        val parts = date20.split("-")
        var myDate = ""
        try {
            val p1 = parts[0]
            val p2 = parts[1]
            var p3 = parts[2]
            // Day and month values below 10 get a leading zero, so "7" becomes "07"; the year is
            // used as it stands.
            if (p3.toInt() < 10) {
                p3 = "0$p3"
            }
            val p22 = if (p2.toInt() < 10) {
                "0$p2"
            } else {
                p2
            }
            myDate = "$p1-$p22-${p3}T01:01:01Z"

        } catch (e: Exception) {
            // Any date with fewer than three parts, or with a day or month that does not parse as
            // an integer, lands here. myDate then stays empty, and that empty string becomes
            // date_for_server.
            Log.i("MyDate", "date excep : " + parts)
        }
        return myDate
    }

    /**
     * Loads the banks offered for direct debit and rebuilds the three parallel lists. On success,
     * bindDataToViews runs; on failure, the progress bar is hidden and the error is shown.
     */
    private fun getBanks() {

        WalletApiClient.getInstance(this).getBanksForDirectDebit(object : DirectDebitBanksCallback {
            override fun banksCallback(success: Boolean, model: DirectDebitBanksModel?, message: String?) {
                if (success) {
                    // Clearing first keeps the three lists aligned and free of duplicates if this
                    // runs more than once.
                    banksNames.clear()
                    banksSwiftCodes.clear()
                    banksData.clear()
                    banksData.addAll(model!!)
                    banksData.forEach {
                        banksNames.add(it.name!!)
                        banksSwiftCodes.add(it.swiftCode!!)
                    }
                    // The spinner adapter is built from banksNames, so binding must wait until the
                    // lists are filled.
                    bindDataToViews()
                } else {
                    findViewById<ProgressBar>(ViewIds.progress_bar).visibility = View.GONE
                    ToastUtils.showError(this@DirectDebitActivity, message)
                }
            }
        })

    }

    /**
     * First step of the loading chain: it shows the progress bar and fetches the current mandate,
     * and only on success does it go on to getBanks.
     */
    private fun getDirectDebitInfo() {
        findViewById<ProgressBar>(ViewIds.progress_bar).visibility = View.VISIBLE
        WalletApiClient.getInstance(this).getDirectDebitInfo(object : DirectDebitGetInfoCallback {
            override fun directDebitInfoCallback(success: Boolean, data: DirectDebitGetInfoData?, message: String?) {
                if (success) {
                    data?.let {
                        directDebitInformation = it
                    }
                    // The banks are requested only after the mandate call succeeds, so
                    // bindDataToViews already sees directDebitInformation. A failure here leaves
                    // the spinner without an adapter.
                    getBanks()
                } else {
                    findViewById<ProgressBar>(ViewIds.progress_bar).visibility = View.GONE
                    ToastUtils.showError(this@DirectDebitActivity, message)
                }
            }
        })
    }

    /**
     * Opens the URL with an ACTION_VIEW intent in a new task and adds a boolean "new_window" extra
     * set to true.
     */
    private fun goToBrowser(url: String) {
        val browserIntent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
        val bundle = Bundle()
        bundle.putBoolean("new_window", true)
        browserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        browserIntent.putExtras(bundle)
        startActivity(browserIntent)
    }

    private fun listeners() {
        // Tapping the date field hides the keyboard and opens the date picker instead of allowing
        // typed input.
        findViewById<EditText>(ViewIds.etv_valid_date).setOnClickListener {
            AppUtils.hideKeyboard(this)
            PersianDateDialog.showDatePickerDialog(this@DirectDebitActivity, true, object : DatePickedCallback {
                override fun onDatePicked(date: String?, date20: String?) {
                    // The language setting only changes which picker string is displayed; in both
                    // cases slashes are shown as dashes.
                    if (memory.isFa) {
                        findViewById<EditText>(ViewIds.etv_valid_date)?.setText(date?.replace("/", "-"))
                    } else {
                        findViewById<EditText>(ViewIds.etv_valid_date)?.setText(date20?.replace("/", "-"))
                    }
                    // The server value always comes from date20, whatever the display language.
                    date_for_server = formatDateForServer(date20!!)
                }
            })
        }

        // Checks only that all four fields are non-empty. Numeric checks happen later, when send
        // or update parses the values and its catch shows server_error.
        findViewById<Button>(ViewIds.btn_debit).setOnClickListener {
            if (findViewById<EditText>(ViewIds.etv_max_daily_debit).text.isNotEmpty() &&
                    findViewById<EditText>(ViewIds.etv_max_monthly_debit).text.isNotEmpty() &&
                    findViewById<EditText>(ViewIds.etv_max_per_trx).text.isNotEmpty() &&
                    findViewById<EditText>(ViewIds.etv_valid_date).text.isNotEmpty()) {
                // A failure to hide the keyboard is ignored so the confirmation dialog still
                // opens.
                try {
                    AppUtils.hideKeyboard(this@DirectDebitActivity)
                } catch (e: Exception) {
                }
                dialogPreConfirm()
            } else {
                ToastUtils.showError(this@DirectDebitActivity, getString(R.string.fill_all_fields))
            }
        }
        findViewById<Button>(ViewIds.btn_delete_debit).setOnClickListener {
            deleteDirectDebitInfo()
        }
        findViewById<ImageView>(ViewIds.iv_info).setOnClickListener {
            DialogHelper.showImageDialog(DialogHelper.directDebitUrl, this@DirectDebitActivity)
        }

    }

    /**
     * Builds the request for a new mandate from the form and the shared bank and date fields. A
     * successful response with status true opens its redirect link.
     */
    private fun sendDirectDebitInfoRequest() {
        try {
            findViewById<ProgressBar>(ViewIds.progress_bar).visibility = View.VISIBLE
            // toInt and toLong throw on non-numeric or overflowing text; for example, a daily
            // limit of 3000000000 does not fit in an Int. The catch below then hides the progress
            // bar and shows server_error.
            val dDailyMax = findViewById<EditText>(ViewIds.etv_max_daily_debit).text.toString().toInt()
            val dMonthlyMax = findViewById<EditText>(ViewIds.etv_max_monthly_debit).text.toString().toInt()
            val dMaxPrice = findViewById<EditText>(ViewIds.etv_max_per_trx).text.toString().toLong()
            val dMData = DirectDebitSendData(bank_code_for_server, date_for_server, dDailyMax, dMonthlyMax, dMaxPrice)
            WalletApiClient.getInstance(this).sendDirectDebitInfo(object : DirectDebitSendCallback {
                override fun direcDebitSendCallback(success: Boolean, data: DirectDebitResponseData?, message: String?) {
                    if (success) {
                        data?.let {
                            findViewById<ProgressBar>(ViewIds.progress_bar).visibility = View.GONE
                            if (it.status!!) {
                                Log.i("MyError", "link : " + it.redirectUrl)
                                // Opens the fallback address when the response has no redirect
                                // URL.
                                goToBrowser(it.redirectUrl ?: "https://google.com")
                                return
                            }
                        }
                        findViewById<ProgressBar>(ViewIds.progress_bar).visibility = View.GONE
                        ToastUtils.showError(this@DirectDebitActivity, message.takeUnless { it.isNullOrEmpty() } ?: getString(R.string.server_error))
                    } else {
                        findViewById<ProgressBar>(ViewIds.progress_bar).visibility = View.GONE
                        ToastUtils.showError(this@DirectDebitActivity, message)
                    }
                }
            }, dMData)
        } catch (e: Exception) {
            ToastUtils.showError(this@DirectDebitActivity, getString(R.string.server_error))
            findViewById<ProgressBar>(ViewIds.progress_bar).visibility = View.GONE
        }
    }

    /**
     * On API 23 and later it sets a light status bar. It installs the toolbar as the action bar
     * with only the up arrow, with no home icon and no title.
     */
    private fun setup() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Dark icons on a light status bar
            window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        }
        setSupportActionBar(findViewById<Toolbar>(ViewIds.toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(false)
        supportActionBar?.setDisplayShowTitleEnabled(false)
    }

    /**
     * Scans every bank, so if several share the swift code the last index is selected. A null code
     * or no match leaves the spinner at its default position.
     */
    private fun showSelectedBankInSpinner(swiftCode: String?) {
        swiftCode?.let {
            banksData.forEachIndexed { index, item ->
                if (item.swiftCode.equals(swiftCode)) {
                    findViewById<Spinner>(ViewIds.spinner_banks).setSelection(index)
                }
            }
        }
    }

    private fun spinnerOnItemClick() {
        findViewById<Spinner>(ViewIds.spinner_banks).setOnItemSelectedListener(object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                // The position indexes banksNames directly, which is valid because the adapter was
                // built from that same list.
                bankName = banksNames[position]
                // Maps the chosen name back to its swift code. A name that appears more than once
                // resolves to its last entry.
                banksData.forEach {
                    if (it.name.equals(bankName)) {
                        bank_code_for_server = it.swiftCode
                    }
                }
            }

            // When nothing is selected, the previous bankName and bank_code_for_server are kept.
            override fun onNothingSelected(parent: AdapterView<*>?) {
                return
            }
        })

    }

    /**
     * Same inputs and parsing as sendDirectDebitInfoRequest, but it calls updateDirectDebit. It is
     * reached only while the delete button is visible, which means an ENABLED mandate.
     */
    private fun updateDirectDebitInfoRequest() {
        try {
            findViewById<ProgressBar>(ViewIds.progress_bar).visibility = View.VISIBLE
            val dDailyMax = findViewById<EditText>(ViewIds.etv_max_daily_debit).text.toString().toInt()
            val dMonthlyMax = findViewById<EditText>(ViewIds.etv_max_monthly_debit).text.toString().toInt()
            val dMaxPrice = findViewById<EditText>(ViewIds.etv_max_per_trx).text.toString().toLong()
            // date_for_server already carries the time suffix, from formatDateForServer or the server
            val dMData = DirectDebitSendData(bank_code_for_server, date_for_server, dDailyMax, dMonthlyMax, dMaxPrice)
            WalletApiClient.getInstance(this).updateDirectDebit(object : DirectDebitSendCallback {
                override fun direcDebitSendCallback(success: Boolean, data: DirectDebitResponseData?, message: String?) {
                    if (success) {
                        data?.let {
                            findViewById<ProgressBar>(ViewIds.progress_bar).visibility = View.GONE
                            if (it.status!!) {
                                // Opens this fallback address when the response has no redirect
                                // URL.
                                goToBrowser(it.redirectUrl ?: "https://app.example/")
                                return
                            }
                        }
                        findViewById<ProgressBar>(ViewIds.progress_bar).visibility = View.GONE
                        ToastUtils.showError(this@DirectDebitActivity, message.takeUnless { it.isNullOrEmpty() } ?: getString(R.string.server_error))
                    } else {
                        findViewById<ProgressBar>(ViewIds.progress_bar).visibility = View.GONE
                        ToastUtils.showError(this@DirectDebitActivity, message)
                    }
                }
            }, dMData)
        } catch (e: Exception) {
            ToastUtils.showError(this@DirectDebitActivity, getString(R.string.server_error))
            findViewById<ProgressBar>(ViewIds.progress_bar).visibility = View.GONE
        }
    }

    /**
     * The layout must be set before getDirectDebitInfo touches the progress bar. The load request
     * starts before the toolbar and the listeners are set up.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_direct_debit)
        getDirectDebitInfo()
        setup()
        listeners()
    }

    /**
     * The toolbar's up arrow behaves like Back, and returning true marks the navigation as
     * handled.
     */
    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }

    /**
     * Integer status codes matched against directDebitInformation.status in bindDataToViews.
     */
    companion object {
        private const val CANCELLED = -1
        private const val ENABLED = 0
        private const val PENDING = 1
        private const val REJECTED = -2
    }

    /**
     * Bank spinner adapter that applies a font loaded once per adapter from assets to both the
     * closed view and the drop-down rows, and caps their width at the same dimension.
     */
    private class BankSpinnerAdapter(context: Context, resource: Int, objects: MutableList<String>) : ArrayAdapter<String>(context, resource, objects) {
        private val typeface: Typeface = Typeface.createFromAsset(context.assets, "fonts/iran_light.ttf")

        /**
         * Drop-down rows get 15 px of vertical padding, compared with 8 px on the closed view. The
         * text size of 16 is in sp, and the padding values are raw pixels.
         */
        override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup?): View {
            val view: TextView = super.getDropDownView(position, convertView, parent) as TextView
            view.setTypeface(typeface, Typeface.NORMAL)
            view.textSize = 16f
            view.maxWidth = context.resources.getDimensionPixelSize(R.dimen._240sdp)
            view.setPadding(12, 15, 12, 15)
            return view
        }

        /**
         * The closed spinner view uses the same font, size and width cap as the drop-down rows,
         * with tighter vertical padding.
         */
        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            val view: TextView = super.getView(position, convertView, parent) as TextView
            view.setTypeface(typeface, Typeface.NORMAL)
            view.maxWidth = context.resources.getDimensionPixelSize(R.dimen._240sdp)
            view.textSize = 16f
            view.setPadding(12, 8, 12, 8)
            return view
        }
    }
}
