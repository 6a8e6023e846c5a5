/*
 * Shows and edits the user's identity profile: a wallet address, name, national code, mobile, IBAN
 * and a Persian-calendar birth date. On view creation it fetches the stored profile, fills the
 * form, and wires two submit buttons. One button changes only the address; the other sends the
 * whole profile. An address change first asks the server whether the address is free, and only a
 * 404 answer leads to an edit request. Each successful fetch or edit refills the form from the
 * server reply, records the address in the account store, and saves the profile fields to local
 * preferences.
 */
package io.calrerex.messenger.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import org.json.JSONException
import json.JsonRequestBody
import callbacks.DatePickedCallback
import io.calrerex.messenger.R
import io.calrerex.messenger.WalletApplication
import io.calrerex.messenger.activities.WebViewActivity
import io.calrerex.messenger.helpers.AppUtils
import io.calrerex.messenger.helpers.PersianDateDialog
import io.calrerex.messenger.helpers.ProgressDialogHelper
import io.calrerex.messenger.models.GetFederationRequest.GetFederationData
import io.calrerex.messenger.models.SharedPreferencesHandler
import io.calrerex.messenger.models.federation.put.FederationPutData
import io.calrerex.messenger.views.ToastUtils
import app.network.WalletApiClient
import callbacks.FederationCallback2
import rb.KycEditCallback

class KvcZeroFragment : Fragment() {
    /**
     * Set to false whenever an address check fails.
     */
    private var iskuknosAddressOK = false
    /**
     * The inflated layout, assigned in onCreateView before any request starts, because the network
     * callbacks read it.
     */
    private lateinit var rootView: View
    /**
     * Local copy of the profile, rewritten after every successful fetch or edit.
     */
    private val memory = SharedPreferencesHandler(null)

    /**
     * Turns a "year/month/day" string from the form into the server's eight-character form by
     * joining the parts with nothing between them. A single-digit month or day, in Latin or
     * Persian digits, is padded to two Latin digits; other values pass through unchanged, and so
     * does the year. For example "1370/5/9" gives "13700509", and "1370/05/09" gives the same
     * result through the else branches. Input with fewer than three parts throws
     * IndexOutOfBoundsException, and a null input ends in a NullPointerException.
     */
    private fun editDateFormatForServer(pdate: String?): String {
        val dateString = pdate?.split("/")
        var persianMouth = ""
        var persianDay = ""
        // Taken as-is, so a year written in Persian digits reaches the server unconverted.
        val persianYear = dateString?.get(0)
        when (dateString?.get(1)) {
            "1", "۱" -> {
                persianMouth = "01"
            }
            "2", "۲" -> {
                persianMouth = "02"
            }
            "3", "۳" -> {
                persianMouth = "03"
            }
            "4", "۴" -> {
                persianMouth = "04"
            }
            "5", "۵" -> {
                persianMouth = "05"
            }
            "6", "۶" -> {
                persianMouth = "06"
            }
            "7", "۷" -> {
                persianMouth = "07"
            }
            "8", "۸" -> {
                persianMouth = "08"
            }
            "9", "۹" -> {
                persianMouth = "09"
            }
            else -> {
                persianMouth = dateString?.get(1)!!
            }
        }
        when (dateString?.get(2)) {
            "1", "۱" -> {
                persianDay = "01"
            }
            "2", "۲" -> {
                persianDay = "02"
            }
            "3", "۳" -> {
                persianDay = "03"
            }
            "4", "۴" -> {
                persianDay = "04"
            }
            "5", "۵" -> {
                persianDay = "05"
            }
            "6", "۶" -> {
                persianDay = "06"
            }
            "7", "۷" -> {
                persianDay = "07"
            }
            "8", "۸" -> {
                persianDay = "08"
            }
            "9", "۹" -> {
                persianDay = "09"
            }
            else -> {
                persianDay = dateString?.get(2)!!
            }
        }
        return persianYear + persianMouth + persianDay
    }

    /**
     * Handler for the address-only button. Spaces are stripped before comparing, so "ab c" and
     * "abc" count as the same address.
     */
    private fun editInformation(b: View) {
        val calrerexAddress = rootView.findViewById<EditText>(R.id.editCalrerexAddress).text.toString().trim().replace(" ", "")

        if (calrerexAddress.isEmpty())
            ToastUtils.showToast(context, getString(R.string.cannotBeEmpty))
        else {
            // If the entered address matches the one in the account store, nothing is sent and no
            // message is shown.
            if (calrerexAddress == WalletApplication.accountStore().getValue(AppUtils.getAccountKey()))
                return
            checkUsername(calrerexAddress, b)
        }
    }

    /**
     * Handler for the full-form button. National code, IBAN and birth date are required; name,
     * family name and email may be empty.
     */
    private fun editInformationDown(b: View) {
        val calrerexAddress = rootView.findViewById<EditText>(R.id.editCalrerexAddress).text.toString().trim().replace(" ", "")
        val familyTxt = rootView.findViewById<EditText>(R.id.editFamily).text.toString()
        val nameTxt = rootView.findViewById<EditText>(R.id.editName).text.toString()
        val email = rootView.findViewById<EditText>(R.id.edit_email_address).text.toString()
        val datePick = rootView.findViewById<EditText>(R.id.editBirthday).text.toString()
        // IBAN and national code are read through b, the other fields through rootView;
        // onCreateView passes rootView in, so both point to the same layout.
        val iban = b.findViewById<EditText>(R.id.editEtIban).text.toString().replace(" ", "")
        var nationalCode = b.findViewById<EditText>(R.id.editCodeMeli).text.toString().replace(" ", "")


        if (nationalCode.isNotEmpty() &&
            iban.isNotEmpty() &&
            datePick.isNotEmpty()
        ) {

            // With the address unchanged, the full profile is sent in one edit. With a new
            // address, only the address check runs, and the other values typed into the form are
            // not sent on that path.
            if (calrerexAddress == WalletApplication.accountStore().getValue(AppUtils.getAccountKey())) {
                val params = JsonRequestBody()
                try {
                    params.put("national_id", nationalCode)
                    params.put("email", email)
                    // The birthday text must be "year/month/day"; the date picker and the fetch
                    // handlers both write it that way.
                    params.put("birthdate", editDateFormatForServer(datePick))
                    params.put("iban", iban)
                    params.put("first_name", nameTxt)
                    params.put("last_name", familyTxt)
                    editRequest(params, b)
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            } else {
                checkUsername(calrerexAddress, b)
            }
        } else {
            ToastUtils.showToast(context, getString(R.string.enter_all_data))
        }
    }

    /**
     * Loads the saved profile into the form. The progress bar is shown and the address button is
     * blocked until the reply arrives, and both are reset on success and on failure. All view
     * updates sit behind context checks so that a reply arriving after the fragment detaches does
     * not touch it.
     */
    private fun getKycData(b: View) {
        b.findViewById<ProgressBar>(R.id.progressEdit).visibility = View.VISIBLE
        b.findViewById<Button>(R.id.editSubmit).isClickable = false
        WalletApiClient.getInstance(context).getKycInformation(object : FederationCallback2 {
            override fun onResult(response: GetFederationData?, resultOk: Boolean, resultMessage: String?) {
                if (resultOk) {
                    if (context != null) {
                        val calrerexAddress = response?.calrerexAddress
                        val nationalId = response?.nationalId
                        val mobile = response?.mobile
                        val firstName = response?.firstName
                        val lastName = response?.lastName
                        val iban = response?.iban
                        val birthDate = response?.birthdate
                        val htmlMessage = response?.html_message
                        val message = response?.message

                        // if first_name or last_name is empty, their fields are hidden
                        if (firstName.isNullOrEmpty() || lastName.isNullOrEmpty()) {
                            b.findViewById<EditText>(R.id.editFamily)?.visibility = View.GONE
                            b.findViewById<EditText>(R.id.editName)?.visibility = View.GONE
                            b.findViewById<LinearLayout>(R.id.linear_first_name_title)?.visibility = View.GONE
                            b.findViewById<LinearLayout>(R.id.linear_last_name_title)?.visibility = View.GONE
                        } else {
                            b.findViewById<EditText>(R.id.editFamily)?.visibility = View.VISIBLE
                            b.findViewById<EditText>(R.id.editName)?.visibility = View.VISIBLE
                            b.findViewById<LinearLayout>(R.id.linear_first_name_title)?.visibility = View.VISIBLE
                            b.findViewById<LinearLayout>(R.id.linear_last_name_title)?.visibility = View.VISIBLE
                        }
                        b.findViewById<ProgressBar>(R.id.progressEdit)?.visibility = View.GONE
                        b.findViewById<Button>(R.id.editSubmit)?.isClickable = true

                        // The label shows the address with a fixed domain suffix; a null address
                        // prints as "null" before the suffix.
                        rootView.findViewById<TextView>(R.id.tvAddress).text = calrerexAddress + "*wallet.example"
                        try {
                            // Cuts the eight-character server date into 4+2+2 characters joined by
                            // "/", e.g. "13700509" gives "1370/05/09", the form
                            // editDateFormatForServer reads back. A missing or shorter string
                            // throws and is swallowed, so the field and the saved birth date keep
                            // their old values.
                            val day = birthDate!!.subSequence(0, 4)
                            val month = birthDate?.subSequence(4, 6)
                            val year = birthDate?.subSequence(6, 8)
                            val newBirthDate = "$day/$month/$year"
                            b.findViewById<EditText>(R.id.editBirthday)?.setText(newBirthDate)
                            memory.saveBirthDate(newBirthDate)
                        } catch (ex: Exception) {
                        }

                        if (context != null) {
                            b.findViewById<EditText>(R.id.editCodeMeli)?.setText(nationalId)
                            b.findViewById<EditText>(R.id.edit_mobile)?.setText(mobile)
                            b.findViewById<EditText>(R.id.editCalrerexAddress)?.setText(calrerexAddress)
                            b.findViewById<EditText>(R.id.editName)?.setText(firstName)
                            b.findViewById<EditText>(R.id.editFamily)?.setText(lastName)
                            b.findViewById<EditText>(R.id.editEtIban)?.setText(iban)
                        }
                        // Stores the fetched address so that editInformation can later tell
                        // whether the user changed it. This line throws if the reply has no
                        // address.
                        WalletApplication.accountStore().setValue(AppUtils.getAccountKey(), calrerexAddress!!)

                        // These saves run even when the context check above skipped filling the
                        // fields.
                        memory.saveIban(iban)
                        memory.saveFirstName(firstName)
                        memory.saveFamily(lastName)
                        memory.saveNationalCode(nationalId)

                        // Either message may be missing. The HTML message is shown when it has
                        // more than one character, otherwise the plain message. One-character
                        // messages never show the banner.
                        if ((htmlMessage != null && htmlMessage.length > 1) || (message?.length ?: 0) > 1) {
                            b.findViewById<TextView>(R.id.tvTopMessage).visibility = View.VISIBLE
                            // If HTML conversion throws, the plain message is shown instead.
                            try {
                                b.findViewById<TextView>(R.id.tvTopMessage)?.text =
                                    if (htmlMessage != null && htmlMessage.length > 1) AppUtils.fromHtml(htmlMessage) else message
                            } catch (ex: Exception) {
                                b.findViewById<TextView>(R.id.tvTopMessage)?.text = message
                            }
                        }
                    }
                } else if (context != null) {
                    ToastUtils.showToast(context, resultMessage)
                    b.findViewById<ProgressBar>(R.id.progressEdit).visibility = View.GONE
                    rootView.findViewById<Button>(R.id.editSubmit).isClickable = true
                }
            }
        })
    }

    /**
     * Applies an edit reply in the same way getKycData applies a fetch reply. The birth date,
     * address label, account store and preferences are updated even without a context; only the
     * field visibility and text depend on it. The account store must be updated so that the next
     * address comparison uses the new address.
     */
    private fun handelEditResponse(response: FederationPutData?, b: View) {
        val calrerexAddress = response?.calrerex_address
        val firstName = response?.first_name
        val lastName = response?.last_name
        val nationalId = response?.national_id
        val mobile = response?.mobile
        val iban = response?.iban
        val birthDate = response?.birthdate
        val htmlMessage = response?.html_message
        val message = response?.message

        rootView.findViewById<TextView>(R.id.tvAddress).text = calrerexAddress + "*wallet.example"
        try {
            // Same 4+2+2 slicing as getKycData. A missing date or one shorter than eight
            // characters leaves the field and the saved value untouched.
            val day = birthDate!!.subSequence(0, 4)
            val month = birthDate?.subSequence(4, 6)
            val year = birthDate?.subSequence(6, 8)
            val newBirthDate = "$day/$month/$year"
            b.findViewById<EditText>(R.id.editBirthday)?.setText(newBirthDate)
            memory.saveBirthDate(newBirthDate)
        } catch (ex: Exception) {
        }

        if (context != null) {
            // if first_name or last_name is empty, their fields are hidden
            if (response?.first_name.isNullOrEmpty() || response?.last_name.isNullOrEmpty()) {
                b.findViewById<EditText>(R.id.editFamily)?.visibility = View.GONE
                b.findViewById<EditText>(R.id.editName)?.visibility = View.GONE
                b.findViewById<LinearLayout>(R.id.linear_first_name_title)?.visibility = View.GONE
                b.findViewById<LinearLayout>(R.id.linear_last_name_title)?.visibility = View.GONE
            } else {
                b.findViewById<EditText>(R.id.editFamily)?.visibility = View.VISIBLE
                b.findViewById<EditText>(R.id.editName)?.visibility = View.VISIBLE
                b.findViewById<LinearLayout>(R.id.linear_first_name_title)?.visibility = View.VISIBLE
                b.findViewById<LinearLayout>(R.id.linear_last_name_title)?.visibility = View.VISIBLE
            }
            b.findViewById<EditText>(R.id.editCodeMeli)?.setText(nationalId)
            b.findViewById<EditText>(R.id.edit_mobile)?.setText(mobile)
            b.findViewById<EditText>(R.id.editCalrerexAddress)?.setText(calrerexAddress)
            b.findViewById<EditText>(R.id.editName)?.setText(firstName)
            b.findViewById<EditText>(R.id.editFamily)?.setText(lastName)
            b.findViewById<EditText>(R.id.editEtIban)?.setText(iban)
        }

        // Throws if the reply has no address, after the label and birth date are already updated.
        WalletApplication.accountStore().setValue(AppUtils.getAccountKey(), calrerexAddress!!)

        memory.saveIban(iban)
        memory.saveFirstName(firstName)
        memory.saveFamily(lastName)
        memory.saveNationalCode(nationalId)

        // Same banner rule as getKycData: HTML is used when it has more than one character,
        // otherwise the plain message, and a one-character message shows nothing.
        if ((htmlMessage != null && htmlMessage.length > 1) || (message?.length ?: 0) > 1) {
            b.findViewById<TextView>(R.id.tvTopMessage).visibility = View.VISIBLE
            try {
                b.findViewById<TextView>(R.id.tvTopMessage)?.text =
                    if (htmlMessage != null && htmlMessage.length > 1) AppUtils.fromHtml(htmlMessage) else message
            } catch (ex: Exception) {
                b.findViewById<TextView>(R.id.tvTopMessage)?.text = message
            }
        }
    }

    /**
     * Starts the profile fetch, then wires the listeners; the fetch runs asynchronously, so the
     * order has no effect on when the form is filled.
     */
    private fun references(c: View) {
        getKycData(c)
        listeners(c)
    }

    /**
     * Asks the server about an address. A 404 response without an error means the address is free,
     * and then an edit request sends only the address, with empty national code, birth date and
     * IBAN. An error marks the address as in use, and any other response code shows the server
     * message and marks the address unavailable. The progress dialog is dismissed on every branch.
     */
    fun checkUsername(username: String, inflate: View) {
        ProgressDialogHelper.getInstance().show(context, resources.getString(R.string.checking_calrerex_address))
        WalletApiClient.getInstance(context).checkUserName(username) { isError, result, resultMessage, responseCode ->
            if (!isAdded)
                return@checkUserName
            if (isError) {
                iskuknosAddressOK = false
                rootView.findViewById<EditText>(R.id.editCalrerexAddress).error = resources.getString(R.string.account_is_in_use)
                ProgressDialogHelper.getInstance().dismiss()
            } else {
                ProgressDialogHelper.getInstance().dismiss()
                if (responseCode == 404) {
                    ProgressDialogHelper.getInstance().dismiss()

                    val params = JsonRequestBody()
                    try {
                        params.put("calrerex_address", username)
                        params.put("national_id", "")
                        params.put("birthdate", "")
                        params.put("iban", "")
                        editRequest(params, inflate)
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }
                } else {
                    iskuknosAddressOK = false
                    ToastUtils.showToast(context, resultMessage)
                    rootView.findViewById<EditText>(R.id.editCalrerexAddress).error = getString(R.string.this_id_is_not_available)
                }
            }
        }
    }

    /**
     * Sends the given fields as a profile edit with a progress dialog. On success it confirms,
     * re-enables the address button and refills the form from the reply through
     * handelEditResponse; on failure it shows the server message. Both editInformationDown and
     * checkUsername end here.
     */
    fun editRequest(params: JsonRequestBody, b: View) {
        ProgressDialogHelper.getInstance().show(context, resources.getString(R.string.edit))
        // The second argument is passed as an empty string.
        WalletApiClient.getInstance(context).editKycData(params, "", object : KycEditCallback {
            override fun onResult(success: Boolean, response: FederationPutData?, resultMessage: String?) {
                if (success) {
                    if (context != null) {
                        ToastUtils.showToast(context, getString(R.string.ChangesSuccessfullyRecorded))
                        ProgressDialogHelper.getInstance().dismiss()
                        // The button is re-enabled through rootView, while handelEditResponse
                        // writes into b; both come from the same layout here.
                        rootView.findViewById<Button>(R.id.editSubmit)?.isClickable = true

                        handelEditResponse(response, b)
                    }
                } else if (context != null) {
                    ProgressDialogHelper.getInstance().dismiss()
                    rootView.findViewById<Button>(R.id.editSubmit)?.isClickable = true
                    ToastUtils.showToast(context, resultMessage)
                }
            }
        })
    }

    /**
     * Wires the address-only button, the full-form button, tap-outside-to-hide-keyboard on the
     * parent layout, the birthday picker and the help link. It must run on the view that holds all
     * these ids, because each lookup uses findViewById without a null check.
     */
    fun listeners(inflate: View) {
        inflate.findViewById<Button>(R.id.editSubmit).setOnClickListener {
            AppUtils.hideKeyboard(activity)
            editInformation(inflate)
        }
        inflate.findViewById<Button>(R.id.editBtnSubmit).setOnClickListener {
            AppUtils.hideKeyboard(activity)
            editInformationDown(inflate)
        }

        val linearParent = inflate.findViewById<RelativeLayout>(R.id.linear_parent)
        linearParent.setOnClickListener {
            AppUtils.hideKeyboard(activity)
        }
        // The birthday field is filled only through this dialog. The picked string is written
        // as-is, and editDateFormatForServer later splits it on "/".
        inflate.findViewById<EditText>(R.id.editBirthday).setOnClickListener {
            AppUtils.hideKeyboard(activity)
            context?.let { context ->
                PersianDateDialog.showDatePickerDialog(context, true, object : DatePickedCallback {
                    override fun onDatePicked(selectedDate: String?, errorDateMessage: String?) {
                        val editBirthday = inflate.findViewById<EditText>(R.id.editBirthday)
                        // A null selection clears the field, which then fails the full-form check
                        // that requires a birth date.
                        editBirthday?.setText(selectedDate)
                    }
                })
            }
        }
        inflate.findViewById<ImageView>(R.id.image_view_help).setOnClickListener {
            // Throws if the fragment has no context when tapped.
            startActivity(WebViewActivity.newIntent(context!!, getString(R.string.walletGuide), "https://wallet.example/help/android_v1.7.0/kyc/"))
        }
    }


    companion object {
        private var isSendCodeToEmail = false
    }

    /**
     * Inflates the layout and stores it in rootView before references runs, so the fetch callback
     * and the listeners can read it.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        rootView = inflater.inflate(R.layout.fragment_kvc_zero, container, false)
        references(rootView)
        return rootView
    }
}
