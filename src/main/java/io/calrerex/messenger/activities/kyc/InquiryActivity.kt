/*
 * Shows a person inquiry screen. On start it fetches refund information, saves any returned
 * national ID, birth date and postal code through the preferences handler, and fills the three
 * inputs from the stored values. It runs the inquiry automatically only when all three stored
 * values are non-empty. Inquiry results replace the contents of the list the RecyclerView adapter
 * reads. A failed inquiry shows a refresh button that reruns it once all three fields have text,
 * and clicking the birth date field opens a date picker that writes into it.
 */
package io.calrerex.messenger.activities.kyc

import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import app.network.WalletApiClient
import callbacks.DatePickedCallback
import io.calrerex.messenger.R
import io.calrerex.messenger.activities.BaseActivity
import io.calrerex.messenger.adapters.InquiryAdapter
import io.calrerex.messenger.helpers.AppUtils
import io.calrerex.messenger.helpers.PersianDateDialog
import io.calrerex.messenger.models.GetFederationRequest.GetFederationData
import io.calrerex.messenger.models.SharedPreferencesHandler
import io.calrerex.messenger.models.inquiry.Inquiry
import io.calrerex.messenger.models.inquiry.InquiryData
import io.calrerex.messenger.views.MyEditText
import io.calrerex.messenger.views.ToastUtils
import callbacks.FederationCallback2
import callbacks.InquiryCallback
import kotlinx.android.synthetic.main.activity_inquiry.*

class InquiryActivity : BaseActivity() {

    companion object {
        /**
         * Builds an explicit intent for this screen, with no extras attached.
         */
        fun createIntent(context: Context): Intent = Intent(context, InquiryActivity::class.java)
    }

    // Created in setup over the same list instance, so changing list and then calling
    // notifyDataSetChanged is how results reach the screen.
    private var adapter: InquiryAdapter? = null
    // Every save and load of the three identity values goes through this handler, and it supplies
    // the prefill in getRefundInformation.
    private val memory = SharedPreferencesHandler(null)
    private val list = ArrayList<Inquiry>()


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_inquiry)
        setup()
    }

    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }

    // Reads the three fields at call time, so any edits made after prefill are what gets sent.
    private fun getInquiryRequest(){
        progress?.visibility = View.VISIBLE
        // the birth date is sent without its "/" separators
        WalletApiClient.getInstance(this).getPersonInquiry( object : InquiryCallback {
            override fun onResult(done: Boolean, data: InquiryData?, error: String?) {
                if (done){
                    // Any successful response clears the list first. An empty result therefore
                    // leaves it empty and does not change the refresh button's visibility.
                    list.clear()
                    adapter?.notifyDataSetChanged()
                    if (!data?.list.isNullOrEmpty()){
                        list.addAll(data?.list!!)
                        adapter?.notifyDataSetChanged()
                        // Entered values are stored only when the result had entries, so later
                        // prefill reflects the last inquiry that returned something.
                        memory.saveBirthDate(etBirthDate.text.toString())
                        memory.saveNationalCode(etNationalCode.text.toString())
                        memory.savePostalCode(etPostCode.text.toString())
                        btnRefresh.visibility = View.GONE
                    }
                    progress?.visibility = View.GONE
                }else{
                    // On failure the previous list entries stay on screen. A null error falls back
                    // to the server_error string.
                    btnRefresh.visibility = View.VISIBLE
                    progress?.visibility = View.GONE
                    ToastUtils.showToast(this@InquiryActivity, error?:resources.getString(R.string.server_error))
                }
            }
        }, etNationalCode.text.toString(), etBirthDate.text.toString().replace("/",""), etPostCode.text.toString())

    }

    fun setup(){

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        }

        setSupportActionBar(toolbar_inquiry)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(false)
        supportActionBar?.setDisplayShowTitleEnabled(false)


        adapter = InquiryAdapter(this, list)
        rvList.layoutManager = LinearLayoutManager(this)
        rvList.adapter = adapter
        // Starts the chain that ends in getInquiryRequest. The listeners below are attached right
        // away, without waiting for that request.
        getRefundInformation()
        listeners()
    }

    private fun getRefundInformation(){
        progress?.visibility = View.VISIBLE
        WalletApiClient.getInstance(this).getRefundInformation(object: FederationCallback2 {
            override fun onResult(data: GetFederationData?, done: Boolean, error: String?) {
                runOnUiThread {
                    if (done){
                        // Stored values are overwritten only when both birthdate and nationalId
                        // are non-empty. In that case the postal code is saved with them even if
                        // it is empty.
                        if (!data?.birthdate.isNullOrEmpty() && !data?.nationalId.isNullOrEmpty()){
                            memory.saveNationalCode(data?.nationalId)
                            memory.saveBirthDate(data?.birthdate)
                            memory.savePostalCode(data?.postalCode)
                        }

                        // Fields are filled from storage on every successful response, so
                        // previously saved values appear when the server returned none.
                        etNationalCode.setText(memory.loadNationalCode())
                        etBirthDate.setText(memory.loadBirthDate())
                        etPostCode.setText(memory.getPostalCode())

                        // Unlike the refresh button, this checks the stored values rather than the
                        // field text. With any one missing, the spinner simply stops.
                        if (!memory.loadBirthDate().isNullOrEmpty() && !memory.loadNationalCode().isNullOrEmpty() && !memory.getPostalCode().isNullOrEmpty()){
                            getInquiryRequest()
                        }else{
                            progress?.visibility = View.GONE
                        }
                    }else{
                        // On failure the fields are left unfilled and no inquiry is made.
                        ToastUtils.showToast(this@InquiryActivity,error)
                        progress?.visibility = View.GONE
                    }
                }
            }

        })
    }

    private fun listeners(){

        etBirthDate?.setOnClickListener {
            AppUtils.hideKeyboard(this)
            PersianDateDialog.showDatePickerDialog(this,true,object : DatePickedCallback {
                override fun onDatePicked(await: String?, select: String?) {
                    // The first callback string is what the field shows; getInquiryRequest strips
                    // its slashes before sending.
                    etBirthDate?.setText(await)
                }
            })
        }

        btnRefresh?.setOnClickListener {
            // Requires all three fields to be non-empty; otherwise the user is asked to fill them
            // in and no request is sent.
            if (etNationalCode.text.toString().isNotEmpty() && etBirthDate.text.toString().isNotEmpty() && etPostCode.text.toString().isNotEmpty()){
                getInquiryRequest()
            }else{
                ToastUtils.showToast(this, resources.getString(R.string.plz_fill_info))
            }
        }
    }
}
