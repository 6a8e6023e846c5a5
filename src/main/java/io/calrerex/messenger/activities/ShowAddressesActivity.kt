/*
 * Shows and edits the list of account addresses stored on one contact, keeping an in-memory string
 * list, the adapter and the contact's serialized JSON array in step. onCreate reads the contact
 * from the intent extras, parses its stellarAddress into list and copies that into addressList
 * through initRecyclerView. The add and edit dialogs then change addressList, rewrite
 * contact.stellarAddress from it, save through ContactsRepository and roll the list back when the
 * save reports FAILED. In the add dialog, input containing "*" is resolved through a federation
 * server after a one-second typing pause, and a QR scan started there returns through
 * onActivityResult into manageResult.
 */
package io.calrerex.messenger.activities

import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.AsyncTask
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.animation.AnimationUtils
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ProgressBar
import android.widget.TextView

import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import app.resources4.ViewIds

import io.calrerex.messenger.helpers.DebugLog
import repository.ContactsRepository
import json.JsonArray
import json.JsonRequestBody

import callbacks.ContactEditCallback
import common.SaveResult

import io.calrerex.messenger.R
import io.calrerex.messenger.WalletApplication
import io.calrerex.messenger.adapters.ShowAddressAdapter
import io.calrerex.messenger.helpers.AppUtils
import io.calrerex.messenger.models.Contact
import io.calrerex.messenger.models.SharedPreferencesHandler
import io.calrerex.messenger.views.RecyclerSectionItemDecoration
import io.calrerex.messenger.views.ToastUtils

import scanner.QrScanner

import org.calrerex.sdk.KeyPair
import org.calrerex.sdk.federation.FederationServer

/**
 * Implements ContactEditCallback so the adapter can ask this screen to open the edit dialog for a
 * row.
 */
class ShowAddressesActivity : BaseActivity(), ContactEditCallback {

    /**
     * Set from the intent extras in onCreate. The save paths use name!! and phone!!, so a null
     * contact or a null name or phone throws there.
     */
    var contact: Contact? = null
    lateinit var adapter: ShowAddressAdapter
    lateinit var list: JsonArray
    /**
     * Debounces federation lookups: afterTextChanged cancels and reposts runnable on it.
     */
    private lateinit var handler: Handler
    /**
     * View of the add dialog, null until showAddAddressDialog has run once. manageResult uses it
     * with !!, which holds because scans are only started from that dialog.
     */
    private var rootView: View? = null
    /**
     * The dialog shown most recently, add or edit, so one field serves the dismiss calls of both.
     */
    private var show: AlertDialog? = null
    var memory = SharedPreferencesHandler(null)
    /**
     * Working copy of the contact's addresses, passed to the adapter; each change is followed by
     * notifyDataSetChanged, and contact.stellarAddress is rebuilt from it before every save.
     */
    var addressList = ArrayList<String>()
    /**
     * Assigned only in showAddAddressDialog, so startHandler before that dialog opens throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var runnable: Runnable

    /**
     * position indexes addressList directly, so it must be a valid row index there.
     */
    override fun callback(position: Int) {
        showEditDialog(position)
    }

    /**
     * parseActivityResult gives null for results that are not from the scanner, which are handed
     * to super.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        val result = QrScanner.parseActivityResult(requestCode, resultCode, data)
        if (result != null) {
            // Null contents on a scanner result means the scan was cancelled, so only an error
            // toast is shown.
            if (result.contents == null) {
                ToastUtils.showError(
                    this,
                    resources.getString(R.string.scan_canceled)
                )
            } else {
                val contents = result.contents
                manageResult(contents)
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    /**
     * list must be parsed before initRecyclerView runs, since that method copies list into
     * addressList.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_show_addresses)

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        }


        handler = Handler()
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)
        supportActionBar?.setDisplayShowTitleEnabled(true)



        findViewById<RecyclerView>(ViewIds.addressRecyclerView).layoutManager = LinearLayoutManager(this)



        // The contact extra is optional; with none, contact stays null and list becomes an empty
        // array.
        if(intent?.extras?.getParcelable<Contact>(ARG_CONTACT) != null) {
            contact = intent?.extras?.getParcelable(ARG_CONTACT)

        }

         // check contact for null
        list = if(contact?.stellarAddress.isNullOrEmpty())
            JsonArray()
        else JsonArray(contact?.stellarAddress.toString())


        // A "newContact_address" extra replaces both the contact and the parsed list taken from
        // the "contact" extra, so it wins when both are present.
        if(intent?.extras?.getParcelable<Contact>("newContact_address") != null) {
            contact = intent?.extras?.getParcelable("newContact_address")

            list = JsonArray(contact?.stellarAddress.toString())
            // Passing the extra's own address means an empty address here shows the empty view
            // instead of filling the list.
            initRecyclerView((intent?.extras?.getParcelable<Contact>("newContact_address")!!).stellarAddress)
            listeners()

        }else {
            initRecyclerView(contact?.stellarAddress)
            listeners()

        }

        val contactName = findViewById<TextView>(ViewIds.contactNameTextView)
        contactName.text = contact?.name

    }


    /**
     * Runs the federation lookup one second later; callers remove any pending copy first so only
     * the last edit triggers a lookup.
     */
    fun startHandler() {
        handler.postDelayed(runnable, 1000)
    }

    /**
     * Serializes the list in order; an empty list gives the string form of an empty JsonArray, not
     * an empty string.
     */
    private fun convertListToJArray(addressList: ArrayList<String>): String {

        var jsonArray = JsonArray()

        addressList.forEach {
            jsonArray.add(it)
        }
        return jsonArray.toString()
    }


    /**
     * A nested, not inner, class, so it reaches the activity only through the three views it is
     * given.
     */
    class ResolveAddressTask(
        private val tv: EditText,
        private val loader: ProgressBar,
        private val rootview: View
    ) : AsyncTask<String, String, String>() {


        /**
         * params[0] is the domain and params[1] the full address, so for "a*b" the server for "b"
         * is asked to resolve "a*b". Any failure, network or parsing, becomes "".
         */
        override fun doInBackground(vararg params: String): String {
            return try {
                FederationServer.createForDomain(
                    params[0],
                    "android_v" + WalletApplication.appVersion
                ).resolveAddress(params[1]).accountId
            } catch (e: Exception) {
                ""
            }
        }

        /**
         * The loader is hidden whatever the outcome, so a failed lookup simply leaves the typed
         * text in place.
         */
        override fun onPostExecute(result: String?) {
            super.onPostExecute(result)
            loader.visibility = View.GONE
            if (result != null) {
                // Filters out the "" failure value: a length of 0 skips the update and leaves the
                // add button as the watcher set it.
                if (result.length > 5) {
                    tv.setText(result)
                    // setText above fires afterTextChanged synchronously, which resets
                    // isFromCalrerexId to false, so the flag must be set after it to survive.
                    isFromCalrerexId = true
                    rootview.findViewById<Button>(ViewIds.addButton).isEnabled = true

                }
            }
        }


    }

    /**
     * Inflates a fresh view on each call and stores it in rootView, replacing the runnable and
     * watcher of any earlier add dialog.
     */
    private fun showAddAddressDialog() {

        val dialogBuilder = AlertDialog.Builder(this)
        rootView =
            (this.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater)
                .inflate(R.layout.add_address_dialog, null)

        dialogBuilder.setView(rootView)
        dialogBuilder.create()
        show = dialogBuilder.show()
        (show as AlertDialog).window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        val addressView = (rootView as View).findViewById<EditText>(ViewIds.addressEditText)

        // Input is constrained by AppUtils.sentToIdFilter before any watcher logic sees it.
        addressView.filters = arrayOf(AppUtils.sentToIdFilter)


        (rootView as View).findViewById<Button>(ViewIds.addButton).isEnabled = false



            // Reads the text at run time, not when posted, so it uses what the field holds one
            // second after the last edit.
            runnable = Runnable {

                try {
                    val data = (rootView as View).findViewById<EditText>(ViewIds.addressEditText).text.toString()

                    // For "a*b", splitData[1] is "b". Text with nothing after a "*" can throw
                    // here, and the empty catch below swallows it, so no lookup happens.
                    val splitData = data.split("*")


                    // The loader is made visible only after execute returns, so an exception while
                    // building the task leaves it hidden.
                    ResolveAddressTask(
                        (rootView as View).findViewById<EditText>(ViewIds.addressEditText),
                        (rootView as View).findViewById<ProgressBar>(ViewIds.loader),
                        rootView as View
                    ).execute(splitData[1], data)

                    (rootView as View).findViewById<ProgressBar>(ViewIds.loader).visibility = View.VISIBLE

                } catch (e: Exception) {

                }


            }


            (rootView as View).findViewById<EditText>(ViewIds.addressEditText).addTextChangedListener(object :
                TextWatcher {
                // Runs for user typing and for programmatic setText calls such as the resolved id
                // or a scanned destination, so every input path goes through this check.
                override fun afterTextChanged(editable: Editable?) {

                    (rootView as View).findViewById<ProgressBar>(ViewIds.loader).visibility = View.GONE
                    isFromCalrerexId = false

                    val data = (rootView as View).findViewById<EditText>(ViewIds.addressEditText).text.toString()
                    // Text of exactly 56 characters enables Add with no lookup. Text with no "*"
                    // and any other length disables it. Text with a "*" and a different length
                    // schedules a lookup, leaving the button state unchanged.
                    if (data.indexOf("*") == -1 || data.length == 56) {
                        if (data.length == 56) {
                            (rootView as View).findViewById<Button>(ViewIds.addButton).isEnabled = true

                        } else {


                            (rootView as View).findViewById<Button>(ViewIds.addButton).isEnabled = false


                        }
                    } else {
                        // Cancelling first makes this a debounce: five quick keystrokes lead to
                        // one lookup, one second after the last.
                        handler.removeCallbacks(runnable)
                        startHandler()
                    }

                }

                override fun beforeTextChanged(
                    s: CharSequence?,
                    start: Int,
                    count: Int,
                    after: Int
                ) {
                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                }

            })

        (rootView as View).findViewById<Button>(ViewIds.addButton).setOnClickListener {
            // Empty input only shows an error and keeps the dialog open; the message is picked
            // between two literal strings by memory.isFa().
            if ((rootView as View).findViewById<EditText>(ViewIds.addressEditText).text == null || (rootView as View).findViewById<EditText>(
                    ViewIds.addressEditText
                ).text.isEmpty()
            ) {
                if (memory.isFa()) {
                    ToastUtils.showError(
                        this,
                        "لطفا آدرس را وارد نمایید"
                    )
                } else {
                    ToastUtils.showError(
                        this,
                        "Please enter the address"
                    )
                }
            } else {


                // The entry is appended before saving, so the FAILED branch can undo it by
                // removing the last element.
                addressList.add(
                    (rootView as View).findViewById<EditText>(ViewIds.addressEditText).text.toString().trim()
                )

                contact?.stellarAddress = convertListToJArray(addressList)

                // saveContact receives the whole serialized list, not just the new entry, and its
                // SaveResult drives the branches below.
                val status = ContactsRepository.getInstance(applicationContext)
                    .saveContact(contact?.name!!,contact?.stellarAddress.toString(),contact?.phone!!)

                when(status){

                    SaveResult.INSERTED, SaveResult.UPDATED->{
                        DebugLog.log("data inserted")
                        ToastUtils.showSuccess(
                            this,
                            resources.getString(R.string.calrerex_address_inserted)
                        )
                        (show as AlertDialog).dismiss()
                    }
                    SaveResult.FAILED->{
                        DebugLog.log("failed to update contact")
                        ToastUtils.showError(
                            this,
                            resources.getString(R.string.calrerex_address_failed_to_be_added)
                        )
                        // Rollback: drop the entry just appended and rebuild stellarAddress so the
                        // contact matches the list again.
                        addressList.removeAt(addressList.size - 1)
                        contact?.stellarAddress = convertListToJArray(addressList)
                        (show as AlertDialog).dismiss()
                    }

                }


                // Runs after success and failure alike, so the list shows the rolled-back state
                // when the save failed.
                adapter.notifyDataSetChanged()
                if(contact?.stellarAddress.isNullOrEmpty()){
                    findViewById<TextView>(ViewIds.emptyView).visibility = View.VISIBLE
                } else {
                    findViewById<TextView>(ViewIds.emptyView).visibility = View.GONE

                }



                (show as AlertDialog).dismiss()

            }
        }


        (rootView as View).findViewById<ImageButton>(ViewIds.scanButton).setOnClickListener {
            initiateScan()
        }
    }

    /**
     * Uses a local view, not rootView, so editing never disturbs the add dialog's state.
     */
    private fun showEditDialog(position: Int) {
        val dialogBuilder = AlertDialog.Builder(this)
        val layoutView = (this.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater)
            .inflate(R.layout.edit_address_dialog, null)

        dialogBuilder.setView(layoutView)
        dialogBuilder.create()

        show = dialogBuilder.show()
        (show as AlertDialog).window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        // Pre-fills the current value; an out-of-range position throws here, before the dialog's
        // buttons exist.
        layoutView.findViewById<EditText>(ViewIds.editAddressEditText).setText(addressList[position])

        // The dismiss after the if-else means the dialog closes even when the field was empty and
        // only the error toast was shown.
        layoutView.findViewById<Button>(ViewIds.saveButton).setOnClickListener {
            if (layoutView.findViewById<EditText>(ViewIds.editAddressEditText).text == null || layoutView.findViewById<EditText>(
                    ViewIds.editAddressEditText
                ).text.isEmpty()
            ) {

                ToastUtils.showError(
                    this,
                    getString(R.string.fill_the_address)
                )
            } else {


                // Kept so a FAILED save can restore the entry in place.
                val oldAddress = addressList[position]
                addressList[position] =
                    layoutView.findViewById<EditText>(ViewIds.editAddressEditText).text.toString().trim()

                contact?.stellarAddress = convertListToJArray(addressList)

                val status = ContactsRepository.getInstance(applicationContext)
                    .saveContact(contact?.name!!,contact!!.stellarAddress.toString(),contact?.phone!!)

                when(status){

                    SaveResult.INSERTED, SaveResult.UPDATED->{
                        DebugLog.log("data updated")
                        ToastUtils.showSuccess(
                            this,
                            resources.getString(R.string.calrerex_address_updated)
                        )
                    }
                    SaveResult.FAILED->{
                        DebugLog.log("failed to update contact")
                        ToastUtils.showError(
                            this,
                            resources.getString(R.string.calrerex_address_failed_to_be_added)
                        )
                        // Restores the previous value and reserializes, so a failed edit leaves
                        // list and contact unchanged.
                        addressList[position] = oldAddress
                        contact?.stellarAddress = convertListToJArray(addressList)
                    }

                }



                // Refreshes only on the non-empty path; an empty submit changes nothing to redraw.
                adapter.notifyDataSetChanged()

            }
            (show as AlertDialog).dismiss()

        }
    }

    private fun listeners() {

        findViewById<Button>(ViewIds.addAddressButton).setOnClickListener { showAddAddressDialog() }
    }


    /**
     * The result comes back through onActivityResult; beeping is off and only QR codes are
     * accepted.
     */
    private fun initiateScan() {

        QrScanner(this)
            .setBeepEnabled(false)
            .setDesiredBarcodeFormats("QR_CODE")
            .initiateScan()


    }


    /**
     * Decides whether the current account holds a balance matching the scanned asset code; the
     * first matching balance returns true.
     */
    private fun haveTrust(code: String): Boolean {

        WalletApplication.accountStore().getBalances(AppUtils.getCurrentAccountId()).forEach {
                // A balance with no asset code or the code "native" matches any requested code
                // containing "PMN", so code "PMN" with only a native balance returns true.
                if (it.assetCode.orElse(null) == null) {
                    if (code.contains("PMN")) {

                        return true
                    }
                }
                else if (it.assetCode.orElse(null) == "native") {
                    if (code.contains("PMN")) {

                        return true
                    }
                }

                // Any other balance matches only on exact equality, so "ABC" does not match a
                // balance coded "abc".
                if (it.assetCode.orElse(null) == code) {

                    return true
                }
            }


        return false
    }

    /**
     * Handles a scanned payload: parsed fields feed the address field and, when the account holds
     * a matching balance, a SendActivity is opened.
     */
    private fun manageResult(address: String) {

        try {
            // If parsing or any getString below throws, the outer catch puts the raw scanned text
            // into the address field instead.
            val stellarUri = JsonRequestBody(address)

            // This setText also fires the add dialog's watcher, so a 56-character destination
            // enables Add.
            rootView!!.findViewById<EditText>(ViewIds.addressEditText).setText(stellarUri.getString("destination"))

            if(haveTrust(stellarUri.getString("code"))) {
                try {
                    // Used only as a check: an exception here skips startActivity and shakes the
                    // field with an error toast.
                    KeyPair.fromAccountId(stellarUri.getString("destination"))
                    startActivity(

                        SendActivity.newIntent(
                            this,
                            stellarUri.getString("destination"),
                            stellarUri.getString("code"),
                            stellarUri.getString("issuer"),
                            stellarUri.getString("amount"),
                            stellarUri.getString("memo-value")
                        )
                    )
                    this.overridePendingTransition(R.anim.slide_in_up, R.anim.stay)
                } catch (e: Exception) {
                    val anim = AnimationUtils.loadAnimation(
                        this,
                        R.anim.shake
                    )
                    rootView!!.findViewById<EditText>(ViewIds.addressEditText).startAnimation(anim)
                    ToastUtils.showError(
                        this,
                        getString(R.string.your_public_key_is_not_valid_address)
                    )

                }
            }
            else {
                ToastUtils.showError(
                    this,
                    getString(R.string.YouDontHaveTrustLineTo) + " " + stellarUri.getString("code")
                )
            }

        } catch (e: Exception) {
            // Fallback for payloads that do not parse, so a plain scanned address still lands in
            // the field for the watcher to check.
            rootView!!.findViewById<EditText>(ViewIds.addressEditText).setText(address)
        }


    }

    /**
     * Builds the adapter on addressList and fills that list from list only when address is
     * non-empty; address is just the emptiness test, the entries come from list.
     */
    private fun initRecyclerView(address: String?) {

        adapter = ShowAddressAdapter(this,addressList,this,contact)

        findViewById<RecyclerView>(ViewIds.addressRecyclerView).adapter = adapter
        // With no decorations a divider is added; with two, the one at index 1 is removed before
        // the section decoration below is added again. Other counts are left as they are.
        when (findViewById<RecyclerView>(ViewIds.addressRecyclerView).itemDecorationCount) {

            0 -> {

                findViewById<RecyclerView>(ViewIds.addressRecyclerView).addItemDecoration(
                    DividerItemDecoration(
                        findViewById<RecyclerView>(ViewIds.addressRecyclerView).context,
                        DividerItemDecoration.VERTICAL
                    )
                )

            }
            2 -> {

                findViewById<RecyclerView>(ViewIds.addressRecyclerView).removeItemDecorationAt(1)
            }
        }



        // The callback below marks no rows as headers, so this decoration draws no section titles.
        val sectionItemDecoration = RecyclerSectionItemDecoration(
            resources.getDimension(R.dimen.contact_header).toInt(),
            false, getSectionCallback(addressList)
        )
        findViewById<RecyclerView>(ViewIds.addressRecyclerView).addItemDecoration(sectionItemDecoration)


        // Either way the progress bar is hidden; only the empty view differs.
        if(address.isNullOrEmpty()){

            findViewById<ProgressBar>(ViewIds.progressBar).visibility = View.GONE

            findViewById<TextView>(ViewIds.emptyView).visibility = View.VISIBLE
        }
        else {
            findViewById<ProgressBar>(ViewIds.progressBar).visibility = View.GONE
            findViewById<TextView>(ViewIds.emptyView).visibility = View.GONE

            // Appends rather than replaces, so a second call on the same list would duplicate
            // entries.
            for (i in 0 until list.size()) {
                addressList.add(list.getString(i))
            }

            adapter.notifyDataSetChanged()
        }

    }

    /**
     * The contacts argument is not read; every position reports no header and an empty title.
     */
    private fun getSectionCallback(contacts: List<String>): RecyclerSectionItemDecoration.SectionCallback {
        return object : RecyclerSectionItemDecoration.SectionCallback {
            override fun isSectionHeader(position: Int): Boolean {
                return false
            }
            override fun getSectionTitle(position: Int): CharSequence {

                return ""
            }
        }

    }

    /**
     * ARG_CONTACT is the extra key shared by newIntent and onCreate.
     */
    companion object {

        private const val ARG_CONTACT = "contact"
        private var isFromCalrerexId = false

        /**
         * Builds the launch intent with the contact under ARG_CONTACT, the key onCreate reads
         * first.
         */
        fun newIntent(context: Context, contact: Contact): Intent {

            val intent = Intent(context, ShowAddressesActivity::class.java)
            intent.putExtra(ARG_CONTACT, contact)
            return intent
        }
    }




}
