/*
 * Shows the device's contacts in a sectioned list once contacts permissions are granted, and lets
 * the user search them and send invitations within a quota fetched from WalletApiClient. On start,
 * checkRationale shows the permission prompt. requestContacts then either asks for READ_CONTACTS
 * and WRITE_CONTACTS or calls showContacts, which observes ContactsRepository and rebuilds
 * currentContactList with contacts that have a stellarAddress first and duplicates removed. Each
 * new list calls inviteManager, which refreshes quota and the invited entries, and populateList,
 * which installs a fresh ContactsAdapter and section headers. The adapter calls back into this
 * activity through ContactActionCallback, and the invite dialog opens only while quota is above
 * zero.
 */
package io.calrerex.messenger.activities

import android.Manifest
import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.ViewFlipper

import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import app.network.WalletApiClient

import repository.ContactsRepository
import json.JsonArray
import org.json.JSONArray

import callbacks.ContactActionCallback
import callbacks.InviteCallback
import callbacks.InvitationCallback
import callbacks.SearchActionListener

import io.calrerex.messenger.R
import io.calrerex.messenger.adapters.ContactsAdapter
import io.calrerex.messenger.helpers.AppUtils
import io.calrerex.messenger.helpers.SettingsHelper
import io.calrerex.messenger.helpers.SimpleTextWatcher
import io.calrerex.messenger.models.Contact
import io.calrerex.messenger.models.ContactsResult
import io.calrerex.messenger.models.SharedPreferencesHandler
import io.calrerex.messenger.views.MySearchBar
import io.calrerex.messenger.views.RecyclerSectionItemDecoration
import io.calrerex.messenger.views.ToastUtils

import io.calrerex.messenger.helpers.DebugLog

/**
 * Implements ContactActionCallback so that the ContactsAdapter built in populateList can hand a
 * tapped contact's phone back to callback.
 */
class ContactActivity : BaseActivity(), ContactActionCallback {
    /**
     * Guards setMenuItemsEnable, because the three lateinit menu items below exist only after
     * onCreateOptionsMenu has run.
     */
    private var menuItemsInitialized = false
    private lateinit var addContactButton: MenuItem
    private lateinit var searchButton: MenuItem
    private lateinit var refreshButton: MenuItem
    private lateinit var appContext: Context

    /**
     * Remaining invitations, set only by a successful getInvitation response in inviteManager; it
     * stays 0 until then, so callback refuses invites before the first response.
     */
    var quota = 0
    /**
     * Holds the isManageAddress flag that showContacts reads and sets so the repository refresh
     * runs only while the flag is false.
     */
    var memory = SharedPreferencesHandler(null)

    /**
     * The full, unfiltered list that filterResults searches and that AppUtils.markInvitedContacts
     * is applied to; showContacts replaces it on every repository emission.
     */
    private var currentContactList = ArrayList<Contact>()
    var invitArray = JsonArray()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_contact)

        // Dark status bar icons
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        }

        appContext = this

        // The span offsets are fixed character positions inside the localized string, with a
        // separate pair for RTL layouts; if the string is shorter, setSpan throws and the catch
        // leaves the header uncoloured.
        val text = SpannableString(getString(R.string.invite_contacts_gift))
        try {
            if(SettingsHelper.getInstance().isRtl())
                text.setSpan(ForegroundColorSpan(Color.RED), 84, 97, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            else
                text.setSpan(ForegroundColorSpan(Color.RED), 91, 99, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        }catch (_: Exception){

        }
        val header = findViewById<TextView>(R.id.text2)
        header.text = text
        // Tapping the header row opens the invite share flow without any quota check.
        findViewById<RelativeLayout>(R.id.rel).setOnClickListener {
            AppUtils.openInviteShare(this)
        }

        setSupportActionBar(findViewById(R.id.toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(false)
        supportActionBar?.setDisplayShowHomeEnabled(false)
        supportActionBar?.setDisplayShowTitleEnabled(false)

        // Setup contact list
        findViewById<RecyclerView>(R.id.contact_list).layoutManager = LinearLayoutManager(this)
        // checkRationale runs first and shows the permission layout; if permissions are already
        // granted, requestContacts goes straight to showContacts, whose setInitialStateContacts
        // hides that layout again.
        checkRationale()
        requestContacts()

        // Setup search
        val searchView = findViewById<MySearchBar>(R.id.search_contacts_view)
        val clearSearch = searchView.findViewById<View>(R.id.mt_clear)
        clearSearch.visibility = View.GONE
        // Every keystroke re-filters from the full currentContactList. The clear button is shown
        // only while the field has text.
        searchView.addTextChangeListener(object : SimpleTextWatcher() {
            override fun onTextChanged(text: CharSequence, start: Int, before: Int, count: Int) {
                filterResults(findViewById<MySearchBar>(R.id.search_contacts_view).text())
                if (text.isEmpty()) {
                    clearSearch.visibility = View.GONE
                } else {
                    clearSearch.visibility = View.VISIBLE
                }
            }
        })
    }

    //Create invite dialog

    fun showDialogInvitation(inv: String?) {
        val dialogBuilder = android.app.AlertDialog.Builder(this)
        val inflater = this.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val dialogView = inflater.inflate(R.layout.dialog_invite, null)
        dialogBuilder.setView(dialogView)

        dialogBuilder.create()
        var alert_dialog = dialogBuilder.show()
        alert_dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        dialogView.findViewById<TextView>(R.id.invitationText).text = inv
        dialogView.findViewById<Button>(R.id.btnSend).setOnClickListener {
            WalletApiClient.getInstance(this@ContactActivity).sendInvitation("", inv, object : InviteCallback{
                override fun callback(b: Boolean, s: String?) {
                    if (b) {
                        ToastUtils.showSuccess(this@ContactActivity, s)
                        // A successful send re-fetches the quota and invited entries, which
                        // refreshes the remaining count shown in gifttext.
                        inviteManager()
                    }else
                        ToastUtils.showError(this@ContactActivity, s)
                }

            })
            alert_dialog.dismiss()
        }

        dialogView.findViewById<Button>(R.id.btnCancel).setOnClickListener {
            alert_dialog.dismiss()
        }

    }

    /**
     * Fetches the quota and invited list asynchronously. On success it updates quota and its
     * label, converts the org.json array to json.JsonArray through its string form, applies it to
     * currentContactList and redraws the current adapter. Because showContacts calls this before
     * populateList, the response normally lands after the new adapter is installed.
     */
    private fun inviteManager() {

        WalletApiClient.getInstance(this@ContactActivity).getInvitation(object : InvitationCallback {
            override fun onResult(b: Boolean, s: String?, jsonArray: JSONArray?, i: Int) {
                if (b) {
                    this@ContactActivity.quota = i
                    findViewById<TextView>(R.id.gifttext).text = i.toString()
                    this@ContactActivity.invitArray = JsonArray(jsonArray!!.toString())
                    if (this@ContactActivity.invitArray != null) {
                        AppUtils.markInvitedContacts(currentContactList, this@ContactActivity.invitArray)
                    }
                    val adapter = findViewById<RecyclerView>(R.id.contact_list).adapter
                    adapter?.notifyDataSetChanged()
                } else
                    ToastUtils.showError(this@ContactActivity, s)
            }
        })
    }

    //Callbacks
    override fun callback(phone: String?) {
        // quota reflects only the last successful getInvitation response; at 0 or below, an error
        // toast is shown instead of the dialog.
        if(quota > 0){
            showDialogInvitation(phone)
        }else
            ToastUtils.showError(this, getString(R.string.TheCapacityToUseYourInvitationsHasExpired))
    }

    /**
     * Builds a new adapter on each call, even for search results. isSearch only chooses between
     * the no-results and no-contacts messages when the list is empty.
     */
    private fun populateList(list: ArrayList<Contact>, isSearch: Boolean = false) {
        findViewById<RecyclerView>(R.id.contact_list).adapter = ContactsAdapter(
            list,
            this
        )
        // Keeps the divider at decoration index 0 and the section decoration at index 1. On the
        // first call the count is 0, so the divider is added and the section decoration added
        // below makes 2. On later calls the count is 2, so the old section decoration at index 1
        // is removed before the new one bound to this list is added.
        when (findViewById<RecyclerView>(R.id.contact_list).itemDecorationCount) {
            0 -> findViewById<RecyclerView>(R.id.contact_list).addItemDecoration(DividerItemDecoration(findViewById<RecyclerView>(R.id.contact_list).context, DividerItemDecoration.VERTICAL))
            2 -> findViewById<RecyclerView>(R.id.contact_list).removeItemDecorationAt(1)
        }
        val headerDimens = appContext.resources.getDimension(R.dimen.contact_header).toInt()
        val sectionItemDecoration = RecyclerSectionItemDecoration(
            headerDimens,
            true,
            getSectionCallback(list)
        )
        findViewById<RecyclerView>(R.id.contact_list).addItemDecoration(sectionItemDecoration)

        findViewById<ProgressBar>(R.id.progress_bar).visibility = View.GONE
        if (list.size == 0) {
            if (isSearch) {
                findViewById<TextView>(R.id.no_contacts_text).text =
                    getString(R.string.no_results_found)
            } else {
                findViewById<TextView>(R.id.no_contacts_text).text =
                    getString(R.string.no_contacts_found)
            }
            findViewById<TextView>(R.id.no_contacts_text).visibility = View.VISIBLE
            findViewById<RecyclerView>(R.id.contact_list).visibility = View.GONE
        } else {

            findViewById<TextView>(R.id.no_contacts_text).visibility = View.GONE
            findViewById<RecyclerView>(R.id.contact_list).visibility = View.VISIBLE
        }

    }

    private fun getSectionCallback(contactList: List<Contact>): RecyclerSectionItemDecoration.SectionCallback {
        return ContactSectionCallback(contactList, this)
    }

    /**
     * Tells RecyclerSectionItemDecoration where headers go, splitting the list into contacts with
     * and without a stellarAddress; it relies on showContacts having grouped those with an address
     * first.
     */
    class ContactSectionCallback(private val list: List<Contact>, private val activity: ContactActivity) :
        RecyclerSectionItemDecoration.SectionCallback {
        override fun isSectionHeader(position: Int): Boolean {
            // Position 0 always gets a header; any other position gets one only when its
            // address-emptiness differs from the previous row's. Example: [addr, addr, none, none]
            // puts headers at 0 and 2.
            return if (position == 0) {
                true
            } else {
                val flag1 = list[position].stellarAddress.isNullOrEmpty()
                val flag2 = list[position - 1].stellarAddress.isNullOrEmpty()
                flag1 xor flag2
            }
        }

        override fun getSectionTitle(position: Int): CharSequence {
            // Uses isNullOrBlank here while isSectionHeader uses isNullOrEmpty, so a
            // whitespace-only address is treated differently by the two methods.
            return if (list[position].stellarAddress.isNullOrBlank()) {
                activity.getString(R.string.contact_header)
            } else {
                activity.getString(R.string.stellar_contact_header)
            }
        }
    }

    /**
     * Matching is whole-value and case-insensitive on name or phone, not a substring match. For
     * example, "anna" matches "Anna" but not "Annabel". A null name or phone never matches.
     */
    private fun filterResults(text: String) {
        if (text.isEmpty()) {
            populateList(currentContactList)
            return
        }
        val fl = ArrayList<Contact>()
        for (contact in currentContactList) {
            if (contact.name?.lowercase().equals(text.lowercase()) ||
                contact.phone?.lowercase().equals(text.lowercase())){
                fl.add(contact)
            }
        }
        // When nothing matches, populateList is not called and the previously displayed list stays
        // on screen.
        if (fl.isNotEmpty()) {
            populateList(fl, true)
        }
    }

    private fun setMenuItemsEnable(enable: Boolean) {
        if (menuItemsInitialized) {
            refreshButton.isEnabled = enable
            searchButton.isEnabled = enable
            addContactButton.isEnabled = enable
        }
    }

    /**
     * shouldShowRequestPermissionRationale is true only after an earlier denial without "don't ask
     * again". It is false both before the first request and after a permanent denial, and that
     * false case is sent to the settings dialog.
     */
    private fun checkRationale() {
        setEnablePermissionsState(
        ActivityCompat.shouldShowRequestPermissionRationale(
     this,
     Manifest.permission.READ_CONTACTS
        ) ||
    ActivityCompat.shouldShowRequestPermissionRationale(
     this,
     Manifest.permission.WRITE_CONTACTS
        ))
    }
    /**
     * Hides the list, message and spinner and shows the permission layout. The button re-requests
     * permission if a rationale applies; otherwise it offers a dialog that opens the system
     * settings page.
     */
    private fun setEnablePermissionsState(shouldShowRationale: Boolean) {
        findViewById<RecyclerView>(R.id.contact_list).visibility = View.GONE
        findViewById<TextView>(R.id.no_contacts_text).visibility = View.GONE
        findViewById<ProgressBar>(R.id.progress_bar).visibility = View.GONE
        findViewById<LinearLayout>(R.id.enable_permission_layout).visibility = View.VISIBLE

        findViewById<Button>(R.id.permission_button).setOnClickListener {
            if (shouldShowRationale) {
                requestContacts()
            } else {
                // Open the Settings menu for the user
                val builder = AlertDialog.Builder(this)
                builder.setTitle("Contact Permission Needed")
                builder.setMessage("Open Settings, then tap Permissions and turn on Contacts.")
                builder.setPositiveButton("Open Settings",
                    DialogInterface.OnClickListener { _: DialogInterface, _: Int ->
                        startActivity(
                     getAppSettingsIntent(
                      appContext.packageName
                     )
                        )
                    }).create().show()
            }
        }
    }
    /**
     * The "package:" URI points ACTION_APPLICATION_DETAILS_SETTINGS at this app's own details
     * screen.
     */
    private fun getAppSettingsIntent(packageName: String): Intent {
        val i = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
        val uri = "package:$packageName"
        i.data = Uri.parse(uri)
        return i
    }
    /**
     * All three actions apply the same permission gate. If any contacts permission is missing, the
     * action only requests permissions and consumes the tap. A grant then reaches showContacts
     * through onRequestPermissionsResult, not through the action that was tapped.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.add_contact -> {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (hasPermissions(appContext,
                       Manifest.permission.READ_CONTACTS,
                       Manifest.permission.WRITE_CONTACTS
                        ) != PackageManager.PERMISSION_GRANTED
                    ) {
                        requestPermissions(
                     arrayOf(
                      Manifest.permission.READ_CONTACTS,
                      Manifest.permission.WRITE_CONTACTS
                     ),
                            PERMISSIONS_REQUEST_CONTACTS
                        )
                        return true
                    }
                }
                startActivity(StellarAddressActivity.createContactIntent(this))
                true
            }
            R.id.refresh_contacts -> {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (hasPermissions(appContext,
                       Manifest.permission.READ_CONTACTS,
                       Manifest.permission.WRITE_CONTACTS
                        ) != PackageManager.PERMISSION_GRANTED
                    ) {
                        requestPermissions(
                     arrayOf(
                      Manifest.permission.READ_CONTACTS,
                      Manifest.permission.WRITE_CONTACTS
                     ),
                            PERMISSIONS_REQUEST_CONTACTS
                        )
                        return true
                    }
                }
                // Refresh stays disabled until the observer in showContacts receives a non-null
                // result and re-enables it.
                refreshButton.isEnabled = false
                // reset is passed to ContactsRepository.getContacts.
                showContacts(true)
                inviteManager()
                true
            }
            R.id.search_contacts -> {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (hasPermissions(appContext,
                       Manifest.permission.READ_CONTACTS,
                       Manifest.permission.WRITE_CONTACTS
                        ) != PackageManager.PERMISSION_GRANTED
                    ) {
                        requestPermissions(
                     arrayOf(
                      Manifest.permission.READ_CONTACTS,
                      Manifest.permission.WRITE_CONTACTS
                     ),
                            PERMISSIONS_REQUEST_CONTACTS
                        )
                        return true
                    }
                }
                // The flipper swaps the toolbar content for the search bar. When search is turned
                // off, the listener clears the text, which restores the full list through the text
                // watcher, and flips back.
                findViewById<ViewFlipper>(R.id.flipper).showNext()
                findViewById<MySearchBar>(R.id.search_contacts_view).enableSearch()
                findViewById<MySearchBar>(R.id.search_contacts_view).setOnSearchActionListener(object: SearchActionListener{
                    override fun onSearchStateChanged(enabled: Boolean) {
                        if (!enabled) {
                            findViewById<MySearchBar>(R.id.search_contacts_view).setText(null)
                            findViewById<ViewFlipper>(R.id.flipper).showPrevious()
                        }
                    }
                })
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    /**
     * Items are looked up only after inflation, and the flag is set after the lateinit fields are
     * assigned, so setMenuItemsEnable cannot touch an uninitialized item.
     */
    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.contacts_fragment_menu, menu)
        refreshButton = menu?.findItem(R.id.refresh_contacts)!!
        searchButton = menu?.findItem(R.id.search_contacts)!!
        addContactButton = menu?.findItem(R.id.add_contact)!!
        setMenuItemsEnable(false)
        menuItemsInitialized = true
        return super.onCreateOptionsMenu(menu)
    }

    private fun setInitialStateContacts() {
        setMenuItemsEnable(true)
        findViewById<RecyclerView>(R.id.contact_list).visibility = View.GONE
        findViewById<TextView>(R.id.no_contacts_text).visibility = View.GONE
        findViewById<ProgressBar>(R.id.progress_bar).visibility = View.VISIBLE
        findViewById<LinearLayout>(R.id.enable_permission_layout).visibility = View.GONE
    }

    /**
     * Only grantResults[0] is checked, which corresponds to READ_CONTACTS, the first entry in each
     * requested array.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        when (requestCode) {
            PERMISSIONS_REQUEST_CONTACTS -> {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    showContacts()
                } else {
                    // A denial or a cancelled request with empty arrays returns to the permission
                    // layout, with the button behaviour chosen again from the current rationale
                    // state.
                    checkRationale()
                    DebugLog.error("Permissions Access denied")
                }
            }
        }
    }

    /**
     * Returns PERMISSION_DENIED at the first permission that is not granted, and
     * PERMISSION_GRANTED when all are granted or none are passed.
     */
    private fun hasPermissions(context: Context, vararg permissions: String): Int {
        for (permission in permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return PackageManager.PERMISSION_DENIED
            }
        }
        return PackageManager.PERMISSION_GRANTED
    }

    private fun requestContacts() {
        // Runtime permission requests exist only from API 23. Below that, the contacts are shown
        // directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (hasPermissions(
                    appContext,
                    Manifest.permission.READ_CONTACTS,
                    Manifest.permission.WRITE_CONTACTS
                ) != PackageManager.PERMISSION_GRANTED
            ) {
                requestPermissions(
                    arrayOf(
                        Manifest.permission.READ_CONTACTS,
                        Manifest.permission.WRITE_CONTACTS
                    ),
                    PERMISSIONS_REQUEST_CONTACTS
                )
                return
            }
        }
        showContacts()
    }


    /**
     * Each call adds another observer on the LiveData returned for this reset value, tied to this
     * activity's lifecycle.
     */
    private fun showContacts(reset: Boolean = false) {
        if (!memory.isManageAddress) {
            ContactsRepository.getInstance(this).refresh()
            memory.isManageAddress = true
        }
        setInitialStateContacts()
        ContactsRepository.getInstance(appContext).getContacts(reset).observe(this@ContactActivity
        ) { contactsResult: ContactsResult? ->
            DebugLog.debug("Observer triggered {" + contactsResult?.stellarContacts?.size)
            if (contactsResult != null) {
                // Contacts with a stellarAddress are inserted at the front. The LinkedHashSet
                // keeps the first copy of each contact that Contact's equals treats as equal, in
                // insertion order, so a duplicate keeps its stellarAddress entry and its place in
                // the first group.
                currentContactList = ArrayList(contactsResult.contacts)
                currentContactList.addAll(
                    0,
                    contactsResult.stellarContacts
                )
                val hashSet = LinkedHashSet<Contact>()
                hashSet.addAll(currentContactList)
                currentContactList.clear()
                currentContactList.addAll(hashSet)
                hashSet.clear()
                // Invited entries are re-fetched for every emission, because currentContactList
                // was just replaced with new objects.
                inviteManager()
                populateList(currentContactList)
                // The menu may not have been created yet
                if (this::refreshButton.isInitialized) {
                    refreshButton.isEnabled = true
                }
            }
        }
    }
    companion object {
        /**
         * Request code that links the requestPermissions calls to the matching branch in
         * onRequestPermissionsResult.
         */
        private const val PERMISSIONS_REQUEST_CONTACTS = 100
    }
}
