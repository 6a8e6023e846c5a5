/*
 * Shows the user's identity profile from the server (ID, first and last name, email, national ID,
 * phone), lets the user edit it, and runs an email verification flow. onCreate builds the screen,
 * wires the click handlers and loads the profile through getKycData, which fills the fields. The
 * edit button sends the edit right away when the ID field matches the stored ID. Otherwise it
 * first asks the server whether the new ID exists, and sends the edit only when that lookup fails
 * with error code "404". Every server write first requests a nonce and sends the real request from
 * inside the nonce callback. The companion flag isSendCodeToEmail is shared by all instances, so
 * the verification dialog opens again when the activity is recreated after a code was sent.
 */
package io.calrerex.messenger.activities.kyc

import android.app.AlertDialog
import android.app.ProgressDialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar

import io.calrerex.messenger.R
import io.calrerex.messenger.WalletApplication
import io.calrerex.messenger.helpers.PublicMethods
import io.calrerex.messenger.models.SharedPreferencesHandler
import io.calrerex.messenger.remote.CalrerexInterfaces.ICheckUserName
import io.calrerex.messenger.remote.CalrerexInterfaces.ISendKYCDataResponse
import io.calrerex.messenger.remote.CalrerexInterfaces.KycDataCallBack
import io.calrerex.messenger.remote.CalrerexInterfaces.RequestNonceCallback
import io.calrerex.messenger.remote.CalrerexRequestHandler
import io.calrerex.messenger.views.MyToast

import org.json.JSONException
import org.json.JSONObject

/**
 * Every network result comes back through a callback that reads views by id at that moment, so the
 * layout must still hold those ids whenever a response arrives.
 */
class Kyc_zero_activity : AppCompatActivity() {
    /**
     * Reused for the username check and for the edit request. It is dismissed on every branch of
     * those flows and also in onPause.
     */
    lateinit internal var progressDialog: ProgressDialog
    /**
     * Local profile store. It supplies the current ID and activation code, and it receives the
     * edited values after a successful edit.
     */
    lateinit internal var memory: SharedPreferencesHandler
    /**
     * Root view of the verification dialog. It is assigned only in showDialogVerifyEmail, so
     * verifyCodeRequest's failure branch depends on that method having run first.
     */
    lateinit internal var rootView: View
    companion object {
        /**
         * Set to true once a resend of the email code succeeds. Set to false on cancel, or as soon
         * as a nonce for verification arrives, so later onCreate calls stop reopening the dialog.
         */
        var isSendCodeToEmail=false
    }
    private var iskuknosAddressOK: Boolean = false

    /**
     * progressDialog and memory are assigned before listeners() and getKycData(), because the
     * handlers and callbacks set up there use both.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_kyc_zero_activity)
        // The light status bar flag exists only from API 23 (M), so older devices skip it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            this.getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR)
        }
        val toolbar = findViewById(R.id.toolBar) as Toolbar
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)

        progressDialog = ProgressDialog(this)
        memory = SharedPreferencesHandler(this)
        // Reopens the code entry dialog if a code was sent while an earlier instance of this
        // screen was alive.
        if (isSendCodeToEmail)
            showDialogVerifyEmail()
        listeners()
        getKycData()

    }

    /**
     * Dismissing here keeps a progress dialog from staying attached after the activity leaves the
     * foreground.
     */
    override fun onPause() {
        super.onPause()
        progressDialog.dismiss()
    }

    /**
     * Inflates the code entry dialog and stores its root in rootView for the later callbacks. The
     * dialog is not cancelable, so only the cancel button or a successful verification closes it.
     */
    fun showDialogVerifyEmail(){
        val alertDialogBuilder = AlertDialog.Builder(this)
        val inflater = this.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        rootView = inflater.inflate(R.layout.dialog_verify_email, null)
        alertDialogBuilder.setView(rootView)
        alertDialogBuilder.create()
        var show = alertDialogBuilder.show()
        show.setCancelable(false)
        show.getWindow()!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        // Clearing the flag means the dialog will not reappear on the next onCreate.
        rootView.findViewById<Button>(R.id.btn_cancel).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                isSendCodeToEmail=false
                show.dismiss()
            }
        })
        rootView.findViewById<Button>(R.id.btn_send).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                var etv = rootView.findViewById<EditText>(R.id.etv_code)
                // Codes shorter than four characters do nothing: "123" is ignored with no message,
                // while "1234" is sent.
                if (etv.text.toString().length >= 4) {
                    var tv = rootView.findViewById<TextView>(R.id.tv_title)
                    // The title and input are hidden and the button is made unclickable while the
                    // request runs. verifyCodeRequest's failure branch restores all three.
                    tv.visibility = View.INVISIBLE
                    var etvCode = rootView.findViewById<EditText>(R.id.etv_code)
                    etvCode.visibility = View.INVISIBLE
                    var btn = rootView.findViewById<Button>(R.id.btn_send)
                    btn.setClickable(false)
                    PublicMethods.hideKeyboard(this@Kyc_zero_activity)
                    var loader = rootView.findViewById<ProgressBar>(R.id.loader)
                    var etvInput = rootView.findViewById<EditText>(R.id.etv_code)
                    verifyCodeRequest(loader,etvInput.text.toString(),show)
                }
            }
        })
    }


    /**
     * Two-step request: a nonce first, then sendCodeToEmail with the typed code (the parameter
     * named toString) under "emailac". On success it hides the loader, shows a toast, reloads the
     * profile and closes the dialog. When the server rejects the code, it shows the dialog
     * controls again.
     */
    private fun verifyCodeRequest(loader: ProgressBar?, toString: String, show: AlertDialog?) {
        if (loader!=null)
        loader.visibility = View.VISIBLE
        CalrerexRequestHandler.getInstance(this).requestNonce(object : RequestNonceCallback {
            override fun checkRequestNonceCallback(nonce: String?, isOk: Boolean, errorText: String?) {
                if (isOk) {
                    // The flag clears when the nonce arrives, before the code is checked. A
                    // recreated activity will therefore not reopen the dialog even if this
                    // verification then fails.
                    isSendCodeToEmail=false
                    val body = JSONObject()
                    body.put("emailac", toString)
                    body.put("registry_code", memory.loadActivationCodeReal())
                    body.put("nonce", nonce)
                    CalrerexRequestHandler.getInstance(this@Kyc_zero_activity).sendCodeToEmail(body, object : ISendKYCDataResponse {
                        override fun sendKYCDataResponse(result: String?, error_code: String?, data: String?, isOk: Boolean, errorID: Int, errorText: String?) {
                            if (isOk) {
                                if (loader!=null)
                                    loader.visibility = View.GONE
                                MyToast.showMessage(applicationContext, getString(R.string.your_email_has_been_verified))
                                // Reloading the profile picks up the new emailverified value, so
                                // the verify box hides once the server reports "1".
                                getKycData()
                                if (show != null)
                                show.dismiss()


                            } else {
                                if (loader!=null)
                                    loader.visibility = View.GONE
                                val tv = rootView.findViewById<TextView>(R.id.tv_title)
                                tv.visibility = View.VISIBLE
                                val etv = rootView.findViewById<EditText>(R.id.etv_code)
                                etv.visibility = View.VISIBLE
                                val btn = rootView.findViewById<Button>(R.id.btn_send)
                                btn.setClickable(true)
                                MyToast.showMessage(applicationContext, errorText)
                            }
                        }
                    })
                } else {
                    // If no nonce arrives, the dialog controls stay hidden and only the loader and
                    // a toast change.
                    if (loader!=null)
                        loader.visibility = View.GONE
                    MyToast.showMessage(applicationContext, errorText)
                }

            }
        })
    }

    /**
     * Shows the loader and blocks the edit button until the profile response arrives. Both success
     * and failure undo this.
     */
    fun getKycData(){
        var loader = findViewById<ProgressBar>(R.id.loader)
        loader.visibility = View.VISIBLE
        var btn = findViewById<Button>(R.id.btn_edit)
        btn.setClickable(false)
        CalrerexRequestHandler.getInstance(this).getKYCInformation(object : KycDataCallBack {
            override fun kvcCallback(payload: JSONObject, isOk: Boolean, errorText: String?) {
                if (isOk) {
                    val loader = findViewById<ProgressBar>(R.id.loader)
                    if (loader!=null)
                        loader.visibility = View.GONE
                    val btn = findViewById<Button>(R.id.btn_edit)
                    if (btn!=null)
                        btn.setClickable(true)
                    // JSONObject.optString yields an empty string for an absent key, so a missing
                    // field leaves only that field empty.
                    val calrerex_id = payload.optString("calrerex_id")
                    val first_name = payload.optString("first_name")
                    val last_name = payload.optString("last_name")
                    val national_id = payload.optString("national_id")
                    val mobile = payload.optString("mobile")
                    val email = payload.optString("email")
                    val emailverified = payload.optString("emailverified")
                    if (email.length==0||emailverified=="1"){
                        val connection_status = findViewById(R.id.verify_box) as LinearLayout?
                        if (connection_status!=null)
                            connection_status.visibility = View.INVISIBLE
                    }else{
                        val connection_status = findViewById(R.id.verify_box) as LinearLayout?
                        if (connection_status!=null)
                            connection_status.visibility = View.VISIBLE
                    }

                    val etv_national = findViewById(R.id.etv_national) as EditText?
                    if (etv_national!=null)
                        etv_national.setText(national_id)
                    val etv_Phone = findViewById(R.id.etv_phone) as EditText?
                    if (etv_Phone!=null)
                        etv_Phone.setText(mobile)
                    // These four lookups use !!, so the layout must contain each field or the
                    // callback throws.
                    findViewById<EditText>(R.id.kyc_calrerex_address_edit_text)!!.setText(calrerex_id)
                    findViewById<EditText>(R.id.kyc_firstname_edit_text)!!.setText(first_name)
                    findViewById<EditText>(R.id.kyc_surename_edit_text)!!.setText(last_name)
                    findViewById<EditText>(R.id.kyc_email_edit_text)!!.setText(email)

                    // The server ID is copied into local storage only while the stored ID is the
                    // literal "0" and the server sent a non-empty ID.
                    if (memory.getkuknosID().equals("0") && calrerex_id.isNotEmpty())
                        memory.saveCalrerexID(calrerex_id)
                } else {
                    MyToast.showMessage(this@Kyc_zero_activity, errorText)
                    val loader = findViewById<ProgressBar>(R.id.loader)
                    loader.visibility = View.GONE
                    val btn = findViewById<Button>(R.id.btn_edit)
                    btn.setClickable(true)
                }
            }
        })

    }
    /**
     * Wires three handlers: the edit submit, a background tap that hides the keyboard, and the
     * verify box that resends the email code.
     */
    fun listeners() {
        findViewById<Button>(R.id.btn_edit).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                val calrerexId = findViewById<EditText>(R.id.kyc_calrerex_address_edit_text).text.toString()
                val surname = findViewById<EditText>(R.id.kyc_surename_edit_text).text.toString()
                val firstName = findViewById<EditText>(R.id.kyc_firstname_edit_text).text.toString()
                val email = findViewById<EditText>(R.id.kyc_email_edit_text).text.toString()

                Log.i("ff",calrerexId+"  "+ memory.getkuknosID().toString())

                // The choice rests on plain string equality with the stored ID. If the ID is
                // unchanged, the edit is sent directly. If it changed, the server is first asked
                // whether the new ID is free.
                if(calrerexId == memory.getkuknosID()){
                    //edit
                    if (calrerexId.length > 0 && firstName.length > 0 && surname.length > 0) {
                        val body = JSONObject()
                        try {
                            body.put("first_name", firstName)
                            body.put("last_name", surname)
                            body.put("new_calrerex_id", calrerexId)
                            body.put("current_calrerex_id", memory.getkuknosID())
                            body.put("email", email)
                            editRequest(body)
                        } catch (e: JSONException) {
                            e.printStackTrace()
                        }
                    } else {
                        MyToast.showMessage(applicationContext, getString(R.string.enter_all_data))
                    }

                }else{
                    // check whether the new calrerex address is available
                    checkUsername(calrerexId)
                }
            }
        })
        findViewById<RelativeLayout>(R.id.ll_full).setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View) {
                PublicMethods.hideKeyboard(this@Kyc_zero_activity)
            }
        })

        // Tapping the verify box asks the server to send a fresh code to the user's email.
        findViewById<LinearLayout>(R.id.verify_box).setOnClickListener(object: View.OnClickListener{
            override fun onClick(v: View?) {
                sendCodeToEmailRequest()
            }
        })
    }

    /**
     * Requests a nonce, then sends a resend request keyed by the wallet's Stellar account ID. On
     * success it sets the shared flag and opens the code dialog. Every branch hides the loader
     * through stopLoading.
     */
    private fun sendCodeToEmailRequest() {
        val loader = findViewById<ProgressBar>(R.id.loader)
        loader.visibility = View.VISIBLE
        CalrerexRequestHandler.getInstance(applicationContext).requestNonce(object : RequestNonceCallback{
            override fun checkRequestNonceCallback(nonce: String?, isOk: Boolean, errorText: String?) {
                if (isOk){
                    val body=JSONObject()
                    body.put("id",WalletApplication.wallet.stellarAccountId)
                    body.put("resend","yes")
                    body.put("registry_code",memory.loadActivationCodeReal())
                    body.put("nonce",nonce)

                    CalrerexRequestHandler.getInstance(applicationContext).sendCodeToEmail(body,object:ISendKYCDataResponse{
                        override fun sendKYCDataResponse(result: String?, error_code: String?, data: String?, isOk: Boolean, errorID: Int, errorText: String?) {
                            if (isOk){
                                isSendCodeToEmail=true
                                stopLoading()
                                showDialogVerifyEmail()
                            }else{
                                stopLoading()
                                MyToast.showMessage(applicationContext, errorText)
                            }
                        }
                    })
                }else{
                    stopLoading()
                    MyToast.showMessage(applicationContext, errorText)
                }
            }

        })
    }
    /**
     * The form fields are read when the response arrives, not when the check starts, so edits
     * typed during the request are what get sent.
     */
    fun checkUsername(username: String) {
        progressDialog.setMessage(resources.getString(R.string.checking_calrerex_address))
        progressDialog.show()
        CalrerexRequestHandler.getInstance(applicationContext).checkUserName(username, object : ICheckUserName {
            override fun checkUserNameResult(result: String?, error_code: String?, data: String?, isOk: Boolean, errorID: Int, errorText: String?) {

                val calrerexId = findViewById<EditText>(R.id.kyc_calrerex_address_edit_text).text.toString()
                val surname = findViewById<EditText>(R.id.kyc_surename_edit_text).text.toString()
                val firstName = findViewById<EditText>(R.id.kyc_firstname_edit_text).text.toString()
                val email = findViewById<EditText>(R.id.kyc_email_edit_text).text.toString()

                // isOk means the lookup returned normally. A null result shows the "not available"
                // error, and any other result shows the "in use" error, so neither case sends the
                // edit.
                if (isOk) {
                    if (result == null) {
                        Log.i("jj", "1")
                        progressDialog.dismiss()
                        findViewById<EditText>(R.id.kyc_calrerex_address_edit_text).error = getString(R.string.this_id_is_not_available)
                    } else {
                        Log.i("jj", "2")
                        iskuknosAddressOK = false
                        findViewById<EditText>(R.id.kyc_calrerex_address_edit_text).error = resources.getString(R.string.account_is_in_use)
                        progressDialog.dismiss()
                    }
                } else {
                    Log.i("jj", "error " + error_code)
                    progressDialog.dismiss()
                    // Only error code "404" leads to the edit. A null error code compares unequal
                    // and falls to the else branch.
                    if (error_code.equals("404")) {
                        progressDialog.dismiss()
                        val body = JSONObject()
                        try {
                            body.put("first_name", firstName)
                            body.put("last_name", surname)
                            body.put("new_calrerex_id", calrerexId)
                            // current_calrerex_id carries the stored ID, while new_calrerex_id
                            // carries the changed field value, so the server sees both.
                            body.put("current_calrerex_id", memory.getkuknosID())
                            body.put("email", email)
                            editRequest(body)
                        } catch (e: JSONException) {
                            e.printStackTrace()
                        }
                    } else {
                        iskuknosAddressOK = false
                        MyToast.showMessage(applicationContext, errorText)
                        findViewById<EditText>(R.id.kyc_calrerex_address_edit_text).error = getString(R.string.this_id_is_not_available)
                    }
                }
            }
        })
    }
    /**
     * Shows the progress dialog, gets a nonce, then passes the body and the nonce to editKYCData.
     * The caller must supply all four keys read on success; both callers do.
     */
    fun editRequest(body: JSONObject) {
        progressDialog.setMessage(resources.getString(R.string.edit))
        progressDialog.show()
        CalrerexRequestHandler.getInstance(applicationContext).requestNonce(object : RequestNonceCallback {
            override fun checkRequestNonceCallback(nonce: String?, isOk: Boolean, errorText: String?) {
                if (isOk) {
                    CalrerexRequestHandler.getInstance(applicationContext).editKYCData(body, nonce, object : ISendKYCDataResponse {
                        override fun sendKYCDataResponse(
                            result: String?,
                            error_code: String?,
                            data: String?,
                            isOk: Boolean,
                            errorID: Int,
                            errorText: String?
                        ) {
                            if (isOk) {
                                try {
                                    // A JSONException on one key skips the saves after it, and the
                                    // empty catch swallows it. The saves run in this order: ID,
                                    // first name, family name, email.
                                    memory.saveCalrerexID(body.getString("new_calrerex_id"))
                                    memory.saveFirstName(body.getString("first_name"))
                                    memory.saveFamily(body.getString("last_name"))
                                    memory.saveEmailAddress(body.getString("email"))
                                }catch (e:Exception){

                                }
                                progressDialog.dismiss()
                                // Re-enabling the edit button here pairs with getKycData, which
                                // disables it while loading.
                                findViewById<Button>(R.id.btn_edit).setClickable(true)
                            } else {
                                progressDialog.dismiss()
                                findViewById<Button>(R.id.btn_edit).setClickable(true)
                                MyToast.showMessage(applicationContext, errorText)
                            }
                        }
                    })
                } else {
                    // If no nonce arrives, the dialog is dismissed with no message to the user.
                    progressDialog.dismiss()
                }

            }
        })
    }

    /**
     * Hides the loader through runOnUiThread, because it is called from request callbacks.
     */
    fun stopLoading() {
        runOnUiThread(object : Runnable {
            override fun run() {
                val loader = findViewById<ProgressBar>(R.id.loader)
                loader.visibility = View.GONE
            }
        })
    }
    /**
     * The toolbar's up arrow behaves the same as the back button, and returning true marks the
     * event as handled.
     */
    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }


}
