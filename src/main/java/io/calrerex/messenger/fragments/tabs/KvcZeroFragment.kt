/*
 * Shows the user's KYC profile fetched from the server, lets them edit name, address ID and email,
 * and runs email verification with a typed code. onCreateView hands the inflated view to
 * references, which sets up the progress dialog and preference store, reopens the code dialog if
 * Kyc_zero_activity.isSendCodeToEmail is set, wires the listeners and loads the data. An edit with
 * an unchanged ID goes straight to editRequest, while a changed ID first passes through
 * checkUsername, which edits only on a 404. Every server write first asks for a nonce and then
 * sends the request with that nonce. Callbacks share the static verification flag, the memory
 * store and the views held in v and rootView.
 */
package io.calrerex.messenger.fragments.tabs

import android.app.AlertDialog
import android.app.ProgressDialog
import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import io.calrerex.messenger.R
import io.calrerex.messenger.WalletApplication
import io.calrerex.messenger.activities.kyc.Kyc_zero_activity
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
 * The lateinit fields are set in references and showDialogVerifyEmail, so no listener or callback
 * that uses them may run before those methods.
 */
class KvcZeroFragment : Fragment() {
    private var iskuknosAddressOK = false
    /**
     * Kept so that verifyCodeRequest can reload the profile into the main layout from inside the
     * dialog's callback.
     */
    internal lateinit var v: View
    /**
     * Reassigned each time showDialogVerifyEmail runs, so later callbacks read the views of the
     * most recently built dialog.
     */
    internal lateinit var rootView: View
    /**
     * The modal spinner for checkUsername and editRequest. It is set up once per view in
     * references.
     */
    internal lateinit var progressDialog: ProgressDialog
    /**
     * The local store that gives the current address ID and registry code and receives the values
     * saved after an edit.
     */
    internal lateinit var memory: SharedPreferencesHandler
    companion object {
        var isSendCodeToEmail = false
        fun newInstance(): KvcZeroFragment {
            val f = KvcZeroFragment()
            return f
        }
    }
    /**
     * The view is inflated without attaching it. references runs before the view is returned, so
     * getKycData is passed the view directly because requireView() would throw until onCreateView
     * has returned.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val v = inflater.inflate(R.layout.fragment_kvc_zero, container, false)
        references(v)
        return v
    }
    /**
     * The fields are set first because the dialog and the request callbacks use progressDialog and
     * memory. listeners runs before getKycData, which then disables the edit button until the
     * profile arrives.
     */
    private fun references(v: View) {
        this.v=v
        progressDialog= ProgressDialog(context)
        memory= SharedPreferencesHandler(context)
        // The flag is set after a code has been sent, so a recreated fragment reopens the
        // code-entry dialog instead of losing the pending verification.
        if(Kyc_zero_activity.isSendCodeToEmail)
        {
            showDialogVerifyEmail()
        }
        listeners(v)
        getKycData(v)
    }
    /**
     * Closes any open spinner when the fragment pauses, so it is not left on screen over another
     * page.
     */
    override fun onPause() {
        super.onPause()
        progressDialog.dismiss()
    }
    /**
     * Builds a non-cancelable dialog from dialog_verify_email. Cancel clears the
     * pending-verification flag. Send submits the code only when the input has at least four
     * characters: "123" is ignored with no message, and "1234" is submitted.
     */
    internal fun showDialogVerifyEmail() {
        val alertDialog: AlertDialog.Builder = AlertDialog.Builder(context)
        val inflater = context?.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        rootView = inflater.inflate(R.layout.dialog_verify_email, null)
        alertDialog.setView(rootView)
        alertDialog.create()
        val dialog = alertDialog.show()
        dialog.setCancelable(false)
        // The window background is made transparent so that only the inflated layout's own shape
        // and background show.
        dialog.window!!.setBackgroundDrawable(ColorDrawable(android.graphics.Color.TRANSPARENT))

        rootView.findViewById<Button>(R.id.btn_cancel).setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                Kyc_zero_activity.isSendCodeToEmail=false
                dialog.dismiss()
            }
        })

        rootView.findViewById<Button>(R.id.btn_send).setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                if(rootView.findViewById<EditText>(R.id.etv_code).text.toString().length>=4)
                {
                    // The title and input are hidden and the button made unclickable while the
                    // request runs, which blocks a second submission. verifyCodeRequest restores
                    // all three on failure.
                    rootView.findViewById<TextView>(R.id.tv_title).visibility=View.INVISIBLE
                    rootView.findViewById<EditText>(R.id.etv_code).visibility=View.INVISIBLE
                    rootView.findViewById<Button>(R.id.btn_send).isClickable=false
                    PublicMethods.hideKeyboard(activity)
                    verifyCodeRequest(rootView.findViewById<ProgressBar>(R.id.loader),rootView.findViewById<EditText>(R.id.etv_code).text.toString(),dialog)
                }
            }
        })
    }
    /**
     * The toString parameter carries the typed code. The method gets a nonce, then sends the code
     * as "emailac" together with the stored registry code and the nonce. On success it reloads the
     * profile so the verify box follows the new emailverified value, then closes the dialog.
     * Either failure shows the dialog's inputs again and toasts the server's error text.
     */
    private fun verifyCodeRequest(loader: ProgressBar?, toString: String, dialog: AlertDialog) {
        loader?.visibility=ProgressBar.VISIBLE
        CalrerexRequestHandler.getInstance(context).requestNonce(object : RequestNonceCallback {
            override fun checkRequestNonceCallback(result: String?, isOk: Boolean, errorText: String?) {
                if (isOk) {
                    // Cleared once the nonce arrives, before the send result is known, so a
                    // recreated fragment will not reopen the dialog even if this send then fails.
                    Kyc_zero_activity.isSendCodeToEmail=false
                    val body= JSONObject()
                    body.put("emailac",toString)
                    body.put("registry_code",memory?.loadActivationCodeReal())
                    body.put("nonce",result)
                    CalrerexRequestHandler.getInstance(context).sendCodeToEmail(body,object : ISendKYCDataResponse{
                        override fun sendKYCDataResponse(email_code: String?, mobile_code: String?, result: String?, isOk: Boolean, errorID: Int, errorText: String?) {
                            if(isOk) {
                                loader?.visibility = ProgressBar.GONE
                                MyToast.showMessage(context, getString(R.string.your_email_has_been_verified))
                                getKycData(v)
                                dialog.dismiss()
                            }else{
                                loader?.visibility = ProgressBar.GONE
                                rootView.findViewById<TextView>(R.id.tv_title).visibility=View.VISIBLE
                                rootView.findViewById<EditText>(R.id.etv_code).visibility=View.VISIBLE
                                rootView.findViewById<Button>(R.id.btn_send).isClickable=true
                                MyToast.showMessage(context,errorText)
                            }
                        }
                    })
                }else{
                    loader?.visibility=ProgressBar.GONE
                    rootView.findViewById<TextView>(R.id.tv_title).visibility=View.VISIBLE
                    rootView.findViewById<EditText>(R.id.etv_code).visibility=View.VISIBLE
                    rootView.findViewById<Button>(R.id.btn_send).isClickable=true
                    MyToast.showMessage(context,errorText)
                }
            }
        })
    }
    /**
     * Shows the loader and disables the edit button, then fetches the profile. The callback
     * returns at once if the fragment's view is gone, because every later line calls
     * requireView().
     */
    internal fun getKycData(v: View?) {
        v?.findViewById<ProgressBar>(R.id.loader)?.visibility = ProgressBar.VISIBLE
        v?.findViewById<Button>(R.id.btn_edit)?.isClickable = false
        CalrerexRequestHandler.getInstance(context).getKYCInformation(object : KycDataCallBack{
            override fun kvcCallback(jsonObject: JSONObject, isOk: Boolean, errorText: String?) {
                if (this@KvcZeroFragment.view == null) return
                if(isOk){
                    requireView()?.findViewById<ProgressBar>(R.id.loader)?.visibility = ProgressBar.GONE
                    requireView()?.findViewById<Button>(R.id.btn_edit)?.isClickable = true
                    // optString yields an empty string for a missing key, so an absent field
                    // leaves only that field empty.
                    val calrerex_id = jsonObject.optString("calrerex_id")
                    val first_name = jsonObject.optString("first_name")
                    val last_name = jsonObject.optString("last_name")
                    val national_id = jsonObject.optString("national_id")
                    val mobile = jsonObject.optString("mobile")
                    val email = jsonObject.optString("email")
                    val emailverified = jsonObject.optString("emailverified")
                    if (emailverified != "1" && email.length != 0){
                        requireView()?.findViewById<LinearLayout>(R.id.verify_box)?.visibility = LinearLayout.VISIBLE
                    } else {
                        requireView()?.findViewById<LinearLayout>(R.id.verify_box)?.visibility = LinearLayout.INVISIBLE
                    }
                    // The fields are filled from the response on every load, which replaces any
                    // text the user had typed before it arrived.
                    requireView()?.findViewById<EditText>(R.id.etv_national)?.setText(national_id)
                    requireView()?.findViewById<EditText>(R.id.etv_phone)?.setText(mobile)
                    requireView()?.findViewById<EditText>(R.id.kyc_calrerex_address_edit_text)?.setText(calrerex_id)
                    requireView()?.findViewById<EditText>(R.id.kyc_firstname_edit_text)?.setText(first_name)
                    requireView()?.findViewById<EditText>(R.id.kyc_surename_edit_text)?.setText(last_name)
                    requireView()?.findViewById<EditText>(R.id.kyc_email_edit_text)?.setText(email)
                    // A stored ID of "0" means none has been saved yet. Only then is the server's
                    // ID adopted, and only when the server sent one, so a locally saved ID is not
                    // replaced here.
                    if (memory.getkuknosID().equals("0") && calrerex_id.isNotEmpty())
                        memory.saveCalrerexID(calrerex_id)
                }else{
                    MyToast.showMessage(context,errorText)
                    requireView()?.findViewById<ProgressBar>(R.id.loader)?.visibility = ProgressBar.GONE
                    requireView()?.findViewById<Button>(R.id.btn_edit)?.isClickable = true
                }
            }
        })
    }
    /**
     * The edit button compares the typed ID with the stored one. If they match, the ID, first name
     * and last name must be non-empty (email may be empty) before editRequest is called. If they
     * differ, checkUsername decides whether the new ID may be used, and it builds the request body
     * itself.
     */
    fun listeners(v: View?) {
        v?.findViewById<Button>(R.id.btn_edit)?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                val nkuknosId = requireView().findViewById<EditText>(R.id.kyc_calrerex_address_edit_text).text.toString()
                val nlastName = requireView().findViewById<EditText>(R.id.kyc_surename_edit_text).text.toString()
                val nfirstName = requireView().findViewById<EditText>(R.id.kyc_firstname_edit_text).text.toString()
                val oemail = requireView().findViewById<EditText>(R.id.kyc_email_edit_text).text.toString()
                Log.i("ff", "$nkuknosId  ${memory?.getkuknosID()}")
                if (nkuknosId == memory?.getkuknosID()) {

                    // For example, an empty last name stops the request with the enter_all_data
                    // message, and nothing is sent.
                    if (nkuknosId.length > 0 && nfirstName.length > 0 && nlastName.length > 0) {
                        val body = JSONObject()
                        try {
                            body.put("first_name", nfirstName)
                            body.put("last_name", nlastName)
                            // Both IDs are sent so the server sees the new and current address. On
                            // this path they are equal.
                            body.put("new_calrerex_id", nkuknosId)
                            body.put("current_calrerex_id", memory?.getkuknosID())
                            body.put("email", oemail)
                            editRequest(body)
                        } catch (e: JSONException) {
                            e.printStackTrace()
                        }
                    } else {
                        MyToast.showMessage(context, getString(R.string.enter_all_data))
                    }
                } else {
                    checkUsername(nkuknosId)
                }
            }
        })
        // A tap on the background layout hides the soft keyboard.
        v?.findViewById<RelativeLayout>(R.id.ll_full)?.setOnClickListener { PublicMethods.hideKeyboard(activity) }
        // A tap on the verify box asks the server to send a new code.
        v?.findViewById<LinearLayout>(R.id.verify_box)?.setOnClickListener{
            sendCodeToEmailRequest()
        }
    }

    /**
     * Gets a nonce, then asks for the code to be resent, identifying the user by the wallet's
     * stellarAccountId with resend "yes", the registry code and the nonce. On success it sets the
     * shared flag and opens the code dialog. Every failure path hides the loader through
     * stopLoading and toasts the error.
     */
    private fun sendCodeToEmailRequest() {
        requireView()?.findViewById<ProgressBar>(R.id.loader)?.visibility = ProgressBar.VISIBLE
        CalrerexRequestHandler.getInstance(context).requestNonce(object : RequestNonceCallback {
            override fun checkRequestNonceCallback(result: String?, isOk: Boolean, errorText: String?) {
                if (isOk) {
                    val body= JSONObject()
                    body.put("id", WalletApplication.wallet.stellarAccountId)
                    body.put("resend", "yes")
                    body.put("registry_code",memory?.loadActivationCodeReal())
                    body.put("nonce",result)
                    CalrerexRequestHandler.getInstance(context).sendCodeToEmail(body,object : ISendKYCDataResponse{
                        override fun sendKYCDataResponse(email_code: String?, mobile_code: String?, result: String?, isOk: Boolean, errorID: Int, errorText: String?) {
                            if(isOk) {
                                Kyc_zero_activity.isSendCodeToEmail = true
                                stopLoading()
                                showDialogVerifyEmail()
                            }else{
                                stopLoading()
                                MyToast.showMessage(context,errorText)
                            }
                        }
                    })
                }else{
                    stopLoading()
                    MyToast.showMessage(context,errorText)
                }
            }
        })
    }

    /**
     * Asks the server about the typed ID. An ok reply with a null body marks the ID as not
     * available. An ok reply with a body marks it as in use. A failed reply with error code "404"
     * means the ID is free and leads to the edit. Any other failure toasts the error and marks the
     * field.
     */
    fun checkUsername(username: String) {
        progressDialog.setMessage(resources.getString(R.string.checking_calrerex_address))
        progressDialog.show()
        CalrerexRequestHandler.getInstance(context).checkUserName(username, object : ICheckUserName {
            override fun checkUserNameResult(jsonObject: String?, errorCode: String?, errorText1: String?, isOk: Boolean, error: Int, errorText: String?) {
                if (this@KvcZeroFragment.view == null) return
                // The fields are read when the response arrives, not when the button was tapped,
                // so text typed while waiting is what gets sent.
                val nkuknosId = requireView().findViewById<EditText>(R.id.kyc_calrerex_address_edit_text).text.toString()
                val nlastName = requireView().findViewById<EditText>(R.id.kyc_surename_edit_text).text.toString()
                val nfirstName = requireView().findViewById<EditText>(R.id.kyc_firstname_edit_text).text.toString()
                val oemail = requireView().findViewById<EditText>(R.id.kyc_email_edit_text).text.toString()
                if (isOk) {
                    if (jsonObject == null) {
                        Log.i("jj", "1")
                        progressDialog.dismiss()
                        requireView().findViewById<EditText>(R.id.kyc_calrerex_address_edit_text).error = this@KvcZeroFragment.getString(R.string.this_id_is_not_available)
                    } else {
                        Log.i("jj", "2")
                        iskuknosAddressOK = false
                        requireView().findViewById<EditText>(R.id.kyc_calrerex_address_edit_text).error = resources.getString(R.string.account_is_in_use)
                        progressDialog.dismiss()
                    }
                } else {
                    Log.i("jj", "error $errorCode")
                    progressDialog.dismiss()
                    // a 404 means the address is free, so the edit can go ahead
                    if (errorCode == "404") {
                        progressDialog.dismiss()
                        // The body has the same five keys as the one built in listeners, which
                        // editRequest relies on when it reads them back.
                        val body = JSONObject()
                        try {
                            body.put("first_name", nfirstName)
                            body.put("last_name", nlastName)
                            body.put("new_calrerex_id", nkuknosId)
                            body.put("current_calrerex_id", memory?.getkuknosID())
                            body.put("email", oemail)
                            editRequest(body)
                        } catch (e: JSONException) {
                            e.printStackTrace()
                        }

                    } else {
                        iskuknosAddressOK = false
                        MyToast.showMessage(context, errorText)
                        requireView().findViewById<EditText>(R.id.kyc_calrerex_address_edit_text).error = this@KvcZeroFragment.getString(R.string.this_id_is_not_available)
                    }
                }
            }
        })
    }

    /**
     * Shows the spinner, gets a nonce and passes it with the body to editKYCData. On success the
     * body's values are copied into the local store. A nonce failure only closes the spinner and
     * shows no message.
     */
    fun editRequest(body: JSONObject) {
        progressDialog.setMessage(resources.getString(R.string.edit))
        progressDialog.show()
        CalrerexRequestHandler.getInstance(context).requestNonce(object : RequestNonceCallback {
            override fun checkRequestNonceCallback(result: String?, isOk: Boolean, errorText: String?) {
                if(isOk){
                    CalrerexRequestHandler.getInstance(context).editKYCData(body,result,object : ISendKYCDataResponse{
                        override fun sendKYCDataResponse(email_code: String?, mobile_code: String?, result: String?, isOk: Boolean, errorID: Int, errorText: String?) {
                            if(isOk){
                                try {
                                    // Saving the new ID as current means the next edit tap with
                                    // the same ID takes the direct path in listeners and skips
                                    // checkUsername.
                                    memory?.saveCalrerexID(body.getString("new_calrerex_id"))
                                    memory?.saveFirstName(body.getString("first_name"))
                                    memory?.saveFamily(body.getString("last_name"))
                                    memory?.saveEmailAddress(body.getString("email"))
                                } catch (e: Exception) {}
                                progressDialog.dismiss()
                                requireView().findViewById<Button>(R.id.btn_edit)?.isClickable = true
                            }else{
                                progressDialog.dismiss()
                                requireView().findViewById<Button>(R.id.btn_edit)?.isClickable = true
                                MyToast.showMessage(context,errorText)
                            }
                        }
                    })
                }else{
                    progressDialog.dismiss()
                }
            }
        })
    }
    /**
     * The isAdded check comes first because requireActivity() throws once the fragment is
     * detached. runOnUiThread then makes the loader change on the main thread, whichever thread
     * calls this method.
     */
    fun stopLoading(){
        if (isAdded) {
            requireActivity().runOnUiThread(object : Runnable {
                override fun run() {
                    requireView().findViewById<ProgressBar>(R.id.loader)?.visibility = ProgressBar.GONE
                }
            })
        }
    }
}
