/*
 * Shows and edits identity details held in the shared FederationInfo_Segment singleton, which
 * carries this data between screens. onCreate runs initUi, starts the country fetch and wires the
 * listeners. initUi either seeds the segment from preferences and the wallet, or, when a "json"
 * extra is present, locks the form and loads segment "A101" through RetriveHelper. After that,
 * onResume copies the segment into the views through loadData, and onPause copies the views back
 * through saveData. Because of this, every edit reaches the segment only when the activity pauses.
 */
package io.calrerex.messenger.activities.kyc

import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.ListView
import android.widget.RadioButton

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity

import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout

import io.calrerex.messenger.R
import io.calrerex.messenger.WalletApplication
import io.calrerex.messenger.adapters.CountryAdapter
import io.calrerex.messenger.helpers.MyDatePicker
import io.calrerex.messenger.helpers.PublicMethods
import io.calrerex.messenger.helpers.kyc_holders.Country
import io.calrerex.messenger.helpers.kyc_holders.FederationInfo_Segment
import io.calrerex.messenger.helpers.kyc_holders.RetriveHelper
import io.calrerex.messenger.models.SharedPreferencesHandler
import io.calrerex.messenger.remote.CalrerexInterfaces.CountryCallback
import io.calrerex.messenger.remote.CalrerexRequestHandler
import io.calrerex.messenger.views.MyToast
import io.calrerex.messenger.interfaces.CallbackDate

class IdentityInformationActivity : AppCompatActivity() {
    /**
     * Refers to the activity itself; memory is built from it during construction, before onCreate
     * runs.
     */
    var context: Context = this@IdentityInformationActivity
    private lateinit var retriveHelper: RetriveHelper
    /**
     * Filled by the getCountry callback. showCountryDialog fetches it again while it is still
     * empty.
     */
    private var countryList = ArrayList<Country>()
    var memory = SharedPreferencesHandler(context)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_identity_information)

        initUi()
        getCountry()
        listeners()
    }

    private fun listeners() {
        // The save button only navigates back. The values are written by saveData in onPause,
        // which runs as the activity leaves.
        findViewById<Button>(R.id.btn_save).setOnClickListener { onBackPressed() }

        findViewById<TextInputEditText>(R.id.etv_CountryCode).setOnClickListener {
            showCountryDialog()
        }

        // Runs on every focus change, both gaining and losing focus. It sets the layout error
        // while the text is not a valid email and clears it otherwise.
        findViewById<TextInputEditText>(R.id.etv_EmailAddress).onFocusChangeListener =
            View.OnFocusChangeListener { _, _ ->
                if (!PublicMethods.isValidEmail("${findViewById<TextInputEditText>(R.id.etv_EmailAddress).text}"))
                    findViewById<TextInputLayout>(R.id.etv_EmailAddressL).error =
                       getString(R.string.email_is_wrong)
                else findViewById<TextInputLayout>(R.id.etv_EmailAddressL).error = null
            }


        findViewById<TextInputEditText>(R.id.etv_IdExpirationDate).setOnClickListener {
            // In read-only mode, the expiration date cannot be changed.
            if (intent.hasExtra("json")) return@setOnClickListener
            // The segment always stores the Gregorian value, whatever the language. The field
            // shows the Shamsi form when memory.isFa is set, which matches how loadData converts
            // the stored value back for display.
            MyDatePicker.showDialog(context, memory.isFa, object : CallbackDate {
                override fun callbak(tarikhShamsi: String?, tarikhGrgori: String?) {
                    FederationInfo_Segment.getInstance().id_expiration_date = tarikhGrgori
                    if (memory.isFa) findViewById<TextInputEditText>(R.id.etv_IdExpirationDate).setText(
                        tarikhShamsi
                    )
                    else findViewById<TextInputEditText>(R.id.etv_IdExpirationDate).setText(tarikhGrgori)
                }
            })
        }

    }

    override fun onResume() {
        super.onResume()
        // onResume follows onCreate, so the seeded or previously saved segment values appear in
        // the views each time the screen returns.
        loadData()
    }

    override fun onPause() {
        super.onPause()
        // This is the only place edits are copied from the views into the singleton.
        saveData()
    }


    private fun initUi() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        setSupportActionBar(findViewById(R.id.toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)
        // The "json" extra selects read-only mode. Fields are disabled first, then the stored
        // segment is fetched; loadData runs again once it arrives.
        if (intent.hasExtra("json")) {
            disable();
            retriveHelper = RetriveHelper.getInstance(
                context,
                findViewById(R.id.ll_box),
                findViewById(R.id.loader)
            )
            retriveHelper.loadAndSaveSaveSegment(
                "A101"
            ) {
                if (it) loadData()
                else {
                    try {
                        onBackPressed()
                    } catch (ignored: Exception) {}
                }
            }

            // Tapping the date field is also blocked by the early return in its click listener.
            findViewById<TextInputEditText>(R.id.etv_IdExpirationDate).isClickable = false
        } else {
            // For a new entry, only these four fields are seeded, from preferences and the wallet.
            // Every other field keeps whatever the singleton already holds.
            FederationInfo_Segment.getInstance().federation_name = memory.getkuknosID()
            FederationInfo_Segment.getInstance().public_key =
                WalletApplication.wallet.stellarAccountId
            FederationInfo_Segment.getInstance().mobile_number = memory?.loadPhoneNumber()
            FederationInfo_Segment.getInstance().id_number = memory.loadNationalCode()
        }
    }

    override fun onSupportNavigateUp(): Boolean {
        onBackPressed(); return true
    }

    fun saveData() {
        // Strips the domain that loadData appends, so a displayed "abc*wallet.example" is stored
        // as "abc" and the name round-trips without gaining a second suffix.
        FederationInfo_Segment.getInstance().federation_name =
            findViewById<TextInputEditText>(R.id.etv_FederationName)?.text?.toString()?.removeSuffix("*wallet.example")
        FederationInfo_Segment.getInstance().public_key =
            findViewById<TextInputEditText>(R.id.etv_PublicKey)?.text?.toString()
        FederationInfo_Segment.getInstance().first_name =
            findViewById<TextInputEditText>(R.id.etv_FirstName)?.text?.toString()
        FederationInfo_Segment.getInstance().last_name =
            "${findViewById<TextInputEditText>(R.id.etv_LastName)?.text}"
        FederationInfo_Segment.getInstance().additional_name =
            "${findViewById<TextInputEditText>(R.id.etv_AdditionalName)?.text}"
        // Gender is encoded as "1" for male and "0" for female. If neither button is checked, the
        // previous id_gender stays unchanged.
        if (findViewById<RadioButton>(R.id.rb_male).isChecked) FederationInfo_Segment.getInstance().id_gender =
            "1"
        if (findViewById<RadioButton>(R.id.rb_female).isChecked) FederationInfo_Segment.getInstance().id_gender =
            "0"
        FederationInfo_Segment.getInstance().father_name =
            "${findViewById<TextInputEditText>(R.id.etv_FatherName)?.text}"
        FederationInfo_Segment.getInstance().id_number =
            "${findViewById<TextInputEditText>(R.id.etv_IdNumber)?.text}"
        FederationInfo_Segment.getInstance().bc_cert_number =
            "${findViewById<TextInputEditText>(R.id.etv_CertificateNumber)?.text}"
        FederationInfo_Segment.getInstance().mobile_number =
            "${findViewById<TextInputEditText>(R.id.etv_MobileNumber)?.text}"
        FederationInfo_Segment.getInstance().email_address =
            "${findViewById<TextInputEditText>(R.id.etv_EmailAddress)?.text}"
        FederationInfo_Segment.getInstance().language_code =
            "${findViewById<TextInputEditText>(R.id.etv_LanguageCode)?.text}"

        // one flag per document: national card, passport, birth certificate
        var IdType = ""
        // Builds three positional flags in the order national card, passport, birth certificate.
        // For example, national card and birth certificate checked with passport unchecked gives
        // "1", then "10", then "101".
        IdType = if (findViewById<CheckBox>(R.id.cb_NationalCard).isChecked) "${IdType}1"
        else "${IdType}0"
        IdType = if (findViewById<CheckBox>(R.id.cb_Passport).isChecked) "${IdType}1"
        else "${IdType}0"
        IdType = if (findViewById<CheckBox>(R.id.cb_BirthCertificate).isChecked) "${IdType}1"
        else "${IdType}0"
        FederationInfo_Segment.getInstance().id_type = IdType
        FederationInfo_Segment.getInstance().id_country_code =
            "${findViewById<TextInputEditText>(R.id.etv_CountryCode)?.text}"

    }

    fun loadData() {
        // Appends the domain for display; saveData removes it again.
        findViewById<TextInputEditText>(R.id.etv_FederationName).setText(FederationInfo_Segment.getInstance().federation_name + "*wallet.example")
        findViewById<TextInputEditText>(R.id.etv_PublicKey).setText(FederationInfo_Segment.getInstance().public_key)
        findViewById<TextInputEditText>(R.id.etv_FirstName).setText(FederationInfo_Segment.getInstance().first_name)
        findViewById<TextInputEditText>(R.id.etv_LastName).setText(FederationInfo_Segment.getInstance().last_name)
        findViewById<TextInputEditText>(R.id.etv_AdditionalName).setText(FederationInfo_Segment.getInstance().additional_name)
        findViewById<TextInputEditText>(R.id.etv_AdditionalName).setText(FederationInfo_Segment.getInstance().additional_name)
        // Only "0" or "1" checks a radio button. Any other value leaves both buttons in their
        // current state.
        val id_gender = FederationInfo_Segment.getInstance().id_gender
        if (id_gender == "0") findViewById<RadioButton>(R.id.rb_female).isChecked = true
        if (id_gender == "1") findViewById<RadioButton>(R.id.rb_male).isChecked = true
        findViewById<TextInputEditText>(R.id.etv_FatherName).setText(FederationInfo_Segment.getInstance().father_name)
        findViewById<TextInputEditText>(R.id.etv_IdNumber).setText(FederationInfo_Segment.getInstance().id_number)
        // expiration date is stored Gregorian and shown as Jalali in Farsi
        if (memory.isFa) {
            try {
                // The stored value is split on "/" and the three parts are passed in order to
                // gregorian_to_jalali. The result is joined back with "/". If the value is null,
                // has fewer than three parts or holds a non-number, an exception is thrown and
                // swallowed, so the field keeps its previous text.
                val tarikh_shamsi =
                    FederationInfo_Segment.getInstance().id_expiration_date.split("/")
                val jalali = MyDatePicker.gregorian_to_jalali(
                    tarikh_shamsi[0].toInt(),
                    tarikh_shamsi[1].toInt(),
                    tarikh_shamsi[2].toInt()
                )
                findViewById<TextInputEditText>(R.id.etv_IdExpirationDate).setText("${jalali[0]}/${jalali[1]}/${jalali[2]}")
            } catch (ignored: Exception) {}
        } else findViewById<TextInputEditText>(R.id.etv_IdExpirationDate).setText(
            FederationInfo_Segment.getInstance().id_expiration_date
        )
        findViewById<TextInputEditText>(R.id.etv_CertificateNumber).setText(FederationInfo_Segment.getInstance().bc_cert_number)
        findViewById<TextInputEditText>(R.id.etv_MobileNumber).setText(FederationInfo_Segment.getInstance().mobile_number)
        findViewById<TextInputEditText>(R.id.etv_EmailAddress).setText(FederationInfo_Segment.getInstance().email_address)
        findViewById<TextInputEditText>(R.id.etv_LanguageCode).setText(FederationInfo_Segment.getInstance().language_code)

        val id_type = FederationInfo_Segment.getInstance().id_type
        // Reads the flags by position, in the same order saveData writes them. A "1" checks the
        // matching box, but a "0" never unchecks one.
        if (id_type.isNotEmpty()) {
            if (id_type[0].toString() == "1") findViewById<CheckBox>(R.id.cb_NationalCard).isChecked =
                true
            if (id_type[1].toString() == "1") findViewById<CheckBox>(R.id.cb_Passport).isChecked =
                true
            if (id_type[2].toString() == "1") findViewById<CheckBox>(R.id.cb_BirthCertificate).isChecked =
                true
        }

        // Holds the alpha3Code chosen in the country dialog.
        findViewById<TextInputEditText>(R.id.etv_CountryCode).setText(FederationInfo_Segment.getInstance().id_country_code)
    }

    /**
     * Makes the inputs non-focusable and the radio buttons non-clickable, and hides the save
     * button. The country field is not touched here; showCountryDialog instead refuses to open
     * when the "json" extra is present.
     */
    fun disable() {
        findViewById<TextInputEditText>(R.id.etv_FederationName)?.isFocusable = false
        findViewById<TextInputEditText>(R.id.etv_PublicKey)?.isFocusable = false
        findViewById<TextInputEditText>(R.id.etv_FirstName)?.isFocusable = false
        findViewById<TextInputEditText>(R.id.etv_LastName)?.isFocusable = false
        findViewById<TextInputEditText>(R.id.etv_AdditionalName)?.isFocusable = false
        findViewById<RadioButton>(R.id.rb_male)?.isClickable = false
        findViewById<RadioButton>(R.id.rb_male)?.isFocusable = false
        findViewById<RadioButton>(R.id.rb_female)?.isClickable = false
        findViewById<RadioButton>(R.id.rb_female)?.isFocusable = false
        findViewById<TextInputEditText>(R.id.etv_FatherName)?.isFocusable = false
        findViewById<TextInputEditText>(R.id.etv_IdNumber)?.isFocusable = false
        findViewById<TextInputEditText>(R.id.etv_IdExpirationDate)?.isFocusable = false
        findViewById<TextInputEditText>(R.id.etv_CertificateNumber)?.isFocusable = false
        findViewById<TextInputEditText>(R.id.etv_MobileNumber)?.isFocusable = false
        findViewById<TextInputEditText>(R.id.etv_EmailAddress)?.isFocusable = false
        findViewById<TextInputEditText>(R.id.etv_LanguageCode)?.isFocusable = false
        findViewById<CheckBox>(R.id.cb_NationalCard)?.isFocusable = false
        findViewById<CheckBox>(R.id.cb_Passport)?.isFocusable = false
        findViewById<CheckBox>(R.id.cb_BirthCertificate)?.isFocusable = false
        findViewById<Button>(R.id.btn_save)?.visibility = View.GONE

    }


    fun checkData() {
    }

    fun getCountry() {
        // The callback parameter countryList shadows the field, so the activity's list is reached
        // through this@IdentityInformationActivity.
        CalrerexRequestHandler.getInstance(context).getCountry(object : CountryCallback {
            override fun callback(ok: Boolean, message: String?, countryList: List<Country>?) {
                // On success the list contents are replaced in place rather than the reference
                // being swapped, so the list object held by the field stays the same. On failure
                // the server message is shown as a toast.
                if (ok) {
                    this@IdentityInformationActivity.countryList.clear()
                    this@IdentityInformationActivity.countryList.addAll(countryList!!)
                } else
                    MyToast.showMessage(this@IdentityInformationActivity.context, message)
            }

        })
    }
    fun showCountryDialog() {
        // With an empty list, no dialog opens and a new fetch starts instead. The user has to tap
        // again once the countries have arrived.
        if (countryList.size != 0) {
            if (!intent.hasExtra("json")){
                val builder = AlertDialog.Builder(context)
                val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
                val dialogView = inflater.inflate(R.layout.dialog_country, null)
                builder.setView(dialogView)
                builder.create()
                val dialog = builder.show()

                // A transparent window background lets the dialog layout's own background show
                // through.
                dialog.window!!.setBackgroundDrawable(ColorDrawable(android.graphics.Color.TRANSPARENT))
                val adapter = CountryAdapter(context, countryList)
                dialogView.findViewById<ListView>(R.id.listView).adapter = adapter
                dialogView.findViewById<ListView>(R.id.listView)
                    .setOnItemClickListener { _, _, position, _ ->
                        dialog.dismiss()
                        // Writes the chosen country's alpha3Code, which saveData later stores as
                        // id_country_code.
                        findViewById<TextInputEditText>(R.id.etv_CountryCode).setText(
                            countryList[position].alpha3Code
                        )
                    }
                dialogView.findViewById<Button>(R.id.btn_cancel).setOnClickListener { dialog.dismiss() }
            }
        } else
            getCountry()
    }

}
