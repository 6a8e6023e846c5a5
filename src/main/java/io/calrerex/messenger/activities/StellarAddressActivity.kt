/*
 * Runs one screen in three modes: pick a payment destination, create a contact from an address, or
 * change an existing contact's address. onCreate reads the Mode from the intent and sets which
 * views show, then setupUI attaches the listeners. Typing a "name*domain" address (or one of three
 * fixed operator names) queues a delayed lookup through handler and runnable, which starts
 * AddressResolveTask; a successful lookup fills the field and enables the button. The search field
 * filters local contacts or starts an online search, and both feed populateList. QR scans and deep
 * links go through manageResult, which checks the JSON fields before opening SendActivity.
 */
package io.calrerex.messenger.activities

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.AsyncTask
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.provider.Settings
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.animation.AnimationUtils
import android.widget.Button
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import callbacks.AddressCallback
import callbacks.ContactCallback
import common.SaveResult
import io.calrerex.messenger.R
import io.calrerex.messenger.WalletApplication
import io.calrerex.messenger.adapters.ChooseAddressAdapter
import io.calrerex.messenger.adapters.ContactsAdapterForSendingPayment
import io.calrerex.messenger.helpers.AssetRegistry
import io.calrerex.messenger.helpers.AppUtils
import io.calrerex.messenger.models.Contact
import io.calrerex.messenger.models.OnlineContacts.CallbackOnlineContacts
import io.calrerex.messenger.models.SharedPreferencesHandler
import io.calrerex.messenger.views.RecyclerSectionItemDecoration
import io.calrerex.messenger.views.RecyclerSectionItemDecoration.SectionCallback
import io.calrerex.messenger.views.ToastUtils
import json.JsonArray
import json.JsonRequestBody
import kotlinx.android.synthetic.main.activity_stellar_address.*
import io.calrerex.messenger.helpers.DebugLog
import app.network.WalletApiClient
import org.calrerex.sdk.KeyPair
import org.calrerex.sdk.federation.FederationServer
import repository.ContactsRepository
import scanner.QrScanner

/**
 * Besides clicks, it gets ContactCallback when a listed contact is chosen, which opens an address
 * chooser dialog, and AddressCallback when an address in that dialog is chosen, which fills the
 * address field.
 */
class StellarAddressActivity : BaseActivity() , View.OnClickListener , ContactCallback,AddressCallback {
    /**
     * Assigned only in UPDATE_CONTACT mode; reading it in another mode throws
     * UninitializedPropertyAccessException because it is lateinit.
     */
    private lateinit var contact: Contact

    /**
     * Must be set in onCreate before setupUI and onCreateOptionsMenu read it.
     */
    private lateinit var mode: Mode
    lateinit var loader: ProgressBar
    lateinit var tv_result: TextView
    /**
     * Together with runnable, this delays federation lookups: each qualifying edit removes the
     * pending runnable and posts it again, so only the last edit within the delay starts a lookup.
     */
    private lateinit var handler: Handler
    private lateinit var runnable: Runnable
    /**
     * Device contacts merged with stellar contacts and deduplicated by showContacts' observer;
     * filterResults and ContactSearchCallback search this list.
     */
    private var currentContactList = ArrayList<Contact>()
    /**
     * Online search hits merged with local matches; every change of the search text clears it.
     */
    var onlineList = ArrayList<Contact>()
    /**
     * Scratch list for local matches, reused by filterResults and ContactSearchCallback.
     */
    val filterList = ArrayList<Contact>()
    private var menuItemsInitialized: Boolean = false
    /**
     * The view and dialog built by callback(contact); callback(address) dismisses show with !!, so
     * it expects that dialog to have been shown first.
     */
    private var rootView: View? = null
    private var show: AlertDialog? = null
    companion object {
        private const val ARG_MODE = "ARG_MODE"
        private const val ARG_CONTACT = "ARG_CONTACT"
        private const val ARG_PHONE = "ARG_PHONE"
        private const val PERMISSIONS_REQUEST_CONTACTS: Int = 100
        const val ARG_CHOOSE_CONTACT = "choose_contact"
        const val ARG_DEEP_LINK = "deeplink"
        /**
         * Lives in the companion, so all instances share it. AddressResolveTask sets it after a
         * successful lookup, the address field's watcher clears it on every edit, and onClick
         * reads it in SEND_TO mode.
         */
        private var isFromCalrerexId=false
        /**
         * Every builder here supplies ARG_MODE, which onCreate requires.
         */
        fun createContactIntent(context: Context): Intent {
            val intent = Intent(context, StellarAddressActivity::class.java)
            intent.putExtra(ARG_MODE, Mode.CREATE_CONTACT)
            return intent
        }

        fun createSendIntent(context: Context): Intent {
            val intent = Intent(context, StellarAddressActivity::class.java)
            intent.putExtra(ARG_MODE, Mode.SEND_TO)
            return intent
        }

        /**
         * The JSON string is stored under ARG_DEEP_LINK and passed to manageResult in onCreate,
         * the same way a scanned QR payload is handled.
         */
        fun createDeepLinkIntent(context: Context, jsonobj: String): Intent{
            val intent = Intent(context, StellarAddressActivity::class.java)
            intent.putExtra(ARG_DEEP_LINK,jsonobj)
            intent.putExtra(ARG_MODE, Mode.SEND_TO)
            return intent
        }
        fun setFromCalrerexId(boolean:Boolean){
            isFromCalrerexId=boolean
        }
    }

    /**
     * Built with null and used only to keep the flag that limits showContacts' repository refresh
     * to one time.
     */
    var memory = SharedPreferencesHandler(null)
    /**
     * Order matters: the views are inflated before anything touches them, the mode is read before
     * the per-mode setup, and setupUI runs last. Because of that, the deep-link manageResult call
     * runs before the text watchers exist, so the text it sets starts no lookup.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_stellar_address)
        // Stays disabled until the field holds 56 characters, a lookup succeeds, or manageResult
        // accepts a plain key.
        this.bottomButton.isEnabled = false
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            this.window.decorView.systemUiVisibility =
                    View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        }
        loader= findViewById(R.id.loader)
        tv_result=findViewById(R.id.tv_result)
        this.addressEditText.filters = arrayOf<InputFilter>(AppUtils.sentToIdFilter)

        // A missing or null Mode stops the activity with an exception rather than guessing a mode.
        if (!intent.hasExtra(ARG_MODE) || intent.getSerializableExtra(ARG_MODE) == null) {
            throw IllegalStateException("Missing intent extra {$ARG_MODE}")
        } else {
            mode = intent.getSerializableExtra(ARG_MODE) as Mode
        }

        if (mode == Mode.UPDATE_CONTACT) {
            // Callers opening UPDATE_CONTACT must put a Contact under ARG_CONTACT, or this throws.
            contact = intent.getParcelableExtra<Contact>(ARG_CONTACT) ?: throw IllegalStateException("Missing intent extra {$ARG_CONTACT}")
            searchLayout.visibility = View.GONE
            etv_search.visibility = View.GONE
            permissionButton.visibility = View.GONE
        }
        if (mode == Mode.SEND_TO) {
            searchLayout.visibility = View.VISIBLE
            etv_search.visibility = View.VISIBLE
            permissionButton.visibility = View.GONE
            // The literal "deeplink" is the same key as ARG_DEEP_LINK.
            if (intent.hasExtra("deeplink"))
            {
                val bundle = getIntent()?.getExtras()
                if (bundle != null) {
                    val data= bundle.getString("deeplink")
                    manageResult(data!!)
                }
            }

        }
        if (mode == Mode.CREATE_CONTACT) {
            searchLayout.visibility = View.GONE
            etv_search.visibility = View.GONE
            permissionButton.visibility = View.GONE
        }

        // checkRationale always shows the permission layout and sets the permission button's
        // behaviour; requestContacts then asks for the permissions only if they are not granted
        // yet.
        checkRationale()
        requestContacts()
        setupUI()
    }

    /**
     * Only SEND_TO inflates a menu; returning true in the other modes shows an empty menu.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        if (this.mode == Mode.SEND_TO) {
            menuInflater.inflate(R.menu.contact_details, menu)
            menuItemsInitialized = true
        }
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            this.finish()
            return true
        }
        return false
    }

    private fun setupUI() {
        setSupportActionBar(toolbar)
        // The main network and the test network get different button backgrounds; on the test
        // network the contact search field is also hidden.
        if (AppUtils.isMainNet()) {
            testNet.visibility = View.INVISIBLE
            this.cameraImageButton.setBackgroundResource(R.drawable.ripple)
            this.bottomButton.setBackgroundResource(R.drawable.ripple)
        } else {
            testNet.visibility = View.GONE
            this.cameraImageButton.setBackgroundResource(R.drawable.ripple_test)
            this.bottomButton.setBackgroundResource(R.drawable.ripple_test)
            this.etv_search?.visibility = View.GONE
        }

        if (supportActionBar != null) {
            supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        }

        if (supportActionBar != null) {
            supportActionBar!!.setDisplayShowHomeEnabled(true)
        }

        handler = Handler()
        // Runs on the main thread after the delay. Example: "mci" is uppercased to match and
        // becomes "mci" plus the fixed suffix; splitting on '*' puts the domain at index 1, and
        // the domain and the full address become doInBackground's params[0] and params[1]. Text
        // with no '*' makes codeList[1] throw, the empty catch swallows it, and no lookup starts.
        runnable = Runnable {
            try {
                var code = addressEditText.text.toString()
                if (code.uppercase() == "IRANCELL" || code.uppercase() == "MCI" || code.uppercase() == "RIGHTEL") {
                    code += "*wallet.example"
                }
                var codeList :List<String> =code.split("*")
                AddressResolveTask(
                    tv_result,
                    loader,
                    bottomButton,
                    addressEditText
                ).execute(codeList[1],code)
                // Set after execute so the spinner shows while the lookup runs; onPostExecute
                // hides it again.
                loader.visibility = View.VISIBLE
            } catch (ex: Exception) {

            }
        }
        if (supportActionBar != null) {
            supportActionBar!!.setDisplayHomeAsUpEnabled(true)
            when (this.mode) {
                Mode.CREATE_CONTACT -> toolbarTitle.text = getString(R.string.add_contact_title)
                Mode.SEND_TO -> toolbarTitle.text = getString(R.string.button_send)
                // This uses contact.name, so in UPDATE_CONTACT mode the contact must already be
                // assigned, which onCreate does.
                Mode.UPDATE_CONTACT -> toolbarTitle.text = getString(R.string.update_contact_title, this.contact.name)
            }
        }

        when (this.mode) {
            Mode.SEND_TO -> {
                // Only SEND_TO shows the available balance; the name field is for CREATE_CONTACT
                // only.
                balanceTextView.text = WalletApplication.wallet.getFormattedCurrentAvailableBalance(applicationContext)
                this.bottomButton.text = getString(R.string.next_button_text)
                nameEditText.visibility = View.GONE
                nameTitle.visibility = View.GONE
                convertedLabel.text = getString(R.string.send_to_text)
            }
            Mode.UPDATE_CONTACT -> {
                balanceTextView.visibility = View.GONE
                this.bottomButton.text = getString(R.string.save_button)
                nameEditText.visibility = View.GONE
                nameTitle.visibility = View.GONE
                convertedLabel.text = getString(R.string.stellar_address_title)
                var address = this.addressEditText
                // Pre-fills the current address; setupUI attaches the text watcher later, so this
                // text starts no lookup.
                address.setText(this.contact.stellarAddress)
            }
            Mode.CREATE_CONTACT -> {
                balanceTextView.visibility = View.GONE
                this.bottomButton.text = getString(R.string.create_button)
                this.convertedLabel.text = getString(R.string.stellar_address_title)
            }
        }

        cameraImageButton.setOnClickListener(this)
        bottomButton.setOnClickListener(this)
        this.addressEditText.addTextChangedListener( object : TextWatcher {
            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }

            // Each edit first clears the last lookup's spinner, result text and flag.
            override fun afterTextChanged(p0: Editable?) {
                loader.visibility = View.GONE
                tv_result.text = ""
                setFromCalrerexId(false);
                val code = addressEditText.text.toString()
                val index = code.indexOf("*")
                     // Three outcomes. A plain 56-character value enables the button with no
                     // lookup. Other text without '*' disables it, unless it is one of the three
                     // operator names in any case, which queue a lookup. Any text containing '*'
                     // that is not 56 long, such as "bob*x.org" (index 3, length 9), also queues a
                     // lookup after 1000 ms.
                     if (index ==-1 || code.length==56){
                         if (code.uppercase()=="IRANCELL"||code.uppercase()=="MCI"||code.uppercase()=="RIGHTEL" ){
                             handler.removeCallbacks(runnable)
                             startHandler()
                         }else {
                             if (code.length != 56) {
                                 bottomButton.isEnabled = false
                             }else{
                                 findViewById<Button>(R.id.bottomButton).isEnabled=true
                             }
                         }
                     }else{
                         handler.removeCallbacks(runnable)
                         startHandler()
                     }
            }
        })

        searchListView.layoutManager = LinearLayoutManager(this)
        etv_search.addTextChangedListener(object : TextWatcher {
            // If the contact permissions are granted, each edit reloads the contacts, then 10 or
            // more characters start an online search and fewer filter locally. Without the
            // permissions, only the online search runs, and shorter text clears the results.
            override fun afterTextChanged(p0: Editable?) {
                val value = this@StellarAddressActivity.hasPermissions(this@StellarAddressActivity, Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS)
                if (value == 0) {
                    showContacts()
                    if (p0?.isNotEmpty()!!) {
                        if (p0?.length!! >= 10) {
                            onlineList.clear()
                            getOnlineSearch(etv_search.text())
                        } else {
                            onlineList.clear()
                            filterResults(etv_search.text())
                        }
                    } else {
                        onlineList.clear()
                    }
                } else {
                    if (p0?.isNotEmpty()!!) {
                        if (p0?.length!! >= 10) {
                            onlineList.clear()
                            getOnlineSearch(etv_search.text())
                        } else {
                            onlineList.clear()
                        }
                    }
                }
            }

            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }
        })
    }

    /**
     * The repository refresh runs only while the stored flag is false, so at most once until that
     * flag is reset. Each LiveData emission rebuilds currentContactList with stellar contacts
     * placed before device contacts.
     */
    private fun showContacts(forceRefresh2: Boolean = false) {
        if (!memory.isManageAddress()) {
            ContactsRepository.getInstance(this).refresh()
            memory.setManageAddress(true)
        }
        setInitialStateContacts()
        val contactList = ContactsRepository.getInstance(this).getContacts(forceRefresh2)
        contactList.observe(this, Observer { data ->
            DebugLog.debug("Observer triggered {${data?.stellarContacts?.size}")
            if (data != null) {
                currentContactList = ArrayList(data.contacts)

                currentContactList.addAll(0, data.stellarContacts)

                // Passing through a HashSet removes duplicates according to Contact's equals and
                // hashCode but drops the order built above.
                val set = HashSet<Contact>()
                set.addAll(currentContactList)
                currentContactList.clear()
                currentContactList.addAll(set)
                set.clear()
            }
        })
    }

    /**
     * "PMN" always counts as trusted. Any other code is trusted only if one of the current
     * account's balances has the same asset code; a null code matches nothing and gives false.
     */
    private fun haveTrust(code: String?): Boolean {
        if (!code.equals("PMN")) {
            val loadedPaymentsAccount = WalletApplication.accountStore().getBalances(AppUtils.getAccountId())
            for (asset in loadedPaymentsAccount) {
                val tempCode = asset.assetCode
                if (tempCode.isPresent) {
                    if ((tempCode.get() == code)) {
                        return true
                    }
                }
            }
        } else {
            return true
        }
        return false
    }

    override fun onClick(v: View) {
        val code = addressEditText.text.toString()
        when (v.id) {
            R.id.cameraImageButton -> {
                initiateScan()
            }
            R.id.bottomButton -> {

                when (this.mode) {
                    // Both the name and the address must be non-blank. The address is stored as a
                    // one-element JSON array string, the same format callback(contact) parses.
                    // finish() runs after success, after an insert failure and after an exception.
                    Mode.CREATE_CONTACT -> {
                        val name = nameEditText.text.toString()
                        if (name.isNotBlank() && code.isNotBlank()) {
                            try {
                                val json_array = JsonArray()
                                json_array.add(code)
                                // insertContact returns -1 on failure; any other value counts as
                                // inserted, and ShowAddressesActivity then gets a Contact holding
                                // the name and the JSON array.
                                if (ContactsRepository.getInstance(applicationContext).insertContact(name,json_array.toString()) == (-1).toLong())
                                    ToastUtils.showError(this, resources.getString(R.string.contactError))
                                else {
                                    ToastUtils.showSuccess(this, resources.getString(R.string.contactAdded))
                                    val showAddIntent = Intent(this, ShowAddressesActivity::class.java)
                                    val newContact = Contact(0,"000",0L,name,Uri.parse(""))
                                    newContact.stellarAddress=json_array.toString()
                                    showAddIntent.putExtra("newContact_address",newContact)
                                    startActivity(showAddIntent)
                                }
                            } catch (e: Exception) {
                                ToastUtils.showError(this, resources.getString(R.string.permissionError))
                            }
                            finish()
                        } else {
                            ToastUtils.showError(this, resources.getString(R.string.enter_all_data))
                        }
                    }
                    Mode.UPDATE_CONTACT -> {
                        val contactsRepository = ContactsRepository.getInstance(applicationContext)
                        // In all three results the activity finishes; only the toast differs.
                        val result2 = contactsRepository.saveContact(contact.name, code, contact.phone)
                        when (result2) {
                            SaveResult.UPDATED -> {
                                DebugLog.info("data updated")
                                ToastUtils.showSuccess(this, resources.getString(R.string.calrerex_address_updated))
                                finish()
                            }
                            SaveResult.INSERTED -> {
                                DebugLog.info("data inserted")
                                ToastUtils.showSuccess(this, resources.getString(R.string.calrerex_address_updated))
                                finish()
                            }
                            SaveResult.FAILED -> {
                                DebugLog.info("failed to update contact")
                                ToastUtils.showError(this, resources.getString(R.string.calrerex_address_failed_to_be_added))
                                finish()
                            }
                        }
                    }
                    Mode.SEND_TO -> {
                        // Text equal to a registered asset code is refused with a shake.
                        if (AssetRegistry.getInstance().containsAssetCode(code)) {
                            val shake = AnimationUtils.loadAnimation(this,R.anim.shake)
                            addressEditText.startAnimation(shake)
                        } else {
                            // A 56-character value is accepted only if it is neither of the two
                            // public keys of the user's own account. KeyPair.fromAccountId throws
                            // on a malformed key, which leads to the catch below instead of
                            // SendActivity.
                            if (code.length==56 && code != WalletApplication.accountStore().getPublicKeyFor(AppUtils.getAccountId()) && code!= WalletApplication.accountStore().getPublicKey()) {
                                try {
                                    KeyPair.fromAccountId(code)
                                    startActivity(SendActivity.createIntent(this, code))
                                    overridePendingTransition(R.anim.slide_in_up, R.anim.stay) // back transition
                                }catch (ex:Exception){
                                    val shake = AnimationUtils.loadAnimation(this,R.anim.shake)
                                    addressEditText.startAnimation(shake)
                                    ToastUtils.showError(this, getString(R.string.your_public_key_is_not_valid_address))
                                }
                            }else{
                                if (isFromCalrerexId && code.length==56 && code != WalletApplication.accountStore().getPublicKeyFor(AppUtils.getAccountId()) && code!= WalletApplication.accountStore().getPublicKey()) {
                                    startActivity(SendActivity.createIntent(this, code))
                                    overridePendingTransition(R.anim.slide_in_up, R.anim.stay) // back transition
                                }else{
                                    val shake = AnimationUtils.loadAnimation(this, R.anim.shake)
                                    addressEditText.startAnimation(shake)
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Only the first grant result is checked. A denial runs checkRationale again, so the
     * permission button gets its new behaviour.
     */
    public override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        if (requestCode == PERMISSIONS_REQUEST_CONTACTS) {
            if ((grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                permissionButton.visibility = View.GONE
            } else {
                checkRationale()
                DebugLog.warn("Permissions Access denied")
            }
        }
    }

    /**
     * shouldShowRequestPermissionRationale is false both before the first request and after a
     * permanent denial. A false result therefore makes the button send the user to the app's
     * settings instead of asking again.
     */
    private fun checkRationale() {
        val rational = ActivityCompat.shouldShowRequestPermissionRationale(
                this,
                Manifest.permission.READ_CONTACTS
        ) || ActivityCompat.shouldShowRequestPermissionRationale(
                this,
                Manifest.permission.WRITE_CONTACTS
        )

        setEnablePermissionsState(rational)
    }

    /**
     * Returns 0 only when every permission is granted, and -1 at the first one that is missing;
     * with no arguments it returns 0.
     */
    private fun hasPermissions(context: Context, vararg permissions: String): Int {
        permissions.forEach {
            val res = ContextCompat.checkSelfPermission(context,it)
            if (res != PackageManager.PERMISSION_GRANTED) {
                return -1
            }
        }

        return 0
    }

    private fun requestContacts() {
        // Below API 23 the permissions are granted at install time, so there is nothing to
        // request.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (hasPermissions(this, Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS) != 0) {
                requestPermissions(
                        arrayOf(
                                Manifest.permission.READ_CONTACTS,
                                Manifest.permission.WRITE_CONTACTS
                        ),
                        PERMISSIONS_REQUEST_CONTACTS
                )
            }
        }
    }

    /**
     * The scan result comes back through onActivityResult.
     */
    private fun initiateScan() {
        QrScanner(this)
                .setBeepEnabled(false)
                .setDesiredFormat("QR_CODE")
                .startScan()
    }

    /**
     * Hides the list, the empty-state text and the loader and shows the permission layout. The
     * rational flag picks what the button does: ask again, or open a dialog that leads to the
     * app's settings page.
     */
    private fun setEnablePermissionsState(rational: Boolean) {
        searchListView.visibility = View.GONE
        noResults.visibility = View.GONE
        loader.visibility = View.GONE

        contactPermissionLayout.visibility = View.VISIBLE

        permissionButton.setOnClickListener {
            if (rational) {
                requestContacts()
            } else {
                val builder = android.app.AlertDialog.Builder(this)
                builder.setTitle("Contact Permission Needed")
                builder.setMessage("Open Settings, then tap Permissions and turn on Contacts.")
                builder.setPositiveButton("Open Settings") { dialog, which ->
                    val packageName = packageName
                    val detailsIntent = getAppSettingsIntent(packageName)
                    startActivity(detailsIntent)
                }
                builder.create().show()
            }
        }
    }

    private fun getAppSettingsIntent(packageName: String): Intent {
        val detailsIntent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
        detailsIntent.data = Uri.parse("package:$packageName")
        return detailsIntent
    }

    private fun setInitialStateContacts() {
        searchListView.visibility = View.GONE
        noResults.visibility = View.GONE
        contactPermissionLayout.visibility = View.GONE
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // parseResult returns null for requests that are not scans, and those go to super. A scan
        // result with null contents means the scan was cancelled.
        val scanResult = QrScanner.parseResult(requestCode, resultCode, data)

        if (scanResult != null) {
            if (scanResult.contents == null) {
                ToastUtils.showError(this, resources.getString(R.string.scan_canceled))
            } else {
                val returnContent = scanResult.contents
                manageResult(returnContent)
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    /**
     * Text starting with "G" is taken as an account ID and enables the button without further
     * checks. Any other text must be JSON holding destination, a trusted non-empty code, issuer
     * and memo-value, with destination being a valid key; amount is optional. The checks run in
     * that order and each failure stops with its own toast.
     */
    private fun manageResult(returnContent: String) {
        if (returnContent.startsWith("G")) {
            // Destination
            this.addressEditText.setText(returnContent)
            this.bottomButton.isEnabled = true
        } else {
            try {
                val json_obj = JsonRequestBody(returnContent)
                if (json_obj.has("destination")) {
                    // The destination is written into the field before the other checks, so it
                    // stays there even when a later check fails.
                    this.addressEditText.setText(json_obj.getString("destination"))
                } else {
                    ToastUtils.showError(this, getString(R.string.destination_not_found))
                    return
                }
                if (json_obj.has("code")) {
                    if (!haveTrust(json_obj.getString("code"))) {
                        ToastUtils.showError(this, getString(R.string.YouDontHaveTrustLineTo) + " " + json_obj.getString("code"))
                        return
                    }
                } else {
                    ToastUtils.showError(this, getString(R.string.code_not_valid))
                    return
                }
                try {
                    KeyPair.fromAccountId(json_obj.getString("destination"))
                } catch (e: Exception) {
                    showInvalidPublicKey()
                    return
                }

                try {
                    if (json_obj.has("code")) {
                        if (json_obj.getString("code").isNullOrEmpty()) {
                            ToastUtils.showError(this, getString(R.string.code_not_valid))
                            return
                        }
                    } else {
                        ToastUtils.showError(this, getString(R.string.code_not_valid))
                        return
                    }

                    if (!json_obj.has("issuer")) {
                        ToastUtils.showError(this, getString(R.string.issuer_not_found))
                        return
                    }

                    if (!json_obj.has("memo-value")) {
                        ToastUtils.showError(this, getString(R.string.memo_not_found))
                        return
                    }

                    // A missing, empty or "0" amount is all passed as "0"; for example
                    // "amount":"12.5" is passed unchanged.
                    var amount = "0"
                    if (json_obj.has("amount")) {
                        if (!(json_obj.getString("amount").isNullOrEmpty())) {
                            if (json_obj.getString("amount") != "0") {
                                amount = json_obj.getString("amount")
                            }
                        }
                    }
                    startActivity(SendActivity.createPaymentIntent(
                            this, json_obj.getString("destination"), json_obj.getString("code"),
                            json_obj.getString("issuer"), amount, json_obj.getString("memo-value")))
                    this.overridePendingTransition(R.anim.slide_in_up, R.anim.stay) // back transition
                    // finish() closes this screen so that going back from the payment does not
                    // return here.
                    finish()
                    return

                } catch (e: Exception) {
                    // An exception while reading issuer, memo-value or amount shakes the field and
                    // shows invalid_data; showInvalidPublicKey runs only if that shake or toast
                    // throws.
                    try {
                        val shake = AnimationUtils.loadAnimation(this,R.anim.shake)
                        addressEditText.startAnimation(shake)
                        ToastUtils.showError(this, getString(R.string.invalid_data))
                        return
                    } catch (e: Exception) {
                        showInvalidPublicKey()
                    }
                }
            } catch (e: Exception) {
                // A payload that cannot be parsed as JSON, or a failed read of a required field,
                // ends here.
                ToastUtils.showError(this, getString(R.string.server_error))
                return
            }
        }
    }

    private fun showInvalidPublicKey() {
        try {
            val shake = AnimationUtils.loadAnimation(this, R.anim.shake)
            addressEditText.startAnimation(shake)
            ToastUtils.showError(this, getString(R.string.your_public_key_is_not_valid_address))
        } catch (f: Exception) {
            ToastUtils.showError(this, getString(R.string.server_error))
        }
    }

    // Contact Search
    private fun getOnlineSearch(keyword: String) {
        // The keyword is passed to the callback too, so that the results can be matched against
        // local contacts.
        WalletApiClient.getInstance(this).getOnlineContacts(keyword, ContactSearchCallback(keyword, this))
    }

    private inner class ContactSearchCallback(private val searchText: String, private val activity: StellarAddressActivity) : CallbackOnlineContacts {
        /**
         * When found, addresList must not be null. The hit becomes a Contact named after the
         * search text, with its addresses stored as a JSON array string, and it is added only if
         * at least one address came back. Local contacts whose name (ignoring case) or phone
         * contains the text are merged in through a HashSet, then shown as search results.
         */
        override fun onlineContactCallback(found: Boolean, addresList: List<String>?, message: String?, detail: String?) {
            if (found) {
                val contact = Contact(4, searchText, 0L, searchText, Uri.parse(""))
                val addresses = JsonArray()

                if (addresList!!.isNotEmpty()) {
                    for (address in addresList) {
                        addresses.add(address)
                    }
                    contact.stellarAddress = addresses.toString()
                    activity.onlineList.add(contact)
                }

                activity.filterList.clear()
                for (item in activity.currentContactList) {
                    if (item.name?.lowercase()?.contains(searchText.lowercase()) == true || item.phone?.contains(searchText) == true) {
                        activity.filterList.add(item)
                    }
                }

                val set = HashSet<Contact>()
                set.addAll(activity.onlineList)
                set.addAll(activity.filterList)
                activity.onlineList.clear()
                activity.filterList.clear()
                activity.onlineList.addAll(set)
                set.clear()

                activity.populateList(activity.onlineList, true)
            } else {
                // With no hit, an empty list is shown, so populateList shows the "no results"
                // text.
                activity.onlineList.clear()
                activity.populateList(activity.onlineList, true)
            }
        }
    }

    private fun filterResults(value: String?) {
        // Name matching ignores case; phone numbers are also matched only when the value has 10 or
        // more characters. An empty result leaves the list already on screen unchanged.
        filterList.clear()

        for (item in currentContactList) {
            if (value.toString().length >= 10) {
                if (item.name?.lowercase()?.contains(value.toString().lowercase()) == true
                        || item.phone?.contains(value.toString().lowercase()) == true) {
                    filterList.add(item)
                }
            } else {
                if (item.name?.lowercase()?.contains(value.toString().lowercase()) == true) {
                    filterList.add(item)
                }
            }
        }

        if (filterList.isNotEmpty()) {
            val set = HashSet<Contact>()
            set.addAll(filterList)
            filterList.clear()
            filterList.addAll(set)
            set.clear()
            populateList(filterList, true)
        }
    }

    /**
     * Only contacts with a non-empty stellarAddress are shown. A new adapter is set on each call.
     * The decoration check keeps one divider plus one section decoration: the first call sees 0
     * and adds the divider, then adds a section decoration, giving 2. Later calls see 2, remove
     * the old section decoration at index 1, and add the new one.
     */
    fun populateList(list: ArrayList<Contact>, search: Boolean = false) {
        val stellarList = ArrayList<Contact>()
        for (item in list) {
            if (item.stellarAddress?.isNotEmpty() == true) {
                stellarList.add(item)
            }
        }
        searchListView.adapter = ContactsAdapterForSendingPayment(stellarList, this)
        when (searchListView.itemDecorationCount) {
            0 -> searchListView.addItemDecoration(DividerItemDecoration(searchListView.context, DividerItemDecoration.VERTICAL))
            2 -> searchListView.removeItemDecorationAt(1)
        }
        val sectionItemDecoration = RecyclerSectionItemDecoration(resources.getDimension(R.dimen.contact_header).toInt(), true,
                getSectionCallback(stellarList))

        searchListView.addItemDecoration(sectionItemDecoration)

        loader.visibility = View.GONE

        if (stellarList.size == 0) {
            // The "no results" wording is set only for search results; otherwise the text keeps
            // whatever it had.
            if (search)
                noResults.text = getString(R.string.no_results_found)
            noResults.visibility = View.VISIBLE
            searchListView.visibility = View.GONE
        } else {
            noResults.visibility = View.GONE
            searchListView.visibility = View.VISIBLE
        }
    }

    private fun getSectionCallback(contacts: List<Contact>): SectionCallback {
        return object : SectionCallback {
            /**
             * A header goes at position 0 and wherever isInvited == 4 differs between an item and
             * the one before it. Example: for [local, local, online] the headers are at 0 and 2.
             */
            override fun isSectionHeader(position: Int): Boolean {
                return when (position) {
                    0 -> true
                    else -> (contacts[position].isInvited == 4) xor (contacts[position - 1].isInvited == 4)
                }
            }

            override fun getSectionTitle(position: Int): CharSequence {
                // The contact header is used only for items with an address whose isInvited is not
                // 4; all others get the online-search header.
                return if (contacts[position].stellarAddress?.isNotEmpty() == true && contacts[position].isInvited != 4)
                    getString(R.string.contact_header)
                else
                    getString(R.string.online_search_header)
            }
        }
    }

    /**
     * Callers remove any pending runnable first, so at most one lookup is waiting at a time.
     */
    fun startHandler() {
        handler.postDelayed(runnable, 1000)
    }

    /**
     * Setting the text runs the address watcher, so a chosen "name*domain" address starts a lookup
     * just as typed text would.
     */
    override fun callback(address: String?) {
        show!!.dismiss()
        this.addressEditText.setText(address)
    }

    override fun callback(contact: Contact){

        // Build alert modal generic elements
        val builder1 = AlertDialog.Builder(this)
        val inflater1 = getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        // A new view and dialog are made for each chosen contact, and show keeps a reference for
        // callback(address) to dismiss.
        rootView = inflater1!!.inflate(R.layout.dialog_choose_address, null)
        builder1.setView(rootView)

        builder1.create()
        show = builder1.show()
        val window: android.view.Window? = show!!.window
        window?.setBackgroundDrawable(ColorDrawable(android.graphics.Color.TRANSPARENT))

        val addresses =  ArrayList<String>()

        if (contact.stellarAddress != null) {
            // stellarAddress is a JSON array string of addresses, the format written by onClick
            // and ContactSearchCallback; a null value leaves the list empty.
            val addresses_array = JsonArray(contact.stellarAddress!!)
            for (k in 0..addresses_array.length() - 1){
                addresses.add(addresses_array.getString(k))
            }
        }
        val mylist = rootView!!.findViewById<RecyclerView>(R.id.myList)

        // Build the list view along with its adapter for popup modal
        mylist.layoutManager = LinearLayoutManager(this)
        val adapter1 = ChooseAddressAdapter(this, addresses, this, contact)
        // The view is freshly inflated, so its count is 0 and only the divider is added.
        when (mylist.itemDecorationCount) {
            0 -> mylist.addItemDecoration(DividerItemDecoration(mylist.context, DividerItemDecoration.VERTICAL))
            2 -> mylist.removeItemDecorationAt(1)
        }

        mylist.adapter=adapter1
        adapter1.notifyDataSetChanged()

        if (addresses.isNullOrEmpty()){
            rootView!!.findViewById<TextView>(R.id.no_addresses).visibility = View.VISIBLE
        }else{
            rootView!!.findViewById<TextView>(R.id.no_addresses).visibility = View.GONE
        }


    }

    /**
     * Takes the result label, spinner, send button and address field so it can update them on the
     * main thread when the lookup ends.
     */
    class AddressResolveTask(resultView: TextView, progressBar: ProgressBar, button: Button, editText: EditText) :
            AsyncTask<String, String, String>() {
        private var resultText = resultView
        private var progressBar = progressBar
        private var bottomButton = button
        private var addressField = editText
        /**
         * params[0] is the domain and params[1] the full federation address, both sent with the
         * app version string. Any failure returns "", which onPostExecute treats as not found.
         */
        override fun doInBackground(vararg params: String): String {
            var result = ""
            try {
                val res = FederationServer.createForDomain(params[0], "android_v" + WalletApplication.appVersion).resolveAddress(params[1], "android_v" + WalletApplication.appVersion)
                result = res.accountId
            } catch (ex: Exception) {

            }
            return result
        }

        override fun onPostExecute(result: String?) {
            super.onPostExecute(result)
            progressBar.visibility= View.GONE
            // Results of 5 characters or fewer, including the "" returned on failure, count as not
            // found. On success the resolved account ID replaces the typed address and enables the
            // button.
            if (result != null && result.length > 5) {
                resultText.text = "" + result
                setFromCalrerexId(true)
                addressField.setText(result)
                bottomButton.isEnabled = true
            } else {
                resultText.text = resultText.context.getString(R.string.destination_not_found)
            }

        }
    }

    /**
     * Sent as a Serializable intent extra, which Kotlin enums support because they extend
     * java.lang.Enum.
     */
    enum class Mode {
        SEND_TO,
        UPDATE_CONTACT,
        CREATE_CONTACT
    }
}
