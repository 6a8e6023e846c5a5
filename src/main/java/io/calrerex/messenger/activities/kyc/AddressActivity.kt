/*
 * Lets the user enter an address (street, country code, state or province, city, postal code) and
 * keeps it in the shared Address_Segment singleton instead of in the activity. Fields are filled
 * from the singleton in onResume and written back in onPause. When the intent has a "json" extra,
 * the fields are made non-focusable, the save button is hidden, and RetriveHelper loads segment
 * "A103": on success the fields are refilled, on failure the screen closes. A country list is
 * fetched in onCreate and feeds a picker dialog that writes the chosen alpha3Code into the country
 * code field.
 */
package io.calrerex.messenger.activities.kyc

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.AdapterView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import io.calrerex.messenger.R
import io.calrerex.messenger.adapters.CountryAdapter
import io.calrerex.messenger.helpers.kyc_holders.Address_Segment
import io.calrerex.messenger.helpers.kyc_holders.Country
import io.calrerex.messenger.helpers.kyc_holders.RetriveHelper
import io.calrerex.messenger.helpers.kyc_holders.services.Checker
import io.calrerex.messenger.remote.CalrerexInterfaces.CountryCallback
import io.calrerex.messenger.remote.CalrerexRequestHandler
import io.calrerex.messenger.views.MyToast
import kotlinx.android.synthetic.main.activity_address.*
import kotlinx.android.synthetic.main.dialog_country.view.*

class AddressActivity : AppCompatActivity() {
    private var context: Context = this
    private lateinit var retriveHelper: RetriveHelper

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_address)
        initUi()
        listeners()
        getCountry()
    }

    private fun listeners() {
        // Save only navigates back. The values are actually stored by saveData when onPause runs.
        btn_save.setOnClickListener { onBackPressed() }

        // The picker opens only in editable mode. When the "json" extra is present, tapping the
        // country code field does nothing.
        etv_address_country_code.setOnClickListener { if (!intent.hasExtra("json")) showCountryDialog() }
    }


    override fun onResume() {
        super.onResume()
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
        setSupportActionBar(findViewById(R.id.toolbar_address))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)
        if (intent.hasExtra("json")) {
            disable()
            // retriveHelper is assigned only in this branch, so as a lateinit it must not be read
            // when the extra is absent.
            retriveHelper = RetriveHelper.getInstance(context, ll_box,loader)
            // The fields are refilled after the load reports success, because onResume may already
            // have filled them from the earlier singleton contents.
            retriveHelper.loadAndSaveSaveSegment("A103", object : Checker {
                override fun check(state: Boolean) {
                    if (state) {
                        loadData()
                    } else {
                        try {
                            onBackPressed()
                        } catch (e: Exception) {
                        }
                    }
                }
            })

        }
    }

    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }

    private fun saveData() {
        // The ?. calls mean a view that is not available stores null instead of throwing.
        Address_Segment.getInstance().address = etv_address?.text?.toString()
        Address_Segment.getInstance().address_country_code = etv_address_country_code?.text?.toString()
        Address_Segment.getInstance().state_or_province = etv_state_or_p?.text?.toString()
        Address_Segment.getInstance().city = etv_city?.text?.toString()
        Address_Segment.getInstance().postal_code = etv_Postal_code?.text?.toString()
    }

    private fun loadData() {
        etv_address.setText(Address_Segment.getInstance().address)
        etv_address_country_code.setText(Address_Segment.getInstance().address_country_code)
        etv_state_or_p.setText(Address_Segment.getInstance().state_or_province)
        etv_city.setText(Address_Segment.getInstance().city)
        etv_Postal_code.setText(Address_Segment.getInstance().postal_code)
    }


    // This list is filled asynchronously by getCountry and stays empty until a request succeeds.
    private var countryList: ArrayList<Country> = ArrayList()
    fun disable() {
        etv_address.isFocusable = false
        etv_address_country_code.isFocusable = false
        etv_state_or_p.isFocusable = false
        etv_city.isFocusable = false
        etv_Postal_code.isFocusable = false
        // Only the save button is hidden here. Back and toolbar navigation still leave the screen.
        btn_save?.visibility = View.GONE
    }

    fun getCountry() {
        CalrerexRequestHandler.getInstance(context).getCountry(object : CountryCallback {
            override fun callback(state: Boolean, msg: String?, countries: List<Country>?) {
                if (state) {
                    // The list is cleared before adding, so repeated successful fetches replace
                    // the entries instead of appending duplicates.
                    countryList.clear()
                    countryList.addAll(countries!!)
                } else {
                    MyToast.showMessage(context, msg)
                }
            }
        })
    }

    fun showCountryDialog() {
        // With an empty list no dialog is shown and a new fetch starts instead, so the user must
        // tap again once it completes.
        if (countryList.size != 0) {
            val dialogBuilder = AlertDialog.Builder(context)
            val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater

            val dialogView = inflater.inflate(R.layout.dialog_country, null)
            dialogBuilder.setView(dialogView)
            dialogBuilder.create()
            val alertDialog = dialogBuilder.show()
            alertDialog.window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            val adapter = CountryAdapter(context, countryList)
            dialogView.listView.adapter = adapter
            dialogView.listView.onItemClickListener = object : AdapterView.OnItemClickListener {
                override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                    alertDialog.dismiss()
                    // The clicked position indexes straight into countryList, so the adapter must
                    // show the items in list order.
                    etv_address_country_code.setText(countryList[position].alpha3Code)
                }

            }
            dialogView.btn_cancel.setOnClickListener { alertDialog.dismiss() }

        } else {
            getCountry()
        }
    }

}
