/*
 * Shows a birth certificate form (serial number, birth date, birth country code, birth place)
 * whose values live in the shared BirthCertificate_Segment instance. onResume copies that instance
 * into the fields and onPause copies the three text fields back. The birth date is the exception:
 * the date picker callback writes it straight to the instance, always in Gregorian form, while the
 * field shows a Persian or Gregorian date depending on memory.isFa(). The country list is fetched
 * asynchronously at start and offered in a dialog. When the intent carries a "json" extra, the
 * form becomes read-only and RetriveHelper loads the segment before the fields are refilled.
 */
package io.calrerex.messenger.activities.kyc

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.ListView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import com.google.android.material.textfield.TextInputEditText
import io.calrerex.messenger.R
import io.calrerex.messenger.adapters.CountryAdapter
import io.calrerex.messenger.helpers.MyDatePicker
import io.calrerex.messenger.helpers.kyc_holders.BirthCertificate_Segment
import io.calrerex.messenger.helpers.kyc_holders.Country
import io.calrerex.messenger.helpers.kyc_holders.RetriveHelper
import io.calrerex.messenger.helpers.kyc_holders.services.Checker
import io.calrerex.messenger.interfaces.CallbackDate
import io.calrerex.messenger.models.SharedPreferencesHandler
import io.calrerex.messenger.remote.CalrerexInterfaces.CountryCallback
import io.calrerex.messenger.remote.CalrerexRequestHandler
import io.calrerex.messenger.views.MyToast

class BirthCertificateActivity : AppCompatActivity() {
    var context: Context = this
    /**
     * Empty until the getCountry callback succeeds; showCountryDialog reads it, and the dialog's
     * item positions index into it.
     */
    private var countryList = ArrayList<Country>()
    var memory = SharedPreferencesHandler(context)
    /**
     * Assigned only on the "json" path in initUi; reading it on any other path throws because it
     * is lateinit.
     */
    private lateinit var retriveHelper: RetriveHelper


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_birth_certificate)
        // listeners() must run before initUi(), because setting a click listener makes a view
        // clickable again and would undo the isClickable=false set on the read-only path.
        listeners()
        initUi()
        getCountry()
    }

    private fun listeners() {
        findViewById<Button>(R.id.btn_save).setOnClickListener {
            // Nothing is saved here directly; leaving the screen triggers onPause, which runs
            // saveData.
            onBackPressed()
        }

        findViewById<TextInputEditText>(R.id.etv_BirthCountryCode).setOnClickListener {
            showCountryDialog()
        }

        findViewById<TextInputEditText>(R.id.etv_BirthDate).setOnClickListener {
            MyDatePicker.showDialog(context, memory.isFa(), object : CallbackDate {
                override fun callbak(persianDate: String?, gregorian: String?) {
                    // The stored value is the Gregorian string whatever language is shown, so
                    // loadData and the saved segment always see one format.
                    BirthCertificate_Segment.getInstance().birth_date = gregorian

                    if (memory.isFa()) {
                        findViewById<TextInputEditText>(R.id.etv_BirthDate).setText(persianDate)
                    } else {
                        findViewById<TextInputEditText>(R.id.etv_BirthDate).setText(gregorian)
                    }
                }
            })
        }
    }

    override fun onResume() {
        super.onResume()
        // Runs on every return to the screen, so edits made in the segment elsewhere show up here.
        loadData()
    }

    override fun onPause() {
        super.onPause()
        saveData()
    }

    private fun initUi() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        }

        setSupportActionBar(findViewById(R.id.toolbar_cer))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)

        if (intent.hasExtra("json")) {
            disable()
            retriveHelper = RetriveHelper.getInstance(context, findViewById(R.id.ll_box), findViewById(R.id.loader))
            // On success the fields are refilled from the freshly loaded segment; on failure the
            // screen closes, and any exception from going back is swallowed.
            retriveHelper.loadAndSaveSaveSegment("A102", object : Checker {
                override fun check(positive: Boolean) {
                    if (positive) {
                        loadData()
                    }else{
                        try {
                            onBackPressed()
                        }catch (e:Exception){}
                    }
                }
            })
            // Removes the clicks that would open the date picker or the country dialog, since
            // those fields are only display here.
            findViewById<TextInputEditText>(R.id.etv_BirthDate).isClickable=false
            findViewById<TextInputEditText>(R.id.etv_BirthCountryCode).isClickable=false
        }
    }

    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }


    fun saveData() {
        // The birth date is absent because the picker callback already stored it, and the field
        // may hold a Persian date.
        BirthCertificate_Segment.getInstance().bc_serial_number = findViewById<TextInputEditText>(R.id.etv_Bc_serial_number)?.text?.toString()
        BirthCertificate_Segment.getInstance().birth_country_code = findViewById<TextInputEditText>(R.id.etv_BirthCountryCode)?.text?.toString()
        BirthCertificate_Segment.getInstance().birth_place = findViewById<TextInputEditText>(R.id.etv_BirthPlace)?.text?.toString()
    }

    fun loadData() {
        findViewById<TextInputEditText>(R.id.etv_Bc_serial_number).setText(BirthCertificate_Segment.getInstance().bc_serial_number)
        if(memory.isFa())
        {
            try
            {
                var bd = BirthCertificate_Segment.getInstance().birth_date
                // Expects year/month/day separated by slashes, e.g. "1990/3/21" splits into 1990,
                // 3 and 21 before conversion; a missing or malformed value throws and is caught,
                // leaving the field unchanged.
                var bdt = bd.split("/")
                var b = MyDatePicker.gregorian_to_jalali(bdt[0].toInt(),bdt[1].toInt(),bdt[2].toInt())
                // The converted result is read as year, month and day and shown joined with
                // slashes.
                findViewById<TextInputEditText>(R.id.etv_BirthDate).setText("${b[0]}/${b[1]}/${b[2]}")
            }catch (e:Exception){}
        }else {
            findViewById<TextInputEditText>(R.id.etv_BirthDate).setText(BirthCertificate_Segment.getInstance().birth_date)
        }
        findViewById<TextInputEditText>(R.id.etv_BirthCountryCode).setText(BirthCertificate_Segment.getInstance().birth_country_code)
        findViewById<TextInputEditText>(R.id.etv_BirthPlace).setText(BirthCertificate_Segment.getInstance().birth_place)
    }



    fun getCountry() {
        CalrerexRequestHandler.getInstance(context).getCountry(object : CountryCallback {
            override fun callback(success: Boolean, message: String?, countries: MutableList<Country>?) {
                if (success) {
                    countryList.clear()
                    // Replaces rather than appends, so repeated fetches never duplicate countries.
                    countryList.addAll(countries!!)
                } else {
                    MyToast.showMessage(context, message)
                }
            }
        })
    }


    fun showCountryDialog() {
        // With no countries loaded yet, no dialog appears; a new fetch starts and the user must
        // tap again.
        if (countryList.size != 0) {
            val mBuilder = AlertDialog.Builder(context)
            val mInflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            val mView = mInflater.inflate(R.layout.dialog_country, null)
            mBuilder.setView(mView)
            mBuilder.create()
            val dialog = mBuilder.show()
            // A transparent window background lets the inflated layout's own background show
            // instead of the default dialog frame.
            dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

            val adapter = CountryAdapter(context,countryList)
            mView.findViewById<ListView>(R.id.listView).adapter = adapter

            mView.findViewById<ListView>(R.id.listView).setOnItemClickListener { adapterView, view, i, l ->
                dialog.dismiss()
                // The adapter wraps the same countryList, so position i picks the tapped country
                // and its alpha-3 code fills the field.
                findViewById<TextInputEditText>(R.id.etv_BirthCountryCode).setText(countryList[i].alpha3Code)
            }

            mView.findViewById<Button>(R.id.btn_cancel).setOnClickListener {
                dialog.dismiss()
            }

        } else {
            getCountry()
        }
    }

    /**
     * Makes every field non-focusable so no typing is possible, and hides the save button.
     */
    fun disable()
    {
        findViewById<TextInputEditText>(R.id.etv_Bc_serial_number)?.isFocusable=false
        findViewById<TextInputEditText>(R.id.etv_BirthDate)?.isFocusable=false
        findViewById<TextInputEditText>(R.id.etv_BirthCountryCode)?.isFocusable=false
        findViewById<TextInputEditText>(R.id.etv_BirthPlace)?.isFocusable=false
        findViewById<Button>(R.id.btn_save)?.visibility =View.GONE
    }
}
