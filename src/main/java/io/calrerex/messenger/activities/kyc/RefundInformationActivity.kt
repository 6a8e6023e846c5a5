/*
 * Loads the user's refund details (national code, names, IBAN, card number, birth date and an
 * optional notice) from the wallet API, shows them in an editable form, and sends edits back.
 * onCreate calls setup, which configures the toolbar, then either shows the register button or
 * hides it behind a linked warning, depending on whether the account store already has the current
 * public key. setup then wires the listeners and starts getRefundInformation. Pressing register
 * runs manageData, which validates and builds the request for editRefundData, and the reply is fed
 * to handelEditResponse. The load path and the edit path both fill the same views and write the
 * same values into memory.
 */
package io.calrerex.messenger.activities.kyc

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.ScrollView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import app.network.WalletApiClient
import app.resources4.ViewIds
import org.json.JSONException
import json.JsonRequestBody
import callbacks.DatePickedCallback
import io.calrerex.messenger.R
import io.calrerex.messenger.WalletApplication
import io.calrerex.messenger.activities.BaseActivity
import io.calrerex.messenger.helpers.AppUtils
import io.calrerex.messenger.helpers.PersianDateDialog
import io.calrerex.messenger.helpers.ProgressDialogHelper
import io.calrerex.messenger.helpers.SettingsHelper
import io.calrerex.messenger.models.GetFederationRequest.GetFederationData
import io.calrerex.messenger.models.SharedPreferencesHandler
import io.calrerex.messenger.models.federation.put.FederationPutData
import io.calrerex.messenger.views.MyEditText
import io.calrerex.messenger.views.ToastUtils
import callbacks.FederationCallback2
import rb.FederationPutCallback

class RefundInformationActivity : BaseActivity() {

    /**
     * Receives the birth date, IBAN, names, national code and card number after every successful
     * load or edit, so it holds whatever the server last returned.
     */
    private var memory: SharedPreferencesHandler = SharedPreferencesHandler(null)
    // Pads a single Latin or Persian digit to two digits
    private fun toTwoDigits(value: String?) : String? {
        // Only the digits 1 to 9 are mapped, so "0", "10" or an empty string return null and the
        // caller keeps its own value.
        return when (value) {
            "1","۱" -> "01"
            "2","۲" -> "02"
            "3","۳" -> "03"
            "4","۴" -> "04"
            "5","۵" -> "05"
            "6","۶" -> "06"
            "7","۷" -> "07"
            "8","۸" -> "08"
            "9","۹" -> "09"
            else -> null
        }
    }
    /**
     * Reverses the slash-joined display form built when data loads. For example "1370/5/12" splits
     * into "1370", "5" and "12"; the middle part becomes "05", the last stays "12" because it has
     * two digits, and the result is "13700512". The first part is never padded.
     */
    private fun editDateFormatForServer(persianDate
                                        : String?
    ) : String  {
        val list = persianDate?.split(
            "/")
        var day = list?.get(0)
        val month = list?.get(1)
        // An empty or two-digit month gives null from toTwoDigits, so the elvis keeps the original
        // part.
        val monthD = toTwoDigits(month ?: "") ?: month!!
        val year = list?. get(2)
        val yearD = toTwoDigits(year ?: "") ?: year!!
        return "$day" + "$monthD" + "$yearD"
    }
    private fun editRefundData(requestBody: JsonRequestBody?) {
        // The dialog cannot be cancelled, so the screen stays blocked until one of the two
        // callback branches dismisses it.
        ProgressDialogHelper.getInstance().show(this, this.resources.getString(R.string.edit_refund_patient))
        ProgressDialogHelper.getInstance().setCancelable(false)

        WalletApiClient.getInstance(this).editRefundInformation(requestBody, object : FederationPutCallback{
            override fun onResult(
                success: Boolean,
                body: FederationPutData?,
                error: String?
            ) {
                // Both branches re-enable the register button, which manageData made unclickable
                // just before this request.
                if (success) {
                    //success
                    this@RefundInformationActivity.let {
                        ToastUtils.showSuccess(it, it.getString(R.string.ChangesSuccessfullyRecorded))
                        ProgressDialogHelper.getInstance().dismiss()
                        it.findViewById<Button>(ViewIds.btnRegister)?.isClickable = true
                        // The server's reply, not the text the user typed, is what ends up in the
                        // form and in memory.
                        handelEditResponse(body)
                    }

                }else{
                    this@RefundInformationActivity.let {
                        ProgressDialogHelper.getInstance().dismiss()
                        it.findViewById<Button>(ViewIds.btnRegister)?.isClickable = true
                        ToastUtils.showError(it, error)
                    }
                }
            }

        })
    }
    /**
     * The form stays hidden and the button unclickable until the response arrives, so no edit can
     * be sent before the current values are shown.
     */
    private fun getRefundInformation() {
        findViewById<ScrollView>(ViewIds.scrollView)?.visibility =View.GONE
        findViewById<ProgressBar>(ViewIds.progressBar)?.visibility =View.VISIBLE
        findViewById<Button>(ViewIds.btnRegister)?.isClickable = false
        WalletApiClient.getInstance(this).getRefundInformation(object : FederationCallback2{
            override fun onResult(body: GetFederationData?, success: Boolean, error: String?) {
               if (success){
                   this@RefundInformationActivity.let {
                       it.findViewById<ScrollView>(ViewIds.scrollView)?.visibility =View.VISIBLE
                       it.findViewById<ProgressBar>(ViewIds.progressBar)?.visibility =View.GONE
                       it.findViewById<Button>(ViewIds.btnRegister)?.isClickable = true
                       val firstName = body?.firstName
                       val lastName = body?.lastName
                       // Both name rows are hidden together if either name is null or empty, so
                       // the user never sees one name without the other.
                       if (firstName.isNullOrEmpty() || lastName.isNullOrEmpty()) {
                           it.findViewById<io.calrerex.messenger.views.MyEditText>(ViewIds.firstNameEt)?.visibility =View.GONE
                           it.findViewById<io.calrerex.messenger.views.MyEditText>(ViewIds.lastNameEt)?.visibility =View.GONE
                           it.findViewById<LinearLayout>(ViewIds.firstNameLayout)?.visibility =View.GONE
                           it.findViewById<LinearLayout>(ViewIds.lastNameLayout)?.visibility =View.GONE
                       } else {
                           it.findViewById<io.calrerex.messenger.views.MyEditText>(ViewIds.firstNameEt)?.visibility =View.VISIBLE
                           it.findViewById<io.calrerex.messenger.views.MyEditText>(ViewIds.lastNameEt)?.visibility =View.VISIBLE
                           it.findViewById<LinearLayout>(ViewIds.firstNameLayout)?.visibility =View.VISIBLE
                           it.findViewById<LinearLayout>(ViewIds.lastNameLayout)?.visibility =View.VISIBLE
                       }
                       val nationalId = body?.nationalId
                       val mobile = body?.mobile
                       val iban = body?.iban
                       val birthDate = body?.birthdate
                       // Only the card number falls back to an empty string; the other values may
                       // stay null and are passed on as null.
                       val cardNumber = body?.cardNumber?: ""
                       val message = body?.html_message
                       val simpleMessage = body?.message
                       // The server date is read as eight characters: the first four go into day,
                       // the next two into month and the last two into year, so "13700512" becomes
                       // "1370/05/12". A null date throws at the !! and a shorter one throws in
                       // subSequence; either way the catch leaves the date field and the saved
                       // birth date unchanged.
                       try {
                           // 1st
                           var day = birthDate!!.subSequence(0, 4)
                           // 2nd
                           val month = birthDate?.subSequence(4, 6)
                           val year = birthDate?.subSequence(6, 8)
                           val fullDate = "$day" + "/" + "$month" + "/" + "$year"
                           it.findViewById<io.calrerex.messenger.views.MyEditText>(ViewIds.dateTxt)?.setText("$fullDate")
                           memory.saveBirthDate("$fullDate")
                       } catch (e: Exception) {
                       }

                       it.findViewById<io.calrerex.messenger.views.MyEditText>(ViewIds.meliCodeEt)?.setText(nationalId)
                       it.findViewById<MyEditText>(ViewIds.firstNameEt)?.setText(firstName)
                       it.findViewById<io.calrerex.messenger.views.MyEditText>(ViewIds.lastNameEt)?.setText(lastName)
                       it.findViewById<io.calrerex.messenger.views.MyEditText>(ViewIds.ifscEt)?.setText(iban)
                       it.findViewById<io.calrerex.messenger.views.MyEditText>(ViewIds.cardNumberEt)?.setText(cardNumber)
                       memory.saveIban(iban)
                       memory.saveFirstName(firstName)
                       memory.saveFamily(lastName)
                       memory.saveNationalCode(nationalId)
                       memory.saveCardNumber(cardNumber)
                       // Either message may be missing. The html message is shown when it has more
                       // than one character, otherwise the plain message is shown.
                       if ((message != null && message.length > 1) || (simpleMessage?.length ?: 0) > 1){// if there is a message
                               // This lookup has no safe call, so the layout must contain
                               // messageTxt. When neither message has more than one character, the
                               // view's visibility is left as it was.
                               it.findViewById<TextView>(ViewIds.messageTxt).visibility = View.VISIBLE

                           // If the HTML cannot be converted, the catch shows the plain message
                           // instead.
                           try {
                               it.findViewById<TextView>(ViewIds.messageTxt)?.text =
                                   if (message != null && message.length > 1) AppUtils.fromHtml(message) else simpleMessage
                           } catch (e: Exception){
                               it.findViewById<TextView>(ViewIds.messageTxt)?.text =
                                   simpleMessage
                           }

                       }
                   }
               }else{
                   // On failure only the progress bar is hidden; the scroll view stays gone and
                   // the register button stays unclickable.
                   this@RefundInformationActivity.let {
                       ToastUtils.showError(it, error)
                       it.findViewById<ProgressBar>(ViewIds.progressBar)?.visibility =View.GONE
                   }
               }
            }
        })
    }
    /**
     * Does the same work as the success branch of getRefundInformation, but reads the snake_case
     * fields of the edit reply. Here the card number has no empty-string default.
     */
    private fun handelEditResponse(data: FederationPutData?) {
        val firstName = data?.first_name
        val lastName = data?. last_name
        val nationalId = data?.national_id
        val iban = data?.iban
        val cardNumber = data?.cardNumber
        val birthDate = data?.birthdate
        val message = data?.html_message
        val simpleMessage = data?.message
        // The same eight-character layout is assumed as on load, and any failure leaves the date
        // field and the saved birth date untouched.
        try {
            // 1st
            var day = birthDate!!.subSequence(0, 4)
            // 2nd
            val month = birthDate?.subSequence(4, 6)
            val year = birthDate?.subSequence(6, 8)
            val fullDate = "$day" + "/" + "$month" + "/" + "$year"
            findViewById<io.calrerex.messenger.views.MyEditText>(ViewIds.dateTxt)?.setText("$fullDate")
            memory.saveBirthDate(fullDate)

        } catch (e: Exception) {
        }
        // Reads the names from data again rather than from the locals, with the same rule: a
        // missing first or last name hides both name rows.
        if (data?.first_name.isNullOrEmpty() || data?.last_name.isNullOrEmpty()) {
            findViewById<io.calrerex.messenger.views.MyEditText>(ViewIds.firstNameEt)?.visibility =View.GONE
            findViewById<io.calrerex.messenger.views.MyEditText>(ViewIds.lastNameEt)?.visibility =View.GONE
            findViewById<LinearLayout>(ViewIds.firstNameLayout)?.visibility =View.GONE
            findViewById<LinearLayout>(ViewIds.lastNameLayout)?.visibility =View.GONE
        } else {
            findViewById<io.calrerex.messenger.views.MyEditText>(ViewIds.firstNameEt)?.visibility =View.VISIBLE
            findViewById<io.calrerex.messenger.views.MyEditText>(ViewIds.lastNameEt)?.visibility =View.VISIBLE
            findViewById<LinearLayout>(ViewIds.firstNameLayout)?.visibility =View.VISIBLE
            findViewById<LinearLayout>(ViewIds.lastNameLayout)?.visibility =View.VISIBLE
        }
        findViewById<io.calrerex.messenger.views.MyEditText>(ViewIds.meliCodeEt)?.setText(nationalId)
        findViewById<MyEditText>(ViewIds.firstNameEt)?.setText(firstName)
        findViewById<io.calrerex.messenger.views.MyEditText>(ViewIds.lastNameEt)?.setText(lastName)
        findViewById<io.calrerex.messenger.views.MyEditText>(ViewIds.ifscEt)?.setText(iban)
        findViewById<io.calrerex.messenger.views.MyEditText>(ViewIds.cardNumberEt)?.setText(cardNumber)
        memory.saveIban(iban)
        memory.saveFirstName(firstName)
        memory.saveFamily(lastName)
        memory.saveNationalCode(nationalId)
        memory.saveCardNumber(cardNumber)
        // The HTML message wins when it has more than one character; otherwise the plain message
        // is shown, provided that it also has more than one character.
        if ((message != null && message.length > 1) || (simpleMessage?.length ?: 0) > 1){// if there is a message
            findViewById<TextView>(ViewIds.messageTxt).visibility = View.VISIBLE
            try{
                findViewById<TextView>(ViewIds.messageTxt)?.text =
                    if (message != null && message.length > 1) AppUtils.fromHtml(message) else simpleMessage
            } catch (e: Exception){
                findViewById<TextView>(ViewIds.messageTxt)?.text = simpleMessage
            }
        }
    }
    private fun listeners() {
        // The keyboard is hidden before validation so that error toasts are not covered.
        findViewById<Button>(ViewIds.btnRegister).setOnClickListener{
            AppUtils.hideKeyboard(this)
            manageData()
        }
        findViewById<MyEditText>(ViewIds.dateTxt).setOnClickListener(View.OnClickListener {
            AppUtils.hideKeyboard(this@RefundInformationActivity)
            // The first callback argument is written into the date field exactly as received, and
            // manageData later passes that text to editDateFormatForServer, which splits it on
            // slashes.
            PersianDateDialog.showDatePickerDialog(this@RefundInformationActivity,
                true, object : DatePickedCallback {
                override fun onDatePicked(
                    day: String?,
                    timestamp: String?
                ) {
                    findViewById<MyEditText>(ViewIds.dateTxt)?.setText(day)
                }

            })
        })
    }
    /**
     * Reads the form, requires every field, checks the card length, and builds the edit request.
     * Spaces are removed from the IBAN and the national code but not from the card number.
     */
    private fun manageData() {
        val birthDate = findViewById<MyEditText>(ViewIds.dateTxt).text?.toString() ?: ""
        val iban = findViewById<MyEditText>(ViewIds.ifscEt).text?.toString()?.replace(" ", "") ?: ""
        val meliCode = findViewById<io.calrerex.messenger.views.MyEditText>(ViewIds.meliCodeEt).text?.toString()?.replace(" ", "") ?: ""
        val cardNumber = findViewById<io.calrerex.messenger.views.MyEditText>(ViewIds.cardNumberEt).text?.toString() ?: ""
        // A field that holds only spaces ends up empty after the spaces are removed from the IBAN
        // or national code, and is rejected here like a blank one.
        if (meliCode.isNullOrEmpty() || iban.isNullOrEmpty() || birthDate.isNullOrEmpty() || cardNumber.isEmpty() ) {
            ToastUtils.showError(this@RefundInformationActivity,
                getString(R.string.enter_all_data))
            return
        } else {
            try {
                // The length check counts every character, so a card number typed with spaces is
                // rejected unless it still comes to 16 characters.
                if (cardNumber.length == 16) {
                    val requestBody = JsonRequestBody()
                    requestBody.put("national_id", meliCode)
                    requestBody.put("birthdate",  editDateFormatForServer(birthDate))
                    // The form holds the IBAN without its country prefix, and "IR" is added only
                    // here, when sending.
                    requestBody.put("iban", "IR$iban")
                    requestBody.put("public", AppUtils.getPublicKey())
                    requestBody.put("card_number", cardNumber)
                    // The button is disabled before the request and re-enabled in both branches of
                    // the editRefundData callback, so one press sends one request.
                    findViewById<Button>(ViewIds.btnRegister)?.isClickable = false
                    editRefundData(requestBody)
                 } else ToastUtils.showError(
                    this@RefundInformationActivity, getString(R.string.your_card_number_is_invalid))
            } catch (e: JSONException) {
                // Only JSONException from building the body lands here; the toast uses the generic
                // server-error text even though no request has been sent.
                ToastUtils.showError(this@RefundInformationActivity,
                    getString(R.string.server_error))
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // setContentView must run before setup, because setup and everything it calls look up
        // views by id.
        setContentView(R.layout.activity_refund_information)
        setup()
    }

    override fun onSupportNavigateUp(): Boolean {
        // Returning true tells the toolbar that the up arrow was handled as a back press.
        onBackPressed()
        return true
    }

    companion object {
        /**
         * The intent carries no extras, because the activity fetches all of its data itself in
         * setup.
         */
        fun createIntent(
            context: Context): Intent {
            return Intent(context, RefundInformationActivity::class.java)
        }
    }

    fun setup() {
        // The light status bar flag exists only from API 23, so older devices keep the default
        // bar.
        if (Build.VERSION.SDK_INT >= 23) window.decorView.systemUiVisibility =
            View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        setSupportActionBar(findViewById<Toolbar>(ViewIds.toolbar))
        // The toolbar shows only the up arrow; the home icon and the title are switched off.
        supportActionBar.let {
            supportActionBar?.setDisplayHomeAsUpEnabled(true)
            supportActionBar?.setDisplayShowHomeEnabled(false)
            supportActionBar?.setDisplayShowTitleEnabled(false)
        }
        val accountStore = WalletApplication.accountStore()
        // An account already stored for the current public key decides whether the form can be
        // submitted.
        val isAccountAlreadyExist = accountStore.hasAccount(AppUtils.getPublicKey())
        if (isAccountAlreadyExist){
            findViewById<Button>(ViewIds.btnRegister).visibility = View.GONE
            findViewById<TextView>(ViewIds.commercialWarningTxt).visibility = View.VISIBLE
            val link = SpannableString(getString(R.string.commercial_info_warning))
            // Any exception from starting the viewer, for example when no app can open the link,
            // is swallowed, so a tap then does nothing.
            val clickableSpan: ClickableSpan = object : ClickableSpan() {
                override fun onClick(textView: View) {
                    try {
                        val uriUrl: Uri =
                            Uri.parse("https://exchange.example")
                        val intent = Intent(Intent.ACTION_VIEW, uriUrl)
                        startActivity(intent)
                    }catch (e : Exception){}
                }
            }
            // The link's character range depends on the locale because the two translations
            // differ. If the string is shorter than the end offset, setSpan throws and the catch
            // skips setting the warning text.
            try {
                if (SettingsHelper.getInstance().isPersianLocale) {
                    link.setSpan(clickableSpan, 53, 77, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                    link.setSpan(ForegroundColorSpan(Color.BLUE),
                        53,
                        77,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                } else {
                    link.setSpan(clickableSpan, 61, 86, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                    link.setSpan(ForegroundColorSpan(Color.BLUE),
                        61,
                        86,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE )
                }
                findViewById<TextView>(ViewIds.commercialWarningTxt)?.text = link
                // LinkMovementMethod is required for the ClickableSpan to receive taps at all.
                findViewById<TextView>(ViewIds.commercialWarningTxt)?.movementMethod = LinkMovementMethod.getInstance()
            }catch (e : Exception){}
        }else{
            findViewById<Button>(ViewIds.btnRegister).visibility = View.VISIBLE
            findViewById<TextView>(ViewIds.commercialWarningTxt).visibility = View.GONE
        }

        // Listeners are attached before the fetch starts. getRefundInformation changes only the
        // button's clickability, never its visibility, so a button hidden above stays hidden.
        listeners()

        getRefundInformation()
    }
}
