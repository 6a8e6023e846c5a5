/*
 * Shows a passport form (passport code, issuing country code, issue date, expiration date) backed
 * by the Passport_Segment singleton. loadData copies the segment into the fields on every resume,
 * and saveData writes the code and country back on every pause; the date pickers write dates to
 * the segment directly. When the launching intent has a "json" extra, the form becomes read-only
 * and RetriveHelper loads segment "A107", which then either refreshes the fields or closes the
 * screen. A country list fetched at creation feeds the country picker dialog.
 */
package io.calrerex.messenger.activities.kyc

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.AdapterView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import io.calrerex.messenger.R
import io.calrerex.messenger.adapters.CountryAdapter
import io.calrerex.messenger.helpers.MyDatePicker
import io.calrerex.messenger.helpers.kyc_holders.Country
import io.calrerex.messenger.helpers.kyc_holders.Passport_Segment
import io.calrerex.messenger.helpers.kyc_holders.RetriveHelper
import io.calrerex.messenger.helpers.kyc_holders.services.Checker
import io.calrerex.messenger.interfaces.CallbackDate
import io.calrerex.messenger.remote.CalrerexInterfaces.CountryCallback
import io.calrerex.messenger.remote.CalrerexRequestHandler
import io.calrerex.messenger.remote.RetrofitClientInstance
import io.calrerex.messenger.views.MyToast
import kotlinx.android.synthetic.main.activity_passport_information.*
import kotlinx.android.synthetic.main.dialog_country.view.*

class PassportInformationActivity : AppCompatActivity() {

    // Holds the activity itself; it is passed to the date picker, the request handler, toasts and
    // the country dialog.
    var context: Context = this
    // Filled only by the getCountry callback; an empty list makes showCountryDialog fetch again
    // instead of opening.
    private var countryList = ArrayList<Country>()
    // Assigned only in read-only ("json") mode, so touching it in edit mode would throw.
    private lateinit var retriveHelper: RetriveHelper

    // initUi must run before listeners so the read-only state is set first; getCountry is
    // asynchronous and may finish after the screen is shown.
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_passport_information)
        initUi()
        listeners()
        getCountry()
    }

    // Reloading on each resume makes the fields reflect segment changes made while the screen was
    // away, such as by RetriveHelper.
    override fun onResume() {
        super.onResume()
        loadData()
    }

    // Saving on pause is the only place typed text reaches the segment, including when leaving
    // through the save button.
    override fun onPause() {
        super.onPause()
        saveData()

    }

    private fun listeners() {
        // The button only goes back, which triggers onPause and so saveData.
        btn_save.setOnClickListener {
            onBackPressed()
        }
        etv_Id_pass_country_code.setOnClickListener {
            if (!intent.hasExtra("json")) showCountryDialog()
        }
        etv_Id_issue_date.setOnClickListener {
            if (intent.hasExtra("json")) return@setOnClickListener
            MyDatePicker.showDialog(context,RetrofitClientInstance.memory.isFa(),object :CallbackDate{
                override fun callbak(persianDate: String?, gregorian: String?) {
                    // The segment always keeps the Gregorian string, even when the field displays
                    // the Persian date.
                    Passport_Segment.getInstance().id_issue_date=gregorian
                    if(RetrofitClientInstance.memory.isFa())
                        etv_Id_issue_date.setText(persianDate)
                    else
                        etv_Id_issue_date.setText(gregorian)
                }
            })

        }
        etv_Id_expiration_date.setOnClickListener {
            if (intent.hasExtra("json")) return@setOnClickListener
            MyDatePicker.showDialog(context,RetrofitClientInstance.memory.isFa(),object :CallbackDate{
                override fun callbak(persianDate: String?, gregorian: String?) {
                    Passport_Segment.getInstance().pass_id_expiration_date=gregorian
                    if(RetrofitClientInstance.memory.isFa())
                        etv_Id_expiration_date.setText(persianDate)
                    else
                        etv_Id_expiration_date.setText(gregorian)
                }
            })

        }
    }

    private fun initUi() {
        // The light status bar flag exists only from API 23 (M).
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        }

        setSupportActionBar(toolbar_passport)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)

        if (intent.hasExtra("json")){
            // disable all editText ....
            disable()
            // get Data ....
            retriveHelper = RetriveHelper.getInstance(context,ll_box,loader)
            // If the check reports reload as true, the fields are refreshed from the segment;
            // otherwise the screen is closed, and any exception from closing is ignored.
            retriveHelper.loadAndSaveSaveSegment("A107", object: Checker{
                override fun check(reload: Boolean) {
                    if (reload) loadData() else
                        try {
                            onBackPressed()
                        }catch (e: Exception){

                        }
                }
            })
            // listeners() runs after this and makes the fields clickable again, so its listeners
            // check for "json" themselves before opening a dialog.
            etv_Id_issue_date.isClickable=false
            etv_Id_expiration_date.isClickable=false
        }

    }

    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }

    // Dates are not read back from their fields, because in Persian mode the field holds the
    // Jalali text while the segment must keep Gregorian.
    private fun saveData() {
        Passport_Segment.getInstance().passport_code = etv_Passport_code?.text?.toString()
        Passport_Segment.getInstance().id_pass_country_code = etv_Id_pass_country_code?.text?.toString()

    }

    private fun loadData() {
        etv_Passport_code.setText(Passport_Segment.getInstance().passport_code )
        if(RetrofitClientInstance.memory.isFa())
            try {
                val date_of_issue = Passport_Segment.getInstance().id_issue_date
                // Expects three slash-separated integers in year/month/day order, e.g. "2020/3/21"
                // gives gregorian_to_jalali(2020, 3, 21), and the returned parts are joined with
                // slashes. A null date, a missing part or a non-number throws, is caught, and
                // leaves the field's previous text.
                val split = date_of_issue.split("/")
                val dar = MyDatePicker.gregorian_to_jalali(split[0].toInt(), split[1].toInt(), split[2].toInt())
                etv_Id_issue_date.setText("${dar[0]}/${dar[1]}/${dar[2]}")
            }catch (e: Exception){
            }
        else
            etv_Id_issue_date.setText(Passport_Segment.getInstance().id_issue_date)

        if(RetrofitClientInstance.memory.isFa())
            try {
                val date_of_issue = Passport_Segment.getInstance().pass_id_expiration_date
                val split = date_of_issue.split("/")
                val dar = MyDatePicker.gregorian_to_jalali(split[0].toInt(), split[1].toInt(), split[2].toInt())
                etv_Id_expiration_date.setText("${dar[0]}/${dar[1]}/${dar[2]}")
            }catch (e: Exception){
            }
        else
            etv_Id_expiration_date.setText(Passport_Segment.getInstance().pass_id_expiration_date)
        // The country code is stored and shown as the picked alpha3 code with no conversion.
        etv_Id_pass_country_code.setText(Passport_Segment.getInstance().id_pass_country_code)
    }

    // On success the list's contents are replaced in place; on failure the server message is shown
    // and the list keeps its old contents.
    fun getCountry() {
        CalrerexRequestHandler.getInstance(context).getCountry(object : CountryCallback {
            override fun callback(status: Boolean, message: String?, contryList: List<Country>?) {
                if (status) {
                    countryList.clear()
                    countryList.addAll(contryList!!)
                } else {
                    MyToast.showMessage(context, message)
                }
            }
        })
    }

    fun showCountryDialog() {

        // With no countries loaded, this call only starts a fetch, and the user has to tap again
        // once it arrives.
        if (countryList.size != 0) {
            val builder = AlertDialog.Builder(this.context)
            val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as (LayoutInflater)
            val view = inflater.inflate(R.layout.dialog_country, null)
            builder.setView(view)
            builder.create()
            // show the alert dialog instance
            val dialog = builder.show()
            // A transparent window background lets the dialog layout's own background define its
            // shape.
            dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            val adapter = CountryAdapter(this.context, countryList)
            view.listView.adapter = adapter
            view.listView.onItemClickListener = object : AdapterView.OnItemClickListener {
                override fun onItemClick(adapter: AdapterView<*>?, p1: View?, position: Int, p3: Long
                ) {
                    dialog.dismiss()
                    // position indexes countryList, the same list handed to the adapter, so the
                    // picked row maps to its alpha3Code.
                    etv_Id_pass_country_code.setText(countryList[position].alpha3Code)
                }
            }
            view.btn_cancel.setOnClickListener { dialog.dismiss() }
        } else
            getCountry()
    }

    // Non-focusable fields block typing but still receive clicks, which is why the click listeners
    // check for "json" themselves.
    fun disable() {
        etv_Passport_code?.isFocusable = false
        etv_Id_issue_date?.isFocusable = false
        etv_Id_expiration_date?.isFocusable = false
        etv_Id_pass_country_code?.isFocusable = false
        btn_save?.visibility = View.GONE
    }

}
