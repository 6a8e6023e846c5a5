/*
 * Shows a KYC form whose fields the server fills in. onCreate sets up the toolbar and listeners,
 * then getKycData asks CalrerexRequestHandler for the KYC record through a KycDataCallBack. While
 * the request runs, the loader is visible and btn_next cannot be clicked, and the callback clears
 * both in either branch. On success the JSON fields go into the edit texts and the calrerex id may
 * be stored in SharedPreferencesHandler; on failure the server message is shown as a toast.
 */
package io.calrerex.messenger.activities.kyc

import android.os.Build
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import io.calrerex.messenger.R
import io.calrerex.messenger.helpers.PublicMethods
import io.calrerex.messenger.models.SharedPreferencesHandler
import io.calrerex.messenger.remote.CalrerexInterfaces.KycDataCallBack
import io.calrerex.messenger.remote.CalrerexRequestHandler
import io.calrerex.messenger.views.MyToast
import kotlinx.android.synthetic.main.activity_request_kyc.*
import org.json.JSONObject

class RequestKycActivity : AppCompatActivity() {

/**
 * Preferences store used only by the KYC callback, to read and save the calrerex id.
 */
private var memory = SharedPreferencesHandler(this)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_request_kyc)
        // The light status bar flag exists only from API 23, so older versions keep the default
        // bar.
        if (Build.VERSION.SDK_INT >= 23)
            window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR

        setSupportActionBar(toolBar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)

        // listeners() runs before getKycData(), so the views are wired before the callback fills
        // them.
        listeners()
        getKycData()
    }//end of onCreate

    private fun listeners() {
        // Tapping the background box dismisses the soft keyboard.
        ll_box.setOnClickListener {
            PublicMethods.hideKeyboard(this)
        }
        etv_calrerexId.setOnFocusChangeListener { _, hasFocus ->
            if (hasFocus) tv_calrerexId.hint = getString(R.string.calrerex_address)
            else tv_calrerexId.hint  = getString(R.string.calrerex_address)
        }

        etv_name.setOnFocusChangeListener { _, hasFocus ->
            if (hasFocus) tv_name.hint = getString(R.string.firstname)
            else tv_name.hint  = getString(R.string.firstname)
        }

        etv_family.setOnFocusChangeListener { _, hasFocus ->
            if (hasFocus) tv_family.hint = getString(R.string.surname)
            else tv_family.hint  = getString(R.string.surname)
        }

        etv_phone.setOnFocusChangeListener { _, hasFocus ->
            if (hasFocus) tv_phone.hint = getString(R.string.cellphone)
            else tv_phone.hint  = getString(R.string.cellphone)
        }

        etv_email.setOnFocusChangeListener { _, hasFocus ->
            if (hasFocus) tv_email.hint = getString(R.string.email)
            else tv_email.hint  = getString(R.string.email)
        }

        etv_nationalCode.setOnFocusChangeListener { _, hasFocus ->
            if (hasFocus) tv_nationalCode.hint = getString(R.string.national_code)
            else tv_nationalCode.hint  = getString(R.string.national_code)
        }

        btn_next.setOnClickListener {

            val calrerexId = etv_calrerexId.text.toString()
            val lastName = etv_family.text.toString()
            val name = etv_name.text.toString()
            val email = etv_email.text.toString()

        }

    }

    /**
     * The toolbar's up arrow acts like the back button, and returning true marks the navigation as
     * handled.
     */
    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }

    private fun getKycData() {
        // btn_next stays unclickable and the loader visible until the callback runs one of its
        // branches.
        loader.visibility = View.VISIBLE
        btn_next.isClickable = false
        CalrerexRequestHandler.getInstance(this).getKYCInformation(object : KycDataCallBack{
            // success picks the branch: json is read only on success, and s is the message shown
            // on failure.
            override fun kvcCallback(json: JSONObject, success: Boolean, s: String?) {
                if (success){
                    loader?.visibility = View.GONE
                    btn_next?.isClickable = true

                    // JSONObject.optString yields an empty string for an absent key, so a missing
                    // field leaves only that field empty.
                    val calrerexID = json.optString("calrerex_id")
                    val firstName = json.optString("first_name")
                    val lastName = json.optString("last_name")
                    val nationalID = json.optString("national_id")
                    val mobileNumber = json.optString("mobile")
                    val email = json.optString("email")

                    // Each value fills its own field; for example, a response without "email"
                    // leaves etv_email empty while the others are filled.
                    etv_calrerexId.setText(calrerexID)
                    etv_name.setText(firstName)
                    etv_family.setText(lastName)
                    etv_phone.setText(mobileNumber)
                    etv_email.setText(email)
                    etv_nationalCode.setText(nationalID)

                    // The id is saved only when getkuknosID() returns "0" and the response carried
                    // a non-empty id, so any other stored value is left as it is and an absent id
                    // is never stored.
                    if (memory.getkuknosID() == "0" && calrerexID.isNotEmpty()){
                        memory.saveCalrerexID(calrerexID)
                    }
                }
                else{
                    // On failure the message s is shown as a toast, the loader is hidden through
                    // stopLoading, and btn_next is enabled again so the form is not left blocked.
                    MyToast.showMessage(this@RequestKycActivity,s)
                    stopLoading()
                    btn_next?.isClickable = true
                }
            }

        })
    }

    /**
     * runOnUiThread makes sure the loader is changed on the UI thread, whichever thread calls this
     * method.
     */
    fun stopLoading() {
        this.runOnUiThread {
            loader.visibility = View.GONE
        }
    }

}//end of class
