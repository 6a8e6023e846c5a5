/*
 * Lets the user pick a payment recipient, either from phone contacts or from an online lookup, and
 * then send to a chosen address. onCreateView inflates the layout and runs setup(), which wires
 * listeners() and sets up the permission button. Each search edit calls showContacts() to load
 * repository contacts once. Queries under 10 characters are filtered locally; longer ones go to
 * getOnlineSearch(). Both paths end in populateList(). callback(contact) opens a dialog of that
 * contact's addresses, and callback(s) fills the address field and enables the send buttons, whose
 * handlers check the address before sending.
 */
package io.calrerex.messenger.fragments.sendfragments

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.widget.Button
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.TextView
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.network.WalletApiClient
import io.calrerex.messenger.helpers.DebugLog
import repository.ContactsRepository
import json.JsonArray
import callbacks.AddressCallback
import callbacks.AddressSelectListener
import callbacks.ContactCallback
import io.calrerex.messenger.R
import io.calrerex.messenger.WalletApplication
import io.calrerex.messenger.activities.PathPaymentActivity
import io.calrerex.messenger.activities.SendActivity
import io.calrerex.messenger.adapters.ChooseAddressAdapter
import io.calrerex.messenger.adapters.ContactsAdapterForSendingPayment
import io.calrerex.messenger.helpers.AppUtils
import io.calrerex.messenger.helpers.AssetRegistry
import io.calrerex.messenger.models.Contact
import io.calrerex.messenger.models.OnlineContacts.CallbackOnlineContacts
import io.calrerex.messenger.models.SharedPreferencesHandler
import io.calrerex.messenger.views.MyEditText
import io.calrerex.messenger.views.RecyclerSectionItemDecoration
import io.calrerex.messenger.views.ToastUtils

/**
 * Passes itself to the adapters it creates, so contact and address choices come back through the
 * two callback overloads.
 */
class ContactsFragment : Fragment(), ContactCallback, AddressCallback {

    /**
     * Only its isManageAddress flag is used here, by showContacts(), to limit the repository
     * refresh to one run.
     */
    var memory: SharedPreferencesHandler = SharedPreferencesHandler(null)
    /**
     * Assigned in onCreateView before setup(). Every view lookup in this class reads it, including
     * the one in the network callback, so none of them may run earlier.
     */
    lateinit var fragmentView: View
    /**
     * Shared by every instance. mode is read in setup() during onCreateView, so it must be set
     * before the view is created for the "skyc" label and the hidden path-payment button to apply.
     * The continue button rereads it on each click.
     */
    companion object {
        var listener: AddressSelectListener? = null
        var mode = ""

    }

    /**
     * Layout of the latest address dialog; replaced on every callback(contact).
     */
    private lateinit var rootView: View
    /**
     * Dialog opened by callback(contact) and dismissed by callback(s), so callback(s) must not run
     * before a dialog has been shown.
     */
    private var show: androidx.appcompat.app.AlertDialog?= null
    /**
     * Request code sent by requestContacts() and matched in onRequestPermissionsResult().
     */
    private val PERMISSIONS_REQUEST_CONTACTS = 100
    /**
     * Set on the first denial and held only by this instance. A recreated fragment starts at false
     * again, so its first tap re-requests instead of opening settings.
     */
    private var permissionRequestDenied = false

    /**
     * Decides what a tap on the permission button does. A reported rationale means an ordinary
     * earlier denial, so the button asks again. With no rationale, the flag separates a first
     * request (false, so ask) from a permanent denial (true, so the settings dialog). Example: on
     * first launch no rationale is reported and the flag is false, so the call is
     * setEnablePermissionsState(true).
     */
    private fun checkRationale() {
        if (ActivityCompat.shouldShowRequestPermissionRationale(activity!!, Manifest.permission.READ_CONTACTS) || ActivityCompat.shouldShowRequestPermissionRationale(activity!!, Manifest.permission.WRITE_CONTACTS)) {
            setEnablePermissionsState(true)
        } else {
            // After a denial with no rationale the system no longer shows the request.
            setEnablePermissionsState(!permissionRequestDenied)
        }
    }

    /**
     * Results of the latest online lookup, merged with matching local contacts; cleared on every
     * search edit before any new lookup or filter.
     */
    var onlineList = arrayListOf<Contact>()

    /**
     * Rebuilds filterList from currentContactList by case-insensitive name match. The phone number
     * is matched as well only for queries of 10 or more characters. Contacts that arrive after an
     * edit are not searched until the next edit, because currentContactList changes only in the
     * observer.
     */
    private fun filterResults(s: String){
        filterList.clear()
         for (contact in currentContactList)
            if (s.length >= 10) {
                if (contact.name?.lowercase()?.contains(s.lowercase()) == true || contact.phone?.contains(s.lowercase()) == true) {

                    filterList.add(contact)
                }
            } else {
                if (contact.name?.lowercase()?.contains(s.lowercase()) == true) {
                    filterList.add(contact)

                }
            }
        // When nothing matches, populateList() is not called, so the list and the empty-state text
        // stay hidden as showContacts() left them, and no no-results message appears.
        if (filterList.isNotEmpty()) {
            // The HashSet drops contacts that are equal under Contact's equals and hashCode, and
            // it also discards the list order.
            val hs = HashSet<Contact>()
            hs.addAll(filterList)
            filterList.clear()
            filterList.addAll(hs)

            hs.clear()

            populateList(filterList, true)
        }
    }

    /**
     * Builds the intent for this app's system details page, with data "package:<packageName>"; the
     * settings dialog starts it.
     */
    private fun getAppSettingsIntent(packageName: String): Intent {
        val myAppSettings = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
        myAppSettings.data = Uri.parse("package:$packageName")
        return myAppSettings
    }

    /**
     * Runs one server lookup for each edit of 10 or more characters, so several lookups can be in
     * flight at once. Each answer is therefore checked against the current search text before it
     * touches the screen.
     */
    private fun getOnlineSearch(b: String){
        fragmentView.findViewById<ProgressBar>(R.id.loading_contacts).visibility = View.VISIBLE
         WalletApiClient.getInstance(context).getOnlineContacts(b, object : CallbackOnlineContacts {
             override fun onlineContactCallback(success: Boolean, address: List<String>?, email: String?, phoneNumber: String?) {
                 val current = fragmentView.findViewById<MyEditText>(R.id.etv_search).text()
                 // A stale answer leaves the loader to the lookup for the current text, if one runs.
                 if (b != current && current.length >= 10) return
                 fragmentView.findViewById<ProgressBar>(R.id.loading_contacts).visibility = View.GONE
                 // Example: an answer for a 10-character query arrives after an 11th character was
                 // typed, so the earlier check drops it and the loader stays on for the newer
                 // lookup. If the text was cut to 5 characters instead, the loader is hidden and
                 // the answer is still dropped, since the local filter handles short text.
                 if (b != current) return

                 if (success) {
                     val contact = Contact(4,b, 0L, b, Uri.parse(""))
                     val js = JsonArray()
                     // The contact joins the results only when at least one address came back;
                     // populateList() would drop it anyway without one.
                     if (!address!!.isNullOrEmpty()) {
                         for (i in address!!)
                             js.add(i)


                         // Stored as a JSON array string, the same form callback(contact) parses
                         // back into separate addresses.
                         contact.stellarAddress = js.toString()
                         onlineList.add(contact!!)
                     }
                     filterList.clear()
                    // Unlike filterResults(), this matches the phone number as typed, without
                    // lowercasing. currentContactList is empty when contacts permission was never
                    // granted, since showContacts() runs only with it.
                    for (contact in currentContactList)
                            if (contact.name?.lowercase()?.contains(b.lowercase()) == true || contact.phone?.contains(b) == true) {

                                filterList.add(contact!!)
                            }

                     // The merge removes a local contact equal to the online one and leaves
                     // onlineList as the only holder of the results. Rows then follow the set's
                     // order, not the server's order or the local order.
                     val hs = HashSet<Contact>()
                     hs.addAll(onlineList)
                     hs.addAll(filterList)
                     onlineList.clear()
                     filterList.clear()
                     onlineList.addAll(hs)
                     hs.clear()
                     populateList(onlineList,true)
                 } else {
                     onlineList.clear()
                     populateList(onlineList,true)
                 }

             }
         })
    }
    private fun getSectionCallback(people: List<Contact>): RecyclerSectionItemDecoration.SectionCallback {
        return ContactSectionCallback(people, this)
    }

     /**
      * Returns -1 at the first permission that is not granted and 0 only when all of them are.
      * Callers compare the result with PERMISSION_GRANTED, whose value is 0.
      */
     private fun hasPermissions(context: Context, vararg permissions: String): Int {

        for (permission in permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return -1
            }
        }

        return 0
    }

    /**
     * Shows only contacts with a non-empty stellarAddress, so three contacts of which one has no
     * address give two rows. A new adapter replaces the old one on every call.
     */
    private fun populateList(list: ArrayList<Contact>, isFilterList : Boolean = false) {
        val holderDefault = ArrayList<Contact>()
        list.forEach{
            if(!it.stellarAddress.isNullOrEmpty()){
                holderDefault.add(it)
                }
        }

        fragmentView.findViewById<RecyclerView>(R.id.recycler_contacts_send_fragment).adapter = ContactsAdapterForSendingPayment(holderDefault, this@ContactsFragment)


        // Keeps the decorations in the order divider, then section header. On the first call the
        // count is 0, so the divider is added and the section decoration below makes 2. On later
        // calls the count is 2, so the old section decoration at index 1 is removed before the new
        // one is added, and the count stays 2.
        when (fragmentView.findViewById<RecyclerView>(R.id.recycler_contacts_send_fragment).itemDecorationCount) {
            0 -> fragmentView.findViewById<RecyclerView>(R.id.recycler_contacts_send_fragment).addItemDecoration(DividerItemDecoration(fragmentView.findViewById<RecyclerView>(R.id.recycler_contacts_send_fragment).context, DividerItemDecoration.VERTICAL))
            2 -> fragmentView.findViewById<RecyclerView>(R.id.recycler_contacts_send_fragment).removeItemDecorationAt(1)
        }

        // Built on holderDefault, the same list the adapter shows, so header positions line up
        // with the rows.
        val itemDecoration = RecyclerSectionItemDecoration(this.resources.getDimension(R.dimen.contact_header).toInt(), true, getSectionCallback(holderDefault))
        fragmentView.findViewById<RecyclerView>(R.id.recycler_contacts_send_fragment).addItemDecoration(itemDecoration)
        fragmentView.findViewById<ProgressBar>(R.id.loading_contacts).visibility = View.GONE
        if (holderDefault.size == 0) {
            // Only calls made with isFilterList set replace the empty-state text with the
            // no-results string; other calls show the text already in the view.
            if (isFilterList) {
                fragmentView.findViewById<TextView>(R.id.empty_state_contacts_fragment).text = getString(R.string.no_results_found)
            }
            fragmentView.findViewById<TextView>(R.id.empty_state_contacts_fragment).visibility = View.VISIBLE
            fragmentView.findViewById<RecyclerView>(R.id.recycler_contacts_send_fragment).visibility = View.GONE
        } else {
            fragmentView.findViewById<TextView>(R.id.empty_state_contacts_fragment).visibility = View.GONE

            fragmentView.findViewById<RecyclerView>(R.id.recycler_contacts_send_fragment).visibility = View.VISIBLE

        }
    }


    /**
     * On Android 6.0 and later this asks for both contact permissions when either one is missing;
     * below that version permissions are granted at install, so the button is just hidden. When
     * both are already held it only hides the button, and contacts load on the next search edit.
     */
    private fun requestContacts() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (hasPermissions(context!!, Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(arrayOf(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS), PERMISSIONS_REQUEST_CONTACTS)
            } else {
                fragmentView.findViewById<Button>(R.id.required_permissions_fragment_all_payments).visibility = View.GONE
            }
        } else {
            fragmentView.findViewById<Button>(R.id.required_permissions_fragment_all_payments).visibility = View.GONE
        }
    }

    val filterList = arrayListOf<Contact>()
    /**
     * Only grantResults[0], the READ_CONTACTS result because it is requested first, decides the
     * outcome. A grant hides the button but loads nothing; contacts appear after the next search
     * edit through showContacts().
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        if (requestCode == PERMISSIONS_REQUEST_CONTACTS) {
            // Check if the only required permission has been granted
            if (grantResults.size != 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                fragmentView.findViewById<Button>(R.id.required_permissions_fragment_all_payments).visibility = View.GONE
            } else {
                // On denial checkRationale() puts the request button back; it asks again, or offers
                // the settings page once the system no longer shows the request.
                permissionRequestDenied = true
                checkRationale()
                DebugLog.logWarning("Permissions Access denied")

            }
        }
    }

    /**
     * Replaces the list, the empty state and the loader with the permission button. The click
     * listener set here replaces any earlier one, so the latest call decides whether a tap
     * re-requests (true) or opens the settings dialog (false).
     */
    private fun setEnablePermissionsState(isUserPermittedBefore: Boolean) {

        fragmentView.findViewById<RecyclerView>(R.id.recycler_contacts_send_fragment).visibility = View.GONE
        fragmentView.findViewById<TextView>(R.id.empty_state_contacts_fragment).visibility = View.GONE
        fragmentView.findViewById<ProgressBar>(R.id.loading_contacts).visibility = View.GONE
        fragmentView.findViewById<Button>(R.id.required_permissions_fragment_all_payments).visibility = View.VISIBLE
        fragmentView.findViewById<Button>(R.id.required_permissions_fragment_all_payments).setOnClickListener {
            if (isUserPermittedBefore) {
                requestContacts()
            } else {
                // No result comes back from the settings page; permissions are checked again on
                // the next search edit.
                val alertDialog = android.app.AlertDialog.Builder(context)
                alertDialog.setTitle("Contact Permission Needed")
                alertDialog.setMessage("Open Settings, then tap Permissions and turn on Contacts.")
                alertDialog.setPositiveButton("Open Settings") { dialog, which ->
                    context
                    startActivity(getAppSettingsIntent(activity!!.packageName))
                }
                alertDialog.create().show()
            }
        }
    }
    /**
     * Leaves the loader alone, so a running online lookup keeps its spinner while the list is
     * hidden.
     */
    private fun setInitialStateContacts() {
        fragmentView.findViewById<RecyclerView>(R.id.recycler_contacts_send_fragment).visibility = View.GONE
        fragmentView.findViewById<TextView>(R.id.empty_state_contacts_fragment).visibility = View.GONE

        fragmentView.findViewById<Button>(R.id.required_permissions_fragment_all_payments).visibility = View.GONE
    }

    /**
     * Repository contacts, replaced wholesale by the observer; both local filtering and the online
     * merge read it.
     */
    private var currentContactList = arrayListOf<Contact>()
    /**
     * Ensures only one observer is attached per fragment instance, although showContacts() runs on
     * every search edit.
     */
    private var contactsObserved = false
    /**
     * Called on every search edit while contacts permission is held.
     */
    private fun showContacts(isManages : Boolean = false) {

        // The repository refresh runs once while isManageAddress is false, and only when a context
        // is attached; with no context the flag stays false and the next call tries again.
        if (!memory.isManageAddress){
            context?.let {
                ContactsRepository.getInstance(it).refresh()
                memory.isManageAddress = true
            }
        }
        // Runs on every call, so the list is hidden before the caller repopulates it or leaves it
        // empty.
        setInitialStateContacts()
        if (contactsObserved) return
        contactsObserved = true
        // Only the first call reaches here, so isManages takes effect only on that call. The
        // observer only updates currentContactList; new data shows up on the next search edit.
        ContactsRepository.getInstance(context!!)
                .getContacts(isManages)
                .observe(this@ContactsFragment, Observer {
                    DebugLog.log("Observer triggered {" + it?.stellarContacts?.size)
                    if (it != null) {
                        currentContactList = ArrayList(it.contacts)
                        // stellarContacts go first, so when a contact is in both lists the HashSet
                        // below keeps the stellarContacts copy, because addAll ignores later equal
                        // elements. The set then drops this ordering.
                        currentContactList.addAll(0, it.stellarContacts)

                        val hs = HashSet<Contact>()
                        hs.addAll(currentContactList)
                        currentContactList.clear()
                        currentContactList.addAll(hs)

                        hs.clear()
                    }

                })

    }



    /**
     * Opens a dialog listing the contact's addresses. stellarAddress must hold a JSON array of
     * strings, as getOnlineSearch() stores it. A null value gives an empty list and shows the
     * empty-state text.
     */
    override fun callback(contact: Contact) {

        AppUtils.hideKeyboard(activity)
        val builder = androidx.appcompat.app.AlertDialog.Builder(context!!)

        rootView = (activity?.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater)
                .inflate(R.layout.dialog_choose_address, null)
        builder.setView(rootView)
        builder.create()
        show = builder.show()
        // A transparent window background leaves only the inflated layout visible.
        show!!.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        val stellarAddresses = ArrayList<String>()
        if (contact.stellarAddress != null) {
            val p = JsonArray(contact.stellarAddress!!)

            // The range 0..length()-1 is empty when length() is 0, so an empty array adds nothing.
            for (i in 0..p.length() - 1) {
                stellarAddresses.add(p.getString(i))
            }
        }


        rootView.findViewById<RecyclerView>(R.id.recycler_addressCheckout).layoutManager = LinearLayoutManager(context)
        // Receives this fragment, whose callback(s) takes the chosen address.
        val adapter = ChooseAddressAdapter(context!!, stellarAddresses, this, contact)


        // Applies the same decoration rule as populateList(), so at most one divider is added.
        when (rootView.findViewById<RecyclerView>(R.id.recycler_addressCheckout).itemDecorationCount) {
            0 -> rootView.findViewById<RecyclerView>(R.id.recycler_addressCheckout).addItemDecoration(DividerItemDecoration(rootView.findViewById<RecyclerView>(R.id.recycler_addressCheckout).context, DividerItemDecoration.VERTICAL))
            2 -> rootView.findViewById<RecyclerView>(R.id.recycler_addressCheckout).removeItemDecorationAt(1)
        }

        rootView.findViewById<RecyclerView>(R.id.recycler_addressCheckout).adapter = adapter
        adapter.notifyDataSetChanged()
        if (stellarAddresses.isEmpty()) {
            rootView.findViewById<TextView>(R.id.empty_state_chooseAddress).visibility = View.VISIBLE
        } else {
            rootView.findViewById<TextView>(R.id.empty_state_chooseAddress).visibility = View.GONE
        }
    }

    /**
     * Wires the search box and both send buttons; setup() calls it once per created view.
     */
    fun listeners() {
        fragmentView.findViewById<MyEditText>(R.id.etv_search).addTextChangedListener(object : TextWatcher {
            // Any edit discards an address already picked and disables both send buttons, so
            // sending after a search change needs a new pick.
            override fun afterTextChanged(p0: Editable?) {
                fragmentView.findViewById<EditText>(R.id.address_send_fragment_contacts).setText("")
                fragmentView.findViewById<EditText>(R.id.address_send_fragment_contacts).visibility = View.GONE

                fragmentView.findViewById<Button>(R.id.continue_btn_send_fragment_contacts).isEnabled = false
                fragmentView.findViewById<Button>(R.id.path_payment_btn_send_fragment).isEnabled = false


                // Permissions are rechecked on every edit, so a grant made in settings takes
                // effect on the next keystroke. With permission, queries under 10 characters
                // filter local contacts and longer ones also go online. An emptied box leaves the
                // list hidden by showContacts().
                when (hasPermissions(context!!, Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS)) {
                    0 -> {
                        showContacts()
                        if (p0 != null && p0.isNotEmpty()) {

                            if (p0.isNotEmpty() && p0.length>=10){
                                onlineList.clear()
                                getOnlineSearch(fragmentView.findViewById<MyEditText>(R.id.etv_search).text())
                            }else{
                                onlineList.clear()
                                filterResults( fragmentView.findViewById<MyEditText>(R.id.etv_search).text())
                            }
                        } else {
                            onlineList.clear()
                        }
                    }


                    else -> {
                        // Without permission only online lookups run. Shorter text clears
                        // onlineList but leaves the rows already shown as they were.
                        if (p0 != null && p0.isNotEmpty()) {

                            if (p0.isNotEmpty() && p0.length>=10){
                                onlineList.clear()
                                getOnlineSearch(fragmentView.findViewById<MyEditText>(R.id.etv_search).text())
                            }else{
                                onlineList.clear()
                            }
                        }
                   }
                }

            }

            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {}

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {}

        })
        // In "skyc" mode a valid address goes to listener; otherwise SendActivity opens for it. An
        // address is valid only if it is not an asset code, is exactly 56 characters long, and
        // differs from both the current account's address and the stored public key. Anything
        // else, such as a 55-character string or the user's own address, only shakes the field.
        fragmentView.findViewById<Button>(R.id.continue_btn_send_fragment_contacts).setOnClickListener {
            if (mode == "skyc") {
                var address = fragmentView.findViewById<EditText>(R.id.address_send_fragment_contacts).text.toString()

                if (AssetRegistry.getInstance().containsAssetCode(address)) {
                    // user has entered an asset code instead of an address

                    val shake = AnimationUtils.loadAnimation(context, R.anim.shake)
                    fragmentView.findViewById<EditText>(R.id.address_send_fragment_contacts).startAnimation(shake)
                } else {
                    if (address.length == 56 && address != WalletApplication.accountStore().getAddress(AppUtils.getCurrentAddress()) && address != WalletApplication.accountStore().getPublicKey()) {
                        try {
                            // An exception from the listener is reported as an invalid address. A
                            // null listener makes the click do nothing, with no shake.
                            listener?.onSendButtonClicked(address)
                        } catch (e: Exception) {
                            val shake = AnimationUtils.loadAnimation(context, R.anim.shake)
                            fragmentView.findViewById<EditText>(R.id.address_send_fragment_contacts).startAnimation(shake)
                            ToastUtils.showToast(context, getString(R.string.your_public_key_is_not_valid_address))
                        }

                    } else {
                        val shake = AnimationUtils.loadAnimation(context, R.anim.shake)
                        fragmentView.findViewById<EditText>(R.id.address_send_fragment_contacts).startAnimation(shake)
                    }
                }
            } else {
                var address = fragmentView.findViewById<EditText>(R.id.address_send_fragment_contacts).text.toString()

                if (AssetRegistry.getInstance().containsAssetCode(address)) {
                    // user has entered an asset code instead of an address

                    val shake = AnimationUtils.loadAnimation(context, R.anim.shake)
                    fragmentView.findViewById<EditText>(R.id.address_send_fragment_contacts).startAnimation(shake)
                } else {
                    if (address.length == 56 && address != WalletApplication.accountStore().getAddress(AppUtils.getCurrentAddress()) && address != WalletApplication.accountStore().getPublicKey()) {
                        try {
                            startActivity(SendActivity.createIntent(context!!, address))
                            // overridePendingTransition applies to the activity just started, so
                            // it must come after startActivity.
                            activity?.overridePendingTransition(R.anim.slide_in_up, R.anim.stay);

                        } catch (e: Exception) {
                            val shake = AnimationUtils.loadAnimation(context, R.anim.shake)
                            fragmentView.findViewById<EditText>(R.id.address_send_fragment_contacts).startAnimation(shake)
                            ToastUtils.showToast(context, getString(R.string.your_public_key_is_not_valid_address))
                        }

                    } else {
                        val shake = AnimationUtils.loadAnimation(context, R.anim.shake)
                        fragmentView.findViewById<EditText>(R.id.address_send_fragment_contacts).startAnimation(shake)
                    }
                }
            }
        }
        // Runs the same checks as the continue button but opens PathPaymentActivity in every mode;
        // setup() hides this button in "skyc" mode.
        fragmentView.findViewById<Button>(R.id.path_payment_btn_send_fragment).setOnClickListener {
            val address = fragmentView.findViewById<EditText>(R.id.address_send_fragment_contacts).text.toString()
            if (AssetRegistry.getInstance().containsAssetCode(address)) {
                // user has entered an asset code instead of an address

                val shake = AnimationUtils.loadAnimation(context, R.anim.shake)
                fragmentView.findViewById<EditText>(R.id.address_send_fragment_contacts).startAnimation(shake)
            } else {
                if (address.length == 56 && address != WalletApplication.accountStore().getAddress(AppUtils.getCurrentAddress()) && address != WalletApplication.accountStore().getPublicKey()) {
                    try {
                        startActivity(PathPaymentActivity.createIntent(context!!, address))
                        activity?.overridePendingTransition(R.anim.slide_in_up, R.anim.stay);
                    } catch (e: Exception) {
                        val shake = AnimationUtils.loadAnimation(context, R.anim.shake)
                        fragmentView.findViewById<EditText>(R.id.address_send_fragment_contacts).startAnimation(shake)
                        ToastUtils.showToast(context, getString(R.string.your_public_key_is_not_valid_address))
                    }

                } else {
                    val shake = AnimationUtils.loadAnimation(context, R.anim.shake)
                    fragmentView.findViewById<EditText>(R.id.address_send_fragment_contacts).startAnimation(shake)

                }

            }
        }
    }
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        fragmentView = inflater.inflate(R.layout.fragment_contacts, container, false)
        setup()
        return fragmentView
    }

    /**
     * show must already hold the dialog from callback(contact). Fills in and reveals the address
     * field and enables both send buttons; the next search edit undoes all three.
     */
    override fun callback(s: String) {
        show!!.dismiss()
        fragmentView.findViewById<EditText>(R.id.address_send_fragment_contacts).visibility = View.VISIBLE

        fragmentView.findViewById<EditText>(R.id.address_send_fragment_contacts).setText(s)
        fragmentView.findViewById<Button>(R.id.continue_btn_send_fragment_contacts).isEnabled = true
        fragmentView.findViewById<Button>(R.id.path_payment_btn_send_fragment).isEnabled = true

    }
    /**
     * Order matters here: checkRationale() always reveals the permission button, and the block
     * below hides it again when both permissions are held or the device is below Android 6.0.
     */
    fun setup() {

        fragmentView.findViewById<RecyclerView>(R.id.recycler_contacts_send_fragment).layoutManager = LinearLayoutManager(context)

        if (mode == "skyc") {
            // Replaces the continue button's label with a fixed string; path payment is not
            // offered in this mode.
            fragmentView.findViewById<Button>(R.id.continue_btn_send_fragment_contacts).text = "\u0627\u0631\u0633\u0627\u0644 \u0628\u0647 \u067e\u0630\u06cc\u0631\u0646\u062f\u0647"
            fragmentView.findViewById<Button>(R.id.path_payment_btn_send_fragment).visibility = View.GONE

        }

        listeners()

        checkRationale()



        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (hasPermissions(context!!, Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
                fragmentView.findViewById<Button>(R.id.required_permissions_fragment_all_payments).visibility = View.VISIBLE
            } else {
                fragmentView.findViewById<Button>(R.id.required_permissions_fragment_all_payments).visibility = View.GONE
            }
        } else {
            fragmentView.findViewById<Button>(R.id.required_permissions_fragment_all_payments).visibility = View.GONE
        }
    }



}
