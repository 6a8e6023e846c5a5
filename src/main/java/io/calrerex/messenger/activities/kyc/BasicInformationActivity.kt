/*
 * Loads the account's basic KYC details and lets the user submit a new address. setup wires the
 * edit button and then calls getBasicInformation, which keeps the form hidden behind a spinner
 * until the callback fills the mobile and address fields. On edit, editInformation normalises the
 * typed address. Only when it differs from the stored one does checkUsername ask the server
 * whether it is taken, and a 404 leads to editRequest, which saves the result in the account store
 * and leaves the screen. The shared ProgressDialogHelper instance shows progress for both the
 * check and the save.
 */
package io.calrerex.messenger.activities.kyc

import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.View
import app.network.WalletApiClient
import org.json.JSONException
import json.JsonRequestBody
import interfaces.KycStatusCallback
import io.calrerex.messenger.R
import io.calrerex.messenger.WalletApplication
import io.calrerex.messenger.activities.BaseActivity
import io.calrerex.messenger.helpers.AppUtils
import io.calrerex.messenger.helpers.ProgressDialogHelper
import io.calrerex.messenger.models.getKycStatus.GetBasicInfoModel
import io.calrerex.messenger.models.getKycStatus.GetKycStatusData
import io.calrerex.messenger.views.ToastUtils
import kotlinx.android.synthetic.main.activity_basic_information.*
import rb.BasicInfoCallback

/**
 * Shows the account's mobile and Calrerex address and lets the user change the address after an
 * availability check.
 */
class BasicInformationActivity : BaseActivity() {

    private var iskuknosAddressOK = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_basic_information)
        setup()
    }

    override fun onSupportNavigateUp(): Boolean {
        // The toolbar up arrow behaves like the back button.
        onBackPressed()
        return true
    }

    fun setup() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Dark status-bar icons on API 23 and later; assigning the flag overwrites other
            // system UI flags.
            this.window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        }
        setSupportActionBar(toolbar)

        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(false)
        supportActionBar?.setDisplayShowTitleEnabled(false)

        listeners()
        getBasicInformation()
    }

    private fun getBasicInformation() {
        // The form stays hidden until the response arrives, and it remains hidden if the request
        // fails.
        infoView.visibility = View.GONE
        progress.visibility = View.VISIBLE

        WalletApiClient.getInstance(this).getBasicInfo(object : KycStatusCallback {
            override fun onResult(result: Boolean?, model: GetKycStatusData?, errorText: String?) {
                if (result!!) {
                    progress.visibility = View.GONE
                    infoView.visibility = View.VISIBLE

                    // Null fields from the model show as empty text instead of the word null.
                    mobileET?.setText(model?.mobile ?: "")
                    calrerexAddressET?.setText(model?.calrerexId ?: "")
                } else {
                    progress.visibility = View.GONE
                    ToastUtils.showError(this@BasicInformationActivity, errorText)
                }
            }

        })
    }

    fun listeners() {
        editInfoBtn.setOnClickListener {
            AppUtils.hideKeyboard(this)
            editInformation()
        }
    }

    private fun editInformation() {

        // Removes every space, not just those at the ends; for example "ab cd " becomes "abcd".
        val addressWithOutSpece = calrerexAddressET.text.toString().replace(" ", "").trim()


        if (addressWithOutSpece.isNotEmpty()) {
            // Compared with the ID stored for the current account; an unchanged address sends no
            // request and shows no message.
            if (addressWithOutSpece != WalletApplication.accountStore()
                            .getCalrerexId(AppUtils.getCurrentAccountKey())) {
                checkUsername(addressWithOutSpece)
            }
        } else {
            ToastUtils.showError(this, getString(R.string.cannotBeEmpty))
        }
    }

    fun checkUsername(username: String) {
        ProgressDialogHelper.getInstance().show(this, resources.getString(R.string.checking_calrerex_address))
        WalletApiClient.getInstance(this).checkUserName(username) { result, message, errorText, errorCode ->
            if (result) {
                iskuknosAddressOK = false
                calrerexAddressET.error = resources.getString(R.string.account_is_in_use)
                ProgressDialogHelper.getInstance().dismiss()
            } else {
                ProgressDialogHelper.getInstance().dismiss()
                // 404 means the address is not taken, so it can be saved
                if (errorCode == 404) {
                    ProgressDialogHelper.getInstance().dismiss()
                    val jsonRequestBody = JsonRequestBody()
                    try {
                        // The body pairs the new address with the current account key, encrypted
                        // by the account store.
                        jsonRequestBody.put("calrerex_id", username)
                        jsonRequestBody.put("public", WalletApplication.accountStore().encrypt(AppUtils.getCurrentAccountKey()))
                        editRequest(jsonRequestBody)

                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }
                } else {
                    // Any other failure is shown as a toast with the server's error text.
                    iskuknosAddressOK = false
                    ToastUtils.showError(this, errorText)
                }
            }
        }
    }

    fun editRequest(body: JsonRequestBody) {
        ProgressDialogHelper.getInstance().show(this, resources.getString(R.string.edit))
        WalletApiClient.getInstance(this).editBasicInfo(body, object: BasicInfoCallback {
            override fun onResult(result: Boolean, model: GetBasicInfoModel?, errorText: String?) {
                // On success the store gets the address the server returns, or an empty string if
                // none is returned, and then the screen closes.
                if (result) {
                    ToastUtils.showSuccess(this@BasicInformationActivity, getString(R.string.ChangesSuccessfullyRecorded))

                    ProgressDialogHelper.getInstance().dismiss()
                    editInfoBtn?.isClickable = true
                    WalletApplication.accountStore().setCalrerexId(AppUtils.getCurrentAccountKey(), model?.calrerexId?: "")

                    onBackPressed()
                } else {
                    ProgressDialogHelper.getInstance().dismiss()
                    editInfoBtn?.isClickable = true
                    ToastUtils.showError(this@BasicInformationActivity, errorText)
                }
            }
        })
    }

    companion object BasicInfoIntentFactory {

        /**
         * Builds a launch intent with no extras; the screen reads the current account on its own.
         */
        fun createIntent(
                context: Context
        ): Intent {
            return Intent(context, BasicInformationActivity::class.java).apply {
            }
        }
    }
}
