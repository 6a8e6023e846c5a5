/*
 * Shows a screen where the user picks one of their public addresses as the gift destination, then
 * creates, copies and shares an invitation link described by free text. onCreate loads the saved
 * phone number, starts getPublicAddresses and then calls setUp. The contacts callback fills
 * publicsArray, binds it to the spinner through AddressSpinnerAdapter and preselects an address
 * with showSelectedAddressInSpinner. The spinner listener writes selectedPublic, which the set
 * gift address button sends to the server. The gift account, invitation link and description are
 * kept in SharedPreferencesHandler, so setUp can show a link and description saved on an earlier
 * visit before any request returns.
 */
package io.calrerex.messenger.activities

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.Typeface
import android.os.Build
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.Spinner
import android.widget.TextView

import androidx.appcompat.widget.Toolbar

import io.calrerex.messenger.R
import io.calrerex.messenger.WalletApplication
import io.calrerex.messenger.helpers.AppUtils
import io.calrerex.messenger.helpers.DialogHelper
import io.calrerex.messenger.models.OnlineContacts.CallbackOnlineContacts
import io.calrerex.messenger.models.SharedPreferencesHandler
import io.calrerex.messenger.models.configaddressrequest.ConfigAddressCallback
import io.calrerex.messenger.models.configaddressrequest.ConfigGifAddress
import io.calrerex.messenger.models.generatlinkrequest.GenerateLinkCallback
import io.calrerex.messenger.views.ToastUtils

import app.network.WalletApiClient
import app.resources4.ViewIds

class InvitationActivity : BaseActivity() {

    /**
     * Addresses from the online contacts request. The spinner adapter is built over this same
     * list, so spinner positions index it directly. It is cleared and refilled on each successful
     * load.
     */
    private var publicsArray = ArrayList<String>()
    /**
     * Address most recently reported by the spinner listener, and the value the set gift address
     * button sends. It stays empty until the spinner reports a selection.
     */
    private var selectedPublic = ""
    /**
     * Preference store for the phone number, gift account, invitation link and description, read
     * and written by the callbacks below.
     */
    var memory: SharedPreferencesHandler = SharedPreferencesHandler(this)

    /**
     * fillSpinnerData calls this after it sets the initial selection. From then on, each selection
     * the spinner reports overwrites selectedPublic.
     */
    private fun SpinnersOnItemClick() {
        /*** When click on spinner item */
        findViewById<Spinner>(ViewIds.addressSpinner).onItemSelectedListener =
                object : AdapterView.OnItemSelectedListener {
                    override fun onItemSelected(
                            parent: AdapterView<*>?,
                            view: View?,
                            position: Int,
                            id: Long
                    ) {

                        // The spinner is backed by publicsArray, so the position indexes it
                        // directly. After a successful load with at least one address, this is the
                        // only place the progress bar is hidden, because the success branch leaves
                        // it visible in that case.
                        selectedPublic = publicsArray[position]
                        findViewById<ProgressBar>(ViewIds.progressBar).visibility = View.GONE
                    }

                    override fun onNothingSelected(parent: AdapterView<*>?) {}
                }
    }

    /**
     * Puts address on the clipboard as plain text labelled msg, then shows the copied toast with
     * its icon. Here it is only used for the link shown in txtInvitationLink.
     */
    private fun copyAddressToClipBoard(address: String, msg: String) {

        /** copy address to clipBoard*/
        val clipboard = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        clipboard.setPrimaryClip(
                ClipData.newPlainText(msg, address)
        )

        ToastUtils.showWithIcon(this, resources.getString(R.string.copied), R.drawable.copy_success)
    }

    /**
     * Binds the spinner to a new adapter over publicsArray, preselects the stored gift account or
     * the current account, and only then attaches the listener. It runs after every successful
     * address load.
     */
    private fun fillSpinnerData() {
        val adapter = AddressSpinnerAdapter(
                this,
                android.R.layout.simple_spinner_item,
                publicsArray
        )
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        findViewById<Spinner>(ViewIds.addressSpinner).adapter = adapter
        showSelectedAddressInSpinner()
        SpinnersOnItemClick()
    }

    /**
     * Loads the user's public addresses and the current gift account for phoneNumber. On success
     * it replaces publicsArray, enables setting a gift address, and enables link generation only
     * when the server already reports a gift account, which it also saves. On failure it hides the
     * progress bar and shows the server message.
     */
    private fun getPublicAddresses(phoneNumber: String) {
        findViewById<ProgressBar>(ViewIds.progressBar).visibility = View.VISIBLE

        /** get publicAddress by phone number **/
        WalletApiClient
                .getInstance(this@InvitationActivity)
                .getOnlineContacts(phoneNumber, object : CallbackOnlineContacts {
                    override fun onlineContactCallback(
                            sucsses: Boolean,
                            accounts: List<String>?,
                            giftAccount: String?,
                            messages: String?
                    ) {

                        if (sucsses) {
                            findViewById<Button>(ViewIds.btnSetGiftAddress).isEnabled = true
                            publicsArray.clear()

                            // On success the list and each of its entries must be non-null; the !!
                            // operators throw otherwise.
                            for (account in accounts!!) {
                                publicsArray.add(account!!)
                            }
                            // A null or empty gift account means none is configured. Link
                            // generation stays off and the no-gift-address hint stays visible
                            // until btnSetGiftAddress succeeds.
                            if (giftAccount.isNullOrEmpty()) {
                                findViewById<Button>(ViewIds.btnGenerateLink).isEnabled = false
                                findViewById<TextView>(ViewIds.txtNoGiftAddress).visibility = View.VISIBLE
                            } else {
                                findViewById<Button>(ViewIds.btnGenerateLink).isEnabled = true
                                memory.saveAccountForGift(giftAccount)
                                findViewById<TextView>(ViewIds.txtNoGiftAddress).visibility = View.GONE
                            }
                            /** fill spinner that has list of public addresses */
                            fillSpinnerData()
                            // With no addresses, no selection reaches the spinner listener to hide
                            // the bar, so it is hidden here instead.
                            if (publicsArray.isEmpty()) {
                                findViewById<ProgressBar>(ViewIds.progressBar).visibility = View.GONE
                            }
                        } else {
                            findViewById<ProgressBar>(ViewIds.progressBar).visibility = View.GONE
                            ToastUtils.showError(this@InvitationActivity, messages)
                        }
                    }
                })
    }

    /**
     * Asks the server for an invitation link carrying description. The caller shows the progress
     * bar first, and both outcomes hide it. On success the link is shown with its share button,
     * and the description and the returned url are saved so that setUp can restore them later.
     */
    private fun sendInvitationRequest(description: String) {
        WalletApiClient
                .getInstance(this@InvitationActivity)
                .generateInvitationLink(
                        description,
                        object : GenerateLinkCallback {
                            override fun callback(sucsses: Boolean, url: String?, messages: String?) {
                                if (sucsses) {
                                    findViewById<ProgressBar>(ViewIds.progressBar).visibility = View.GONE
                                    findViewById<LinearLayout>(ViewIds.layoutInvitationLink).visibility = View.VISIBLE
                                    findViewById<Button>(ViewIds.btnShareLink).visibility = View.VISIBLE
                                    findViewById<TextView>(ViewIds.txtInvitationLink).text = url
                                    // This saves the edit box text as it is when the reply
                                    // arrives. That text can differ from description if the user
                                    // typed while the request was pending.
                                    memory.saveInvitationDescription(findViewById<EditText>(ViewIds.edtDescription).text.toString())
                                    memory.saveInvitationLink(url)
                                } else {
                                    findViewById<ProgressBar>(ViewIds.progressBar).visibility = View.GONE
                                    ToastUtils.showError(this@InvitationActivity, messages)
                                }
                            }
                        }
                )
    }

    /**
     * Configures the action bar, restores the saved link and description, and wires every button.
     * Light status bar icons need API 23 (M), hence the version check.
     */
    private fun setUp() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        }

        setSupportActionBar(findViewById<Toolbar>(ViewIds.toolbar))
        if (supportActionBar != null) {
            supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        }
        if (supportActionBar != null) {
            supportActionBar!!.setDisplayShowHomeEnabled(false)
        }
        if (supportActionBar != null) {
            supportActionBar!!.setDisplayShowTitleEnabled(false)
        }

        // A link saved by an earlier successful sendInvitationRequest is shown with its copy and
        // share controls. Without one, the link area and the share button are hidden.
        if (memory.getInvitationLink() != null) {

            findViewById<LinearLayout>(ViewIds.layoutInvitationLink).visibility = View.VISIBLE
            findViewById<Button>(ViewIds.btnShareLink).visibility = View.VISIBLE
            findViewById<TextView>(ViewIds.txtInvitationLink).text = memory.getInvitationLink()
        } else {
            findViewById<LinearLayout>(ViewIds.layoutInvitationLink).visibility = View.GONE
            findViewById<Button>(ViewIds.btnShareLink).visibility = View.GONE
            findViewById<TextView>(ViewIds.txtInvitationLink).text = ""
        }

        // Only a non-empty saved description replaces the edit box text; otherwise the layout's
        // own text is kept.
        if (memory.getInvitationDescription().isNullOrEmpty()) {
            /*nothing need to be done*/
        } else {
            findViewById<EditText>(ViewIds.edtDescription).setText(memory.getInvitationDescription())
        }

        // Sends selectedPublic as the gift destination. On success the server's giftDestination is
        // saved (possibly null through the safe calls), link generation is enabled and the spinner
        // moves to that account. On failure the progress bar is hidden and the error is shown.
        findViewById<Button>(ViewIds.btnSetGiftAddress).setOnClickListener {
            findViewById<ProgressBar>(ViewIds.progressBar).visibility = View.VISIBLE
            /*** config address for recieve gift */
            WalletApiClient
                    .getInstance(this@InvitationActivity)
                    .configInvitationAddress(
                            selectedPublic,
                            object : ConfigAddressCallback {
                                override fun callback(
                                        sucsses: Boolean,
                                        giftAddress: ConfigGifAddress?,
                                        messages: String?
                                ) {
                                    if (sucsses) {
                                        findViewById<TextView>(ViewIds.txtNoGiftAddress).visibility = View.GONE
                                        findViewById<ProgressBar>(ViewIds.progressBar).visibility = View.GONE
                                        memory.saveAccountForGift(giftAddress?.data?.giftDestination)
                                        findViewById<Button>(ViewIds.btnGenerateLink).isEnabled = true
                                        // Reselects using the account just saved. If no entry in
                                        // publicsArray matches, the spinner selection is left
                                        // unchanged.
                                        showSelectedAddressInSpinner()
                                        ToastUtils.showSuccess(
                                                this@InvitationActivity,
                                                getString(R.string.gift_address_set_successfully)
                                        )
                                    } else {
                                        findViewById<ProgressBar>(ViewIds.progressBar).visibility = View.GONE
                                        ToastUtils.showError(this@InvitationActivity, messages)
                                    }
                                }
                            })
        }

        findViewById<Button>(ViewIds.btnGenerateLink).setOnClickListener {

            // An empty description blocks the request. The progress bar is shown only when a
            // request is actually sent, because sendInvitationRequest's callback is what hides it.
            if (findViewById<EditText>(ViewIds.edtDescription).text.isEmpty()) {
                ToastUtils.showError(this, getString(R.string.enter_the_description))
            } else {
                findViewById<ProgressBar>(ViewIds.progressBar).visibility = View.VISIBLE
                sendInvitationRequest(findViewById<EditText>(ViewIds.edtDescription).text.toString())
            }
        }

        // Copies the link as displayed, trimmed of surrounding whitespace, rather than the value
        // stored in preferences.
        findViewById<ImageButton>(ViewIds.btnCopyLink).setOnClickListener {
            copyAddressToClipBoard(
                    findViewById<TextView>(ViewIds.txtInvitationLink).text.toString().trim(),
                    "Invitation link"
            )
        }

        // Offers the link text through the system chooser to apps that accept plain text. Any
        // exception from starting the chooser is caught and ignored.
        findViewById<Button>(ViewIds.btnShareLink).setOnClickListener {
            try {
                val sendIntent = Intent(Intent.ACTION_SEND)
                sendIntent.type = "text/plain"
                sendIntent.putExtra(Intent.EXTRA_TEXT, findViewById<TextView>(ViewIds.txtInvitationLink).text.toString())
                startActivity(Intent.createChooser(sendIntent, "choose one"))
            } catch (e: Exception) {
            }
        }

        findViewById<Button>(ViewIds.btnShowChildren).setOnClickListener {
            val intent = ShowChildrenActivity.newIntent(this@InvitationActivity)
            startActivity(intent)
        }

        findViewById<ImageView>(ViewIds.imgHelp).setOnClickListener {
            DialogHelper.showImageDialog(
                    DialogHelper.invitationUrl,
                    this@InvitationActivity
            )
        }

    }

    /**
     * Styles spinner rows so the account in use stands out. The entry equal to the account store's
     * entry for AppUtils.currentAccount() is bold and black, and every other entry is normal and
     * gray. The closed view and the dropdown rows follow the same rule.
     */
    private class AddressSpinnerAdapter(
            context: Context,
            textViewResourceId: Int,
            objects: List<String>
    ) :
            ArrayAdapter<String>(context, textViewResourceId, objects) {

        /**
         * Both branches set every property because rows can be recycled through convertView.
         * Without that, a row reused after showing the current account would keep its bold black
         * style. textSize is in sp, and the padding is in raw pixels.
         */
        override fun getDropDownView(
                position: Int,
                convertView: View?,
                parent: ViewGroup
        ): View {
            val view = super.getDropDownView(position, convertView, parent)
            val textView = view as TextView
            val accountPublic = getItem(position)
            val memoryAccount = WalletApplication.accountStore()
                    .getAccount(AppUtils.currentAccount())

            if (accountPublic == memoryAccount) {
                textView.setTypeface(textView.typeface, Typeface.BOLD)
                textView.setTextColor(
                        context.resources.getColor(R.color.md_black_1000)
                )
                textView.textSize = 16f
                textView.maxWidth = context.resources
                        .getDimensionPixelSize(R.dimen._240sdp)
                textView.setPadding(12, 12, 12, 12)
            } else {
                textView.setTypeface(textView.typeface, Typeface.NORMAL)
                textView.setTextColor(Color.GRAY)
                textView.textSize = 16f
                textView.maxWidth = context.resources
                        .getDimensionPixelSize(R.dimen._240sdp)
                textView.setPadding(12, 12, 12, 12)
            }

            return view
        }

        /**
         * Applies the same styling to the closed spinner, which shows only the selected entry.
         */
        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            val view = super.getView(position, convertView, parent) as TextView
            val accountPublic = getItem(position)
            val memoryAccount = WalletApplication.accountStore()
                    .getAccount(AppUtils.currentAccount())
            if (accountPublic == memoryAccount) {
                view.setTypeface(view.typeface, Typeface.BOLD)
                view.setTextColor(context.resources.getColor(R.color.md_black_1000))
                view.maxWidth = context.resources
                        .getDimensionPixelSize(R.dimen._240sdp)
                view.textSize = 16f
                view.setPadding(12, 12, 12, 12)
            } else {
                view.setTypeface(view.typeface, Typeface.NORMAL)
                view.setTextColor(Color.GRAY)
                view.maxWidth = context.resources
                        .getDimensionPixelSize(R.dimen._240sdp)
                view.textSize = 16f
                view.setPadding(12, 12, 12, 12)
            }
            return view
        }
    }

    /**
     * Moves the spinner to the first entry equal to the stored gift account or, when none is
     * stored, to the first entry equal to AppUtils.currentAccount(). Example: with publicsArray
     * [A, B, C], gift account B selects index 1; with gift account D nothing changes, and the
     * current account is not tried.
     */
    private fun showSelectedAddressInSpinner() {
        if (memory.getGiftAccount() != null) {
            for ((index, s) in publicsArray.withIndex())
                if (memory.getGiftAccount().equals(s)) {
                    findViewById<Spinner>(ViewIds.addressSpinner).setSelection(index)
                    break
                }
        } else {
            for ((index, s) in publicsArray.withIndex())
                if (AppUtils.currentAccount().equals(s)) {
                    findViewById<Spinner>(ViewIds.addressSpinner).setSelection(index)
                    break
                }
        }
    }

    /**
     * setContentView must come first because the getPublicAddresses callback updates views; setUp
     * runs after that request has been started.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_invitation)
        val phoneNumber: String = memory.loadPhoneNumber()
        getPublicAddresses(phoneNumber)
        setUp()
    }

    /**
     * Up closes this screen. Any other item returns false without calling super.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Respond to the action bar's Up/Home button
        if (item.itemId == android.R.id.home) {
            finish()
            return true
        }
        return false
    }
}
