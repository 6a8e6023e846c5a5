/*
 * Shows a merchant's registration details, lets the user edit them, and sends them to the wallet
 * API. Loading is a chain of callbacks. Merchant data comes first, then countries, then business
 * categories, then the fixed spinners and provinces, and only then the spinner listeners, which
 * turn selections into the code fields the submit step reads. Submitting builds a
 * SubmitMerchantModel from the form and those fields, serializes it with Gson and posts it
 * directly when the loaded signer status is true. Otherwise a PIN screen must succeed first; then
 * a signed set-options transaction adding the server's signer is submitted, and its success posts
 * the same stored JSON body.
 */
package io.calrerex.messenger.activities.kyc

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import app.network.HorizonClient
import app.network.WalletApiClient
import app.ui.AccountKeys
import com.google.gson.Gson
import com.google.zxing.BarcodeFormat
import com.google.zxing.WriterException
import com.journeyapps.barcodescanner.BarcodeEncoder
import callbacks.DatePickedCallback
import io.calrerex.messenger.R
import io.calrerex.messenger.WalletApplication
import io.calrerex.messenger.activities.BaseActivity
import io.calrerex.messenger.activities.ChangeNetworkActivity
import io.calrerex.messenger.activities.ReceiveActivity
import io.calrerex.messenger.activities.WalletManagerActivity
import io.calrerex.messenger.helpers.AppUtils
import io.calrerex.messenger.helpers.PersianDateDialog
import io.calrerex.messenger.helpers.SettingsHelper
import io.calrerex.messenger.models.CountryCodesModel
import io.calrerex.messenger.models.SharedPreferencesHandler
import io.calrerex.messenger.models.StateCodesModel
import io.calrerex.messenger.models.categoryCode.BusinessCategoryCodeModel
import io.calrerex.messenger.models.merchant.MerchantData
import io.calrerex.messenger.models.merchant.SubmitMerchantModel
import io.calrerex.messenger.views.ToastUtils
import json.JsonRequestBody
import callbacks.StateListCallback
import callbacks.BusinessCategoryCallback
import callbacks.AccountCallback
import callbacks.CountryListCallback
import callbacks.MerchantSubmitCallback
import callbacks.MerchantInfoCallback
import hb.SubmitTransactionListener
import org.calrerex.sdk.KeyPair
import org.calrerex.sdk.SetOptionsOperation
import org.calrerex.sdk.Transaction
import org.calrerex.sdk.responses.AccountResponse
import java.util.ArrayList
import java.util.LinkedHashMap

/**
 * Its fields are shared between the asynchronous load callbacks, the spinner listeners and the
 * submit click. Callbacks and listeners write them and the click reads them, so each holds the
 * last loaded or last selected value.
 */
class MerchantInfoActivity : BaseActivity() {

    /**
     * Signer and threshold values copied from the loaded merchant data. buildTransaction unwraps
     * the three thresholds and the master weight with !!, so it needs a successful load first, or
     * it throws.
     */
    private var highThreshold: Int? = null
    private var medThreshold: Int? = null
    private var lowThreshold: Int? = null
    private var masterWeight: Int? = null
    private var signerWeight: Int? = null
    private var signer: String? = null
    /**
     * When true, the submit click posts directly. When false, the click goes through the PIN
     * screen and a signed transaction. It stays null until a successful load, and the click
     * unwraps it.
     */
    private var signerStatus: Boolean? = null
    /**
     * Location codes sent to the server. They start from the loaded data and are then overwritten
     * by the spinner listeners. Choosing any country other than "IRN" resets the state and city
     * codes to null.
     */
    private var state_code: String? = null
    private var city_code: String? = null
    private var country_code: String? = null
    /**
     * Spinner choices held as numbers: null means "not selected" and is sent as null. Otherwise
     * the value is one of the TYPE_ or ETRUST_ constants of the companion object.
     */
    private var owner_ype: Int? = null
    private var business_type: Int? = null
    private var eTrust_type: Int? = null
    /**
     * Category and subcategory codes. Loaded values drive the first spinner selection, and the
     * category and subcategory listeners then replace them with the chosen entry's code text.
     */
    private var businessCode: String? = null
    private var businessSubCode: String? = null
    private var resultData: MerchantData? = null
    /**
     * Request body from the last submit click. It is kept in a field because the PIN path finishes
     * later, in onActivityResult and the transaction callback, which post this stored body.
     */
    var json: JsonRequestBody? = null
    private var state_name: String?=null
    private var city_name: String?=null
    private var businessTitle: String?=null
    private var businessSubTitle: String?=null
    /**
     * Last server responses for categories and provinces. The listeners search them by display
     * title or name to find codes and the nested sub or city lists.
     */
    private var businessData:BusinessCategoryCodeModel?=null
    private var stateData:StateCodesModel?=null
    /**
     * Maps country code to display name. LinkedHashMap keeps insertion order, so the n-th value
     * shown by the country spinner and the n-th key read by its listener are the same country. The
     * "not selected" text is inserted first as both key and value, so it sits at position 0.
     */
    private val countryNames = LinkedHashMap<String, String>()
    /**
     * Except for stateNames, which is matched against stateData by name, each title list has a
     * code list filled in the same loop. Index i of both therefore describes the spinner entry at
     * position i, so they are always cleared and filled together.
     */
    private val stateNames = arrayListOf<String>()
    private val cityNames = arrayListOf<String>()
    private val cityCodes = arrayListOf<String>()
    private val businessCodesTitles = arrayListOf<String>()
    private val businessCodes = arrayListOf<String>()
    private val businessSubTitles = arrayListOf<String>()
    private val businessSubCodes = arrayListOf<String>()
    /**
     * Dates in the form sent to the server. Each starts empty and then takes the first ten
     * characters of the loaded date, or the picker's second string with every "/" replaced by "-".
     */
    private var certificate_issue_date_server = ""
    private var certificate_expiry_date_server = ""
    private var rental_expiry_date_server = ""
    private var etrust_issue_date_server = ""
    private var etrust_expiry_date_server = ""
    /**
     * Preferences handler used for the language checks and passed as the network source when the
     * transaction is built and submitted.
     */
    private val memory = SharedPreferencesHandler(null)
    /**
     * Language flag read once in onCreate and passed to the date dialog. The picker callbacks read
     * memory.isFa() again to decide which string to show.
     */
    private var isFa: Boolean = true
    companion object {
        /**
         * Intent that opens this screen; it carries no extras, because everything is loaded from
         * the API.
         */
        fun createIntent(context: Context): Intent {
            return Intent(context, MerchantInfoActivity::class.java)
        }

        /**
         * Numbers sent for business type, ownership and eTrust type. Each equals its spinner
         * position minus one, because position 0 of each fixed spinner is "not selected".
         * TYPE_NULL is the ownership value in loaded data that means no choice.
         */
        private const val TYPE_FIZIKI = 0
        private const val TYPE_FIZIKI_MAJAZI = 1
        private const val TYPE_MAJAZI = 2
        private const val TYPE_TENANT = 1
        private const val TYPE_OWNER = 0
        private const val ETRUST_TYPE1 = 0
        private const val ETRUST_TYPE2 = 1
        private const val TYPE_NULL = -1

    }

    /**
     * Copies loaded merchant data into the text fields and the code fields. Spinner selections are
     * made later by fillSpinnerData and the load callbacks, which read the codes set here. Missing
     * text values become empty text, and codes are copied only when non-null, so a null keeps the
     * current value.
     */
    private fun binDataToViews() {
        findViewById<EditText>(R.id.etv_business_name_persian).setText(resultData?.mandatories?.nameFa ?: "")
        findViewById<EditText>(R.id.etv_business_name_english).setText(resultData?.mandatories?.nameEn ?: "" )
        findViewById<EditText>(R.id.etv_telephone).setText(resultData?.mandatories?.telephone ?: "")
        findViewById<EditText>(R.id.etv_postal_code).setText(resultData?.mandatories?.postalCode ?: "")
        findViewById<EditText>(R.id.etv_business_certificate_number).setText(resultData?.optional?.businessCertNum ?: "")
        // Ownership 0 and 1 map to owner and tenant, and -1 clears the choice. Any other loaded
        // value keeps the current owner_ype.
        if (resultData?.optional?.ownershipType == TYPE_OWNER){
            owner_ype = 0
        }
        else if (resultData?.optional?.ownershipType == TYPE_TENANT){
            owner_ype = 1

        }

        else if (resultData?.optional?.ownershipType == TYPE_NULL){
            owner_ype = null

        }
        findViewById<EditText>(R.id.etv_rental_number).setText(resultData?.optional?.rentalContractNumber ?: "")
        findViewById<EditText>(R.id.etv_address).setText(resultData?.optional?.address)
        // Only eTrust values 0 and 1 are copied; any other value leaves eTrust_type as it is.
        if (resultData?.optional?.eTrustCertType == ETRUST_TYPE1){
            eTrust_type = 0
        }
        else if (resultData?.optional?.eTrustCertType == ETRUST_TYPE2){
            eTrust_type = 1

        }

        findViewById<EditText>(R.id.etv_email_address).setText(resultData?.optional?.emailAddress ?: "")
        findViewById<EditText>(R.id.etv_website_address).setText(resultData?.optional?.websiteAddress ?: "")
        findViewById<EditText>(R.id.etv_desc).setText(resultData?.optional?.description ?: "")
        // Each date is shown and stored only when it is present, non-empty and not equal to
        // 0001-01-01. Only its first ten characters are used, so a value beginning with a
        // yyyy-mm-dd part keeps just that part. The value must have at least ten characters, or
        // substring throws.
        if (resultData?.optional?.certIssueDate!=null&&resultData?.optional?.certIssueDate!!.isNotEmpty()){
            if (!resultData?.optional?.certIssueDate.equals("0001-01-01")){
                findViewById<EditText>(R.id.etv_certificate_issue_date).setText(AppUtils.formatDate(resultData?.optional?.certIssueDate?.substring(0,10)))
                certificate_issue_date_server = resultData?.optional?.certIssueDate!!.substring(0,10)
            }
        }
        if (resultData?.optional?.certExpiryDate!=null&&resultData?.optional?.certExpiryDate!!.isNotEmpty()){
            if (!resultData?.optional?.certExpiryDate.equals("0001-01-01")){
                findViewById<EditText>(R.id.etv_certificate_expiry_date).setText(AppUtils.formatDate(resultData?.optional?.certExpiryDate?.substring(0,10)))
                certificate_expiry_date_server = resultData?.optional?.certExpiryDate!!.substring(0,10)
            }
        }
        if (resultData?.optional?.rentalExpiryDate!=null&&resultData?.optional?.rentalExpiryDate!!.isNotEmpty()){
            if (!resultData?.optional?.rentalExpiryDate.equals("0001-01-01")){
                findViewById<EditText>(R.id.etv_rental_expiry).setText(AppUtils.formatDate(resultData?.optional?.rentalExpiryDate?.substring(0,10)))
                rental_expiry_date_server = resultData?.optional?.rentalExpiryDate!!.substring(0,10)
            }
        }
        if (resultData?.optional?.eTrustCertIssueDate!=null&&resultData?.optional?.eTrustCertIssueDate!!.isNotEmpty()){
            if (!resultData?.optional?.eTrustCertIssueDate.equals("0001-01-01")){
                findViewById<EditText>(R.id.etv_etrust_issue_date).setText(AppUtils.formatDate(resultData?.optional?.eTrustCertIssueDate?.substring(0,10)))
                etrust_issue_date_server = resultData?.optional?.eTrustCertIssueDate!!.substring(0,10)
            }
        }
        if (resultData?.optional?.eTrustCertExpiryDate!=null&&resultData?.optional?.eTrustCertExpiryDate!!.isNotEmpty()){
            if (!resultData?.optional?.eTrustCertExpiryDate.equals("0001-01-01")){
                findViewById<EditText>(R.id.etv_etrust_expiry_date).setText(AppUtils.formatDate(resultData?.optional?.eTrustCertExpiryDate?.substring(0,10)))
                etrust_expiry_date_server = resultData?.optional?.eTrustCertExpiryDate!!.substring(0,10)
            }
        }
        // These codes are what the country, state, category and subcategory spinners later
        // preselect by. The state listener also uses city_code when it rebuilds the city spinner.
        if (resultData?.mandatories?.countryCode!=null){
            country_code = resultData?.mandatories?.countryCode
        }
        if (resultData?.optional?.provinceCode!=null){
            state_code = resultData?.optional?.provinceCode
        }
        if (resultData?.optional?.cityCode!=null){
            city_code = resultData?.optional?.cityCode
        }
        if (resultData?.mandatories?.businessCategoryCode!=null){
            businessCode = resultData?.mandatories?.businessCategoryCode
        }
        if (resultData?.mandatories?.businessSubCategoryCode!=null){
            businessSubCode = resultData?.mandatories?.businessSubCategoryCode
        }
    }

    /**
     * Builds one set-options operation on the current account. It adds the loaded signer with its
     * weight and sets all three thresholds and the master key weight to the loaded values. It then
     * hands the operation to getAccount for signing and submission. A null in any unwrapped value
     * throws here.
     */
    private fun buildTransaction() {
        val operationBuilder = SetOptionsOperation.Builder()
            .setSourceAccount(AppUtils.ca())
            .setSigner(KeyPair.fromAccountId(signer).xdrSignerKey, signerWeight)
            .setHighThreshold(highThreshold!!)
            .setMediumThreshold(medThreshold!!)
            .setLowThreshold(lowThreshold!!)
            .setMasterKeyWeight(masterWeight!!)
            .build()
        getAccount(operationBuilder)
    }

    /**
     * Checks run in order and stop at the first failure, which shows one error toast and returns
     * false. The four text fields must be filled, a country other than "not selected" and a
     * business type must be chosen, and the telephone needs at least 8 characters and the postal
     * code at least 10.
     */
    private fun checkForMandatoryInfo(): Boolean {
        if (findViewById<EditText>(R.id.etv_business_name_persian).text.isEmpty()) {
            ToastUtils.showError(this, this.getString(R.string.plz_fill_info))
            return false
        }
        if (findViewById<EditText>(R.id.etv_business_name_english).text.isEmpty()) {
            ToastUtils.showError(this, this.getString(R.string.plz_fill_info))
            return false
        }
        if (findViewById<EditText>(R.id.etv_telephone).text.isEmpty()) {
            ToastUtils.showError(this, this.getString(R.string.plz_fill_info))
            return false
        }
        if (findViewById<EditText>(R.id.etv_postal_code).text.isEmpty()) {
            ToastUtils.showError(this, this.getString(R.string.plz_fill_info))
            return false
        }
        // business_type becomes null whenever its spinner shows "not selected", so this also
        // rejects a business type that was never chosen.
        if (country_code == this.getString(R.string.not_selected) || business_type == null) {
            ToastUtils.showError(this, this.getString(R.string.plz_fill_info))
            return false
        }
        if (findViewById<EditText>(R.id.etv_telephone).text.isNotEmpty() && findViewById<EditText>(R.id.etv_telephone).text.length < 8) {
            ToastUtils.showError(this, getString(R.string.Phone_number_is_at_least_8_digits))
            return false
        }
        if (findViewById<EditText>(R.id.etv_postal_code).text.isNotEmpty() && findViewById<EditText>(R.id.etv_postal_code).text.length < 10) {
            ToastUtils.showError(this, getString(R.string.the_postal_code_must_be_10_digits))
            return false
        }
        // Email and website are optional, but when filled each needs at least 6 characters; only
        // length is checked.
        if (findViewById<EditText>(R.id.etv_email_address).text.isNotEmpty() && findViewById<EditText>(R.id.etv_email_address).text.length < 6) {
            ToastUtils.showError(this, getString(R.string.email_address_is_at_least_6_characters_long))
            return false
        }
        if (findViewById<EditText>(R.id.etv_website_address).text.isNotEmpty() && findViewById<EditText>(R.id.etv_website_address).text.length < 6) {
            ToastUtils.showError(this, getString(R.string.website_address_is_at_least_6_characters))
            return false
        }
        return true
    }

    /**
     * Runs after categories load. It sets adapters for the three fixed spinners and the country
     * spinner, preselects each from the loaded data, starts the province load when a country code
     * is known, and attaches all listeners last.
     */
    private fun fillSpinnerData() {
        //ownerShipType
        val getOwnerShipType = getOwnerShipType()
        val adapter = FontArrayAdapter(this, android.R.layout.simple_spinner_item, getOwnerShipType)
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        findViewById<Spinner>(R.id.spn_owner_type).adapter = adapter
        // The spinner position is the loaded value plus one, because position 0 is "not selected".
        // Ownership 0 (owner) selects 1, 1 (tenant) selects 2, and -1 selects 0. Other values keep
        // the default first position.
        if (resultData?.optional?.ownershipType ==TYPE_OWNER ){
            findViewById<Spinner>(R.id.spn_owner_type).setSelection(1)
        }
        else if (resultData?.optional?.ownershipType ==TYPE_TENANT ){
            findViewById<Spinner>(R.id.spn_owner_type).setSelection(2)

        }
        else if (resultData?.optional?.ownershipType ==-1 ){
            findViewById<Spinner>(R.id.spn_owner_type).setSelection(0)

        }
        //business type
        val getBusinessType = getBusinessType()
        val adapter2 = FontArrayAdapter(this, android.R.layout.simple_spinner_item, getBusinessType)
        adapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        findViewById<Spinner>(R.id.spn_business_type).adapter = adapter2
        // Same shift for business type. A loaded 2 selects position 3, and the listener maps
        // getBusinessType()[3], the majazi text, back to TYPE_MAJAZI, which is 2, so the value
        // makes the round trip unchanged.
        if (resultData?.mandatories?.bussinessType ==0 ){
            findViewById<Spinner>(R.id.spn_business_type).setSelection(1)
        }
        else if (resultData?.mandatories?.bussinessType ==1 ){
            findViewById<Spinner>(R.id.spn_business_type).setSelection(2)

        }
        else if (resultData?.mandatories?.bussinessType ==2 ){
            findViewById<Spinner>(R.id.spn_business_type).setSelection(3)

        }
        //etrust type
        val getEtrustType = getEtrustType()
        val adapter3 = FontArrayAdapter(this, android.R.layout.simple_spinner_item, getEtrustType)
        adapter3.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        findViewById<Spinner>(R.id.spn_eTrust_type).adapter = adapter3
        // eTrust follows the same shift: 0 selects one star at 1, 1 selects two stars at 2, and -1
        // selects "not selected".
        if (resultData?.optional?.eTrustCertType !=null){
            when(resultData?.optional?.eTrustCertType) {
                0 -> {
                    findViewById<Spinner>(R.id.spn_eTrust_type).setSelection(1)
                }
                1 -> {
                    findViewById<Spinner>(R.id.spn_eTrust_type).setSelection(2)
                }
                -1 -> {
                    findViewById<Spinner>(R.id.spn_eTrust_type).setSelection(0)
                }
            }
        }
        //country
        val getcountries = countryNames.values.toList()
        val adapter4 = FontArrayAdapter(this, android.R.layout.simple_spinner_item, getcountries)
        adapter4.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        findViewById<Spinner>(R.id.spn_business_country).adapter = adapter4
        // Selects the position whose key equals the loaded code. The loop does not stop early, but
        // map keys are unique, so at most one matches. A code not in the map keeps position 0.
        if (country_code!=null){
            val keyList3 = countryNames.keys
            for ((index,key3) in keyList3.withIndex()){
                if (key3 == country_code){
                    findViewById<Spinner>(R.id.spn_business_country).setSelection(index)
                }
            }
            // Provinces are loaded here for any known country code. The country listener then
            // decides whether the state and city rows are visible.
            getProvinces()
        }

        // Listeners are attached after the adapters and preselections above, so their handlers
        // read lists that are already filled.
        spinnerOnItemClick()
    }


    /**
     * Encodes content as a square QR bitmap, size by size pixels, and shows it in the view.
     * Encoding failures reach the caller as WriterException.
     */
    @Throws(WriterException::class)
    private fun generateQRCode(content: String, view: ImageView, size: Int) {
        val ob = BarcodeEncoder().encodeBitmap(
            content,
            BarcodeFormat.QR_CODE,
            size,
            size
        )
        view.setImageBitmap(ob)
    }

    /**
     * Fetches the current account, builds a transaction holding the given operation on the network
     * taken from memory, signs it with the decrypted stored seed and submits it through a task.
     * Success posts the stored JSON body on the UI thread. Failure at either step only hides the
     * progress bar, so the user can try again.
     */
    private fun getAccount(setOptionsOperation: SetOptionsOperation) {
        val web = WalletApiClient.getInstance(this)
        val publicKey = AppUtils.ca()
        web.getAccountInfo(publicKey, object : AccountCallback {
            override fun onResult(
                accountResponse: AccountResponse?,
                status: Boolean,
                error: String?,
                errorCode: Int
            ) {
                if (status) {
                    val horizonClient = HorizonClient
                    // The signing key comes from the stored seed, which is decrypted only at this
                    // point.
                    val kp = KeyPair.fromSecretSeed(AccountKeys.getDecryptedSeed(this@MerchantInfoActivity))

                    // The account response from the fetch above goes into the builder. The timeout
                    // of 10800 and base fee of 50000 are passed as the builder takes them.
                    val transaction = Transaction.Builder(accountResponse, horizonClient.networkOf(memory))
                        .addOperation(setOptionsOperation)
                        .setTimeout(10800)
                        .setBaseFee(50000)
                        .build()

                    transaction.sign(kp)
                    // The task gets the listener, a second callback that ignores both of its
                    // arguments, the preferences handler and the signed transaction. It runs once
                    // execute is called.
                    val task = horizonClient.newSubmitTransactionTask(
                        object : SubmitTransactionListener {
                            override fun onSuccess() {
                                // json is set by the submit click before the PIN screen starts, so
                                // it holds that click's body when this success arrives.
                                runOnUiThread { submitMerchantInfo(json!!) }
                            }

                            override fun onFailure() {
                                runOnUiThread {
                                    findViewById<ProgressBar>(R.id.pb_activityMerchantInfo).visibility = View.GONE
                                }
                            }
                        },
                        { _, _ -> },
                        memory,
                        transaction
                    )
                    task.execute()
                } else {
                    runOnUiThread {
                        findViewById<ProgressBar>(R.id.pb_activityMerchantInfo).visibility = View.GONE
                    }
                }
            }


        })
    }


    /**
     * Clears the previous category response and all four category lists, then loads categories. On
     * success it fills titles and codes, preselects the loaded businessCode, and continues the
     * load chain with fillSpinnerData. On failure it shows the error, and fillSpinnerData does not
     * run, so the remaining spinners get no adapters or listeners.
     */
    private fun getBusinessCode(){
        businessData?.clear()
        businessCodesTitles.clear()
        businessCodes.clear()
        businessSubTitles.clear()
        businessSubCodes.clear()
        WalletApiClient.getInstance(this).getBusinessCategoryCodes(object : BusinessCategoryCallback {
            override fun onResult(
                isOk: Boolean,
                result: BusinessCategoryCodeModel?,
                errorText: String?
            ) {
                if (isOk) {
                    businessData =  result
                    // Titles and codes are added in the same loop, so index i of both matches
                    // entry i of the response. Both are unwrapped, so an entry missing either one
                    // throws inside the callback.
                    result?.forEach{json ->
                        businessCodesTitles.add(json.title!!)
                        businessCodes.add(json.code!!)
                    }

                    val adapter = FontArrayAdapter(this@MerchantInfoActivity, android.R.layout.simple_spinner_item, businessCodesTitles)
                    adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
                    findViewById<Spinner>(R.id.spn_business_category).adapter = adapter
                    if (businessCode!=null){
                        businessData?.forEachIndexed { index, json ->
                            if (businessCode  == json.code.toString()){
                                findViewById<Spinner>(R.id.spn_business_category).setSelection(index)
                            }
                        }
                    }
                    fillSpinnerData()
                } else {
                    ToastUtils.showError(this@MerchantInfoActivity,errorText)
                }
            }
        })
    }




    /**
     * Returns a new list on each call. The listener looks up the chosen position here and compares
     * its text, so this order must stay "not selected" first and then the TYPE_ constants in
     * order.
     */
    private fun getBusinessType(): ArrayList<String> {
        val businessType = ArrayList<String>()
        businessType.add(getString(R.string.not_selected))
        businessType.add(getString(R.string.fiziki))
        businessType.add(getString(R.string.fiziki_majazi))
        businessType.add(getString(R.string.majazi))

        return businessType
    }

    /**
     * Second link of the load chain. On success it adds "not selected" first and then each code
     * with its name, and continues with getBusinessCode. A repeated code replaces the earlier
     * name. On failure nothing is added, and the chain stops here.
     */
    private fun getCountries(){
        WalletApiClient.getInstance(this).getCountryCodes(object : CountryListCallback{
            override fun onResult(
                isOk: Boolean,
                result: CountryCodesModel?,
                errorText: String?
            ) {
                if (isOk){
                    countryNames[getString(R.string.not_selected)] = getString(R.string.not_selected)
                    result?.forEach {
                        if (memory.isFa()) {
                            countryNames[it.alpha3Code!!] = it.name!!
                        } else {
                            countryNames[it.alpha3Code!!] = it.name!!
                        }
                    }
                    getBusinessCode()
                }
            }

        })
    }

    private fun getEtrustType(): ArrayList<String> {
        val etrustType = ArrayList<String>()
        etrustType.add(getString(R.string.not_selected))
        etrustType.add(getString(R.string.one_star))
        etrustType.add(getString(R.string.two_star))

        return etrustType
    }

    /**
     * First link of the load chain. On success it enables submit, stores the response and its
     * signer fields, shows the status message, and binds the data to the views. On failure it
     * shows the error and disables submit. In both cases getCountries runs next.
     */
    private fun getInfoMerchantInfo() {
        WalletApiClient.getInstance(this).getMerchantInfo(object : MerchantInfoCallback {
            override fun onResult(isOk: Boolean?, result: MerchantData?, errorText: String?) {
                // isOk is unwrapped, so a null result flag throws before either branch runs.
                if (isOk!!) {
                    findViewById<Button>(R.id.btnKyc).isEnabled = true
                    findViewById<ProgressBar>(R.id.pb_activityMerchantInfo).visibility = View.GONE
                    resultData = result
                    val status = result?.status
                    signer = result?.signer?.key
                    signerWeight = result?.signer?.signer_weight
                    signerStatus = result?.signer_status
                    lowThreshold = result?.signer?.low_threshold
                    medThreshold = result?.signer?.med_threshold
                    highThreshold = result?.signer?.high_threshold
                    masterWeight = result?.signer?.master_weight
                    var color: Int? = null
                    // Status 0 shows the message in green, 1 in orange and -2 in red. Any other
                    // status leaves the status text hidden.
                    when (status) {
                        0 -> {
                            color = R.color.green
                        }
                        1 -> {
                            color = R.color.orange_status
                        }
                        -2 -> {
                            color = R.color.red
                        }
                    }
                    if (color != null) {
                        val pointsTextView = findViewById<TextView>(R.id.tv_statusMerchantInfo)
                        pointsTextView.visibility = View.VISIBLE
                        pointsTextView.text = result?.message ?: ""
                        pointsTextView.setTextColor(resources.getColor(color))
                    }
                    // Binding runs after the signer fields are stored, and before getCountries
                    // fills the spinners that preselect by the codes bound here.
                    binDataToViews()
                } else {
                    findViewById<ProgressBar>(R.id.pb_activityMerchantInfo).visibility = View.GONE
                    ToastUtils.showError(this@MerchantInfoActivity, errorText)
                    findViewById<Button>(R.id.btnKyc).isEnabled = false
                }
                getCountries()
            }
        })
    }

    /**
     * Returns a new list on each call, in the order "not selected", owner, tenant. That order
     * matches the ownership constants plus one.
     */
    private fun getOwnerShipType(): ArrayList<String> {
        val ownerType = ArrayList<String>()
        ownerType.add(getString(R.string.not_selected))
        ownerType.add(getString(R.string.owner))
        ownerType.add(getString(R.string.tenant))

        return ownerType
    }

    /**
     * Clears the states and cities, then loads provinces. On success it fills stateNames in
     * response order, sets the state adapter and preselects the entry whose id text equals
     * state_code. On failure nothing further happens.
     */
    private fun getProvinces(){
        stateNames.clear()
        stateData?.clear()
        cityNames.clear()
        cityCodes.clear()
        WalletApiClient.getInstance(this).getProvinceCodes(object : StateListCallback{
            override fun callback(isOk: Boolean, result: StateCodesModel?, errorText: String?) {
                if (isOk){
                    stateData = result
                    // Cleared again inside the callback. fillSpinnerData and the country listener
                    // can both start a load, and without this a second response would add to the
                    // first.
                    stateNames.clear()
                    result?.forEach { json ->
                        stateNames.add(json.name!!)
                    }
                    val adapter = FontArrayAdapter(this@MerchantInfoActivity, android.R.layout.simple_spinner_item, stateNames)
                    adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
                    findViewById<Spinner>(R.id.spn_state_merchantInfo).adapter = adapter
                    if (state_code!=null){
                        stateData?.forEachIndexed { index, json ->
                            if (state_code  == json.id.toString()){
                                findViewById<Spinner>(R.id.spn_state_merchantInfo).setSelection(index)
                            }
                        }
                    }
                }
            }

        })
    }

    /**
     * Wires the manual-entry toggle, the five date fields and the submit button. Each date field
     * opens the date dialog on click and shows one of the two returned strings depending on
     * language, but always stores the second one for the server.
     */
    private fun listeners() {
        findViewById<TextView>(R.id.tv_merchantInfoManual).setOnClickListener {
            // Only shows the section; nothing in this screen hides it again.
            findViewById<LinearLayout>(R.id.line_merchantInfo).visibility = View.VISIBLE
        }
        findViewById<EditText>(R.id.etv_certificate_issue_date).setOnClickListener {
            AppUtils.hideKeyboard(this)
            PersianDateDialog.showDatePickerDialog(this, isFa,object : DatePickedCallback {
                override fun onDatePicked(strPersianDate: String?, strJalaliDate: String?) {
                    if (memory.isFa()){
                        findViewById<EditText>(R.id.etv_certificate_issue_date)?.setText(strPersianDate)
                    }else{
                        findViewById<EditText>(R.id.etv_certificate_issue_date)?.setText(strJalaliDate)
                    }

                    // strJalaliDate is unwrapped, so the dialog must return it. Every "/" becomes
                    // "-", so a value in y/m/d form is stored as y-m-d.
                    certificate_issue_date_server = strJalaliDate!!.replace("/", "-")

                }
            })


        }
        findViewById<EditText>(R.id.etv_certificate_expiry_date).setOnClickListener {
            AppUtils.hideKeyboard(this)
            PersianDateDialog.showDatePickerDialog(this,isFa,object : DatePickedCallback {
                override fun onDatePicked(strPersianDate: String?, strJalaliDate: String?) {

                    if (memory.isFa()){
                        findViewById<EditText>(R.id.etv_certificate_expiry_date)?.setText(strPersianDate)
                    }else{
                        findViewById<EditText>(R.id.etv_certificate_expiry_date)?.setText(strJalaliDate)
                    }

                    certificate_expiry_date_server = strJalaliDate!!.replace("/", "-")

                }
            })
        }
        findViewById<EditText>(R.id.etv_rental_expiry).setOnClickListener {
            AppUtils.hideKeyboard(this)

            PersianDateDialog.showDatePickerDialog(this,isFa,object : DatePickedCallback {
                override fun onDatePicked(strPersianDate: String?, strJalaliDate: String?) {


                    if (memory.isFa()){
                        findViewById<EditText>(R.id.etv_rental_expiry)?.setText(strPersianDate)
                    }else{
                        findViewById<EditText>(R.id.etv_rental_expiry)?.setText(strJalaliDate)
                    }

                    rental_expiry_date_server = strJalaliDate!!.replace("/", "-")

                }
            })
        }
        findViewById<EditText>(R.id.etv_etrust_issue_date).setOnClickListener {
            AppUtils.hideKeyboard(this)

            PersianDateDialog.showDatePickerDialog(this,isFa,object : DatePickedCallback {
                override fun onDatePicked(strPersianDate: String?, strJalaliDate: String?) {


                    if (memory.isFa()){
                        findViewById<EditText>(R.id.etv_etrust_issue_date)?.setText(strPersianDate)
                    }else{
                        findViewById<EditText>(R.id.etv_etrust_issue_date)?.setText(strJalaliDate)
                    }

                    etrust_issue_date_server = strJalaliDate!!.replace("/", "-")

                }
            })
        }
        findViewById<EditText>(R.id.etv_etrust_expiry_date).setOnClickListener {
            AppUtils.hideKeyboard(this)

            PersianDateDialog.showDatePickerDialog(this, isFa,object : DatePickedCallback {
                override fun onDatePicked(strPersianDate: String?, strJalaliDate: String?) {

                    if (memory.isFa()){
                        findViewById<EditText>(R.id.etv_etrust_expiry_date)?.setText(strPersianDate)
                    }else{
                        findViewById<EditText>(R.id.etv_etrust_expiry_date)?.setText(strJalaliDate)
                    }

                    etrust_expiry_date_server = strJalaliDate!!.replace("/", "-")

                }
            })
        }

        findViewById<Button>(R.id.btnKyc).setOnClickListener {

            // Validation runs first. After it passes, optional text fields are read as null when
            // empty, so an empty optional field is sent as null rather than an empty string.
            if (checkForMandatoryInfo()) {
                val merchantNameFa = findViewById<EditText>(R.id.etv_business_name_persian).text.toString()
                val merchantNameEn = findViewById<EditText>(R.id.etv_business_name_english).text.toString()
                val postalCode = findViewById<EditText>(R.id.etv_postal_code).text.toString()
                val telephone = findViewById<EditText>(R.id.etv_telephone).text.toString()
                val businessCertificateN =
                    if (findViewById<EditText>(R.id.etv_business_certificate_number).text.isNotEmpty()) findViewById<EditText>(R.id.etv_business_certificate_number).text.toString() else null
                val addressBusiness = if (findViewById<EditText>(R.id.etv_address).text.isNotEmpty()) findViewById<EditText>(R.id.etv_address).text.toString() else null
                val description = if (findViewById<EditText>(R.id.etv_desc).text.isNotEmpty()) findViewById<EditText>(R.id.etv_desc).text.toString() else null
                val emailAddress =
                    if (findViewById<EditText>(R.id.etv_email_address).text.isNotEmpty()) findViewById<EditText>(R.id.etv_email_address).text.toString() else null
                val rentalContractN = if (findViewById<EditText>(R.id.etv_rental_number).text.isNotEmpty())
                    findViewById<EditText>(R.id.etv_rental_number).text.toString() else null
                val websiteAddress =
                    if (findViewById<EditText>(R.id.etv_website_address).text.isNotEmpty()) findViewById<EditText>(R.id.etv_website_address).text.toString() else null
                // A date is sent only while its field shows text. The value sent is the one stored
                // by the date picker, which starts as the loaded date, or "" when none was loaded.
                val certificateExpiry = if (findViewById<EditText>(R.id.etv_certificate_expiry_date).text.isNotEmpty())
                    certificate_expiry_date_server else null
                val certificateIssue = if (findViewById<EditText>(R.id.etv_certificate_issue_date).text.isNotEmpty())
                    certificate_issue_date_server else null
                val eTrustCertificateIssueDate = if (findViewById<EditText>(R.id.etv_etrust_issue_date).text.isNotEmpty())
                    etrust_issue_date_server else null
                val eTrustCertificateExpiryDate = if (findViewById<EditText>(R.id.etv_etrust_expiry_date).text.isNotEmpty())
                    etrust_expiry_date_server else null
                val rentalExpiryDate = if (findViewById<EditText>(R.id.etv_rental_expiry).text.isNotEmpty())
                    rental_expiry_date_server else null
                // Arguments are positional, so their order must match SubmitMerchantModel's
                // constructor parameters. The code and type fields come from the listeners, not
                // from the views.
                val model = SubmitMerchantModel(
                    businessCode,
                    businessSubCode,
                    business_type,
                    country_code,
                    merchantNameEn,
                    merchantNameFa,
                    postalCode,
                    telephone,
                    addressBusiness,
                    businessCertificateN
                    ,

                    city_code,description,eTrust_type,emailAddress,owner_ype,state_code,rentalContractN,websiteAddress,
                    certificateExpiry,certificateIssue,eTrustCertificateIssueDate,eTrustCertificateExpiryDate,
                    rentalExpiryDate
                )

                val converter = Gson()

                // The body is serialized once here and kept in this.json, so the PIN path later
                // posts exactly what was validated at this click.
                val json = converter.toJson(model)
                this.json = JsonRequestBody(json)
                // signerStatus is unwrapped; it is set only by a successful load, which is also
                // what enables this button. When false, the progress bar stays visible while the
                // PIN screen runs, and onActivityResult continues the flow.
                if (signerStatus!!) {
                    submitMerchantInfo(this.json!!)
                } else {
                    findViewById<ProgressBar>(R.id.pb_activityMerchantInfo).visibility = View.VISIBLE
                    startActivityForResult(WalletManagerActivity.createPinIntent(this), REQUEST_PIN)
                }
            }
        }

    }

    /**
     * Request code that matches the PIN screen's result in onActivityResult.
     */
    private var REQUEST_PIN = 2452

    /**
     * Shows a dialog with a QR code for the current account and two buttons. One switches networks
     * and is hidden when the account is on testnet or testnet is disabled. The other opens
     * ReceiveActivity with a slide-in animation. Both buttons dismiss the dialog first.
     */
    @Throws(WriterException::class)
    fun showDialogReceive() {

        val mDialogBuilder = AlertDialog.Builder(this)
        val inflater = this.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val viewInflated = inflater.inflate(R.layout.dialog_receive, null)
        mDialogBuilder.setView(viewInflated)
        mDialogBuilder.create()
        val mAlertDialog = mDialogBuilder.show()
        // A transparent window background means only the inflated layout is drawn.
        mAlertDialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        val sharePreferenceHandler = SharedPreferencesHandler(this)
        val iv = viewInflated.findViewById<ImageView>(R.id.qrImageView)
        val btnTest = viewInflated.findViewById<Button>(R.id.btn_test)
        val btnReceive = viewInflated.findViewById<Button>(R.id.btn_receive)
        val tvReceiveTitle = viewInflated.findViewById<TextView>(R.id.title)


        // The test button is hidden by either check on its own; both must pass for it to stay
        // visible.
        val x = WalletApplication.accountStore()
        if (x.isTestnet(AppUtils.ca())){
            btnTest.visibility=View.GONE
        }


        if (!AppUtils.isTestnetEnabled()){
            btnTest.visibility=View.GONE
        }

        var mIsShowingDialog: Boolean = true

        // Set Title Text Color Part Red ...
        val str1 = getString(R.string.receiveDialogTitle)
        val sb1 = SpannableString(str1)
        val spanColor1: ForegroundColorSpan
        // The red span covers fixed character ranges that differ by language. If the localized
        // title is shorter than the range, setSpan throws, and the catch leaves the title
        // uncolored.
        try {

            if (SettingsHelper.getInstance().isPersian()) {
                spanColor1 = ForegroundColorSpan(Color.RED)
                sb1.setSpan(spanColor1, 16, 25, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            } else {
                spanColor1 = ForegroundColorSpan(Color.RED)
                sb1.setSpan(spanColor1, 9, 28, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            }


        } catch (e: Exception) {
        }
        tvReceiveTitle.text = sb1

        var key = AppUtils.ca()
        val qrCode = x.getQrContent(key)
        // The QR content is unwrapped, so the account store must return content for the current
        // account. The bitmap is 500 by 500 pixels.
        generateQRCode(qrCode!!, iv, 500)
        btnTest.setOnClickListener {
            mAlertDialog.dismiss()
            startActivity(Intent(this, ChangeNetworkActivity::class.java))
        }
        btnReceive.setOnClickListener {
            mAlertDialog.dismiss()
                startActivity(ReceiveActivity.createIntent(this,null))
                this.overridePendingTransition(R.anim.slide_in_up, R.anim.stay)

        }
        mAlertDialog.setOnDismissListener {
            mIsShowingDialog = false
        }



    }

    /**
     * Attaches listeners to every spinner. The fixed spinners map the chosen text back to a
     * constant, and the country listener shows or hides the state and city rows. The state and
     * category listeners rebuild their child spinners and preselect any stored child code.
     */
    private fun spinnerOnItemClick(){
            findViewById<Spinner>(R.id.spn_owner_type).onItemSelectedListener = object :
                AdapterView.OnItemSelectedListener {
                override fun onItemSelected(
                    parent: AdapterView<*>?,
                    view: View?,
                    position: Int,
                    id: Long
                ) {
                    // Compares the text at the chosen position rather than the index, so any entry
                    // whose text is neither owner nor tenant, including "not selected", clears the
                    // choice.
                    if (getOwnerShipType()[position] == getString(R.string.owner)){
                        owner_ype = TYPE_OWNER
                    }else if (getOwnerShipType()[position] == getString(R.string.tenant)){
                        owner_ype = TYPE_TENANT
                    }
                    else{
                        owner_ype = null
                    }}

                override fun onNothingSelected(parent: AdapterView<*>?) {

                }
            }
            findViewById<Spinner>(R.id.spn_business_type).onItemSelectedListener =
                object : AdapterView.OnItemSelectedListener {
                    override fun onItemSelected(
                        parent: AdapterView<*>?,
                        view: View?,
                        position: Int,
                        id: Long
                    ) {
                        // Same text comparison for business type. "not selected" sets null, which
                        // checkForMandatoryInfo then rejects.
                        if (getBusinessType()[position] == getString(R.string.fiziki)){
                            business_type = TYPE_FIZIKI
                        }else if (getBusinessType()[position] == getString(R.string.fiziki_majazi)){
                            business_type = TYPE_FIZIKI_MAJAZI
                        }
                        else if (getBusinessType()[position] == getString(R.string.majazi)){
                            business_type = TYPE_MAJAZI
                        }
                        else{
                            business_type = null
                        }
                    }

                    override fun onNothingSelected(parent: AdapterView<*>?) {

                    }
                }
            findViewById<Spinner>(R.id.spn_eTrust_type).onItemSelectedListener =
                object : AdapterView.OnItemSelectedListener {
                    override fun onItemSelected(
                        parent: AdapterView<*>?,
                        view: View?,
                        position: Int,
                        id: Long
                    ) {
                        // Same text comparison for eTrust: "not selected" sets null, so no eTrust
                        // type is sent.
                        if (getEtrustType()[position] == getString(R.string.one_star)){
                            eTrust_type = ETRUST_TYPE1
                        }
                        else if (getEtrustType()[position] == getString(R.string.two_star)){
                            eTrust_type = ETRUST_TYPE2
                        }
                        else{
                            eTrust_type = null
                        }

                    }

                    override fun onNothingSelected(parent: AdapterView<*>?) {

                    }
                }
            findViewById<Spinner>(R.id.spn_business_country).onItemSelectedListener =
                object : AdapterView.OnItemSelectedListener {
                    override fun onItemSelected(
                        parent: AdapterView<*>?,
                        view: View?,
                        position: Int,
                        id: Long
                    ) {
                        // The position indexes the map's keys in insertion order, which matches
                        // the adapter built from its values.
                        country_code = countryNames.keys.toList()[position]
                        // Only "IRN" shows the state and city rows and reloads provinces. Any
                        // other country, including "not selected", hides them and clears both
                        // codes, so they are sent as null.
                        if (country_code == "IRN"){
                            getProvinces()
                            findViewById<RelativeLayout>(R.id.rl_stateNameMerchantInfo).visibility = View.VISIBLE
                            findViewById<RelativeLayout>(R.id.rl_cityNameMerchantInfo).visibility = View.VISIBLE
                            findViewById<TextView>(R.id.tv_cityRequired).visibility = View.VISIBLE
                            findViewById<TextView>(R.id.tv_stateRequired).visibility = View.VISIBLE

                        }
                        else{
                            state_code = null
                            city_code = null
                            findViewById<RelativeLayout>(R.id.rl_stateNameMerchantInfo).visibility = View.GONE
                            findViewById<RelativeLayout>(R.id.rl_cityNameMerchantInfo).visibility = View.GONE
                            findViewById<TextView>(R.id.tv_cityRequired).visibility = View.GONE
                            findViewById<TextView>(R.id.tv_stateRequired).visibility = View.GONE

                        }

                    }

                    override fun onNothingSelected(parent: AdapterView<*>?) {

                    }
                }
        findViewById<Spinner>(R.id.spn_state_merchantInfo).onItemSelectedListener =
            object : AdapterView.OnItemSelectedListener {
                override fun onItemSelected(
                    parent: AdapterView<*>?,
                    view: View?,
                    position: Int,
                    id: Long
                ) {
                    // Finds the state by display name. Every state with that name is processed, so
                    // the last match wins. For a match it sets state_code, rebuilds the city lists
                    // and adapter, and reselects city_code if that code is in the new list.
                    // Otherwise no city is preselected, and city_code keeps its old value until a
                    // city is chosen.
                    state_name = stateNames[position]
                    cityNames.clear()
                    cityCodes.clear()
                    stateData?.forEach { json ->
                        if (json.name.equals(state_name)){
                            state_code = json.id.toString()
                            json.cities?.forEach { jsonCity ->
                                cityNames.add(jsonCity?.name!!)
                                cityCodes.add(jsonCity?.id!!.toString())
                            }
                            val adapter = FontArrayAdapter(this@MerchantInfoActivity, android.R.layout.simple_spinner_item, cityNames)
                            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
                            findViewById<Spinner>(R.id.spn_city_merchantInfo).adapter = adapter
                            if (!city_code.isNullOrEmpty()){
                                cityCodes.forEachIndexed { index, json ->
                                    if (city_code  == json){
                                        findViewById<Spinner>(R.id.spn_city_merchantInfo).setSelection(index)
                                    }
                                }
                            }
                        }
                    }
                }

                override fun onNothingSelected(parent: AdapterView<*>?) {

                }
            }
        findViewById<Spinner>(R.id.spn_city_merchantInfo).onItemSelectedListener =
            object : AdapterView.OnItemSelectedListener {
                override fun onItemSelected(
                    parent: AdapterView<*>?,
                    view: View?,
                    position: Int,
                    id: Long
                ) {

                    // Looks up the chosen city by name within the current state. The return leaves
                    // onItemSelected at the first match, so city_code takes that city's id. With
                    // no match, city_code is unchanged.
                    city_name = cityNames[position]
                    stateData?.forEach { json ->
                        if (json.name == state_name) {
                            json.cities?.firstOrNull { it?.name == city_name }
                                ?.let { city_code = it.id.toString(); return }
                        }

                    }
                }

                override fun onNothingSelected(parent: AdapterView<*>?) {

                }
            }
            findViewById<Spinner>(R.id.spn_business_category).onItemSelectedListener =
                object : AdapterView.OnItemSelectedListener {
                    override fun onItemSelected(
                        parent: AdapterView<*>?,
                        view: View?,
                        position: Int,
                        id: Long
                    ) {

                        // Finds the category by title and sets businessCode from its code. It then
                        // rebuilds the subcategory lists and adapter and reselects businessSubCode
                        // when that code is in the new list. Subcategory titles and codes are
                        // unwrapped, so a missing one throws.
                        businessTitle = businessCodesTitles[position]
                        businessSubCodes.clear()
                        businessSubTitles.clear()
                        businessData?.forEach { json ->
                            if (json.title.equals(businessTitle)){
                                businessCode = json.code.toString()
                                json.sub?.forEach { jsonSubcontent ->
                                    businessSubTitles.add(jsonSubcontent?.title!!)
                                    businessSubCodes.add(jsonSubcontent?.code!!.toString())
                                }
                                val adapter = FontArrayAdapter(this@MerchantInfoActivity, android.R.layout.simple_spinner_item, businessSubTitles)
                                adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
                                findViewById<Spinner>(R.id.spn_business_subCategory).adapter = adapter
                                if (!businessSubCode.isNullOrEmpty()){
                                    businessSubCodes.forEachIndexed { index, json ->
                                        if (businessSubCode  == json){
                                            findViewById<Spinner>(R.id.spn_business_subCategory).setSelection(index)
                                        }
                                    }
                                }
                            }
                        }
                    }

                    override fun onNothingSelected(parent: AdapterView<*>?) {

                    }
                }
            findViewById<Spinner>(R.id.spn_business_subCategory).onItemSelectedListener =
                object : AdapterView.OnItemSelectedListener {
                    override fun onItemSelected(
                        parent: AdapterView<*>?,
                        view: View?,
                        position: Int,
                        id: Long
                    ) {

                        // Looks up the subcategory by title within the current category. The
                        // return leaves onItemSelected at the first match, so businessSubCode
                        // takes that entry's code. With no match it is unchanged.
                        businessSubTitle = businessSubTitles[position]
                        businessData?.forEach { json ->
                            if (json.title == businessTitle) {
                                json.sub?.firstOrNull { it?.title == businessSubTitle }
                                    ?.let { businessSubCode = it.code.toString(); return }
                            }

                        }
                    }

                    override fun onNothingSelected(parent: AdapterView<*>?) {

                    }
                }
    }

    /**
     * Posts the body to the merchant edit endpoint with the progress bar shown. Success stores the
     * returned data, shows a success toast and closes the screen. Failure hides the progress bar
     * and shows the server's error text, leaving the form for another try.
     */
    fun submitMerchantInfo(body: JsonRequestBody) {
        findViewById<ProgressBar>(R.id.pb_activityMerchantInfo).visibility = View.VISIBLE
        WalletApiClient.getInstance(this).editMerchant(body, object : MerchantSubmitCallback {


            override fun onResult(
                isOk: Boolean,
                result: MerchantData?,
                errorText: String?
            ) {
                if (isOk) {
                    resultData = result
                    findViewById<ProgressBar>(R.id.pb_activityMerchantInfo).visibility = View.GONE
                    ToastUtils.showSuccess(this@MerchantInfoActivity, getString(R.string.successfully_registered))
                    finish()
                } else {
                    findViewById<ProgressBar>(R.id.pb_activityMerchantInfo).visibility = View.GONE
                    ToastUtils.showError(this@MerchantInfoActivity, errorText)
                }
            }
        })
    }
    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only a confirmed PIN (RESULT_OK) goes on to build the set-options transaction. A
        // cancelled PIN hides the progress bar shown by the submit click.
        if (requestCode == REQUEST_PIN && resultCode == Activity.RESULT_OK) {
            buildTransaction()
        } else {
            if (requestCode == REQUEST_PIN) findViewById<ProgressBar>(R.id.pb_activityMerchantInfo).visibility = View.GONE
            // Every result not handled as a confirmed PIN, including a cancelled PIN, is also
            // passed to the superclass.
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    /**
     * Inflates the layout, then starts the load chain. getInfoMerchantInfo returns at once, and
     * its callbacks later fill the views, while setup and listeners run right away on the inflated
     * layout.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_merchant_info)
        AppUtils.hideKeyboard(this)
        isFa = memory.isFa()
        // The bar shows while loading; the merchant-info callback hides it on both success and
        // failure.
        findViewById<ProgressBar>(R.id.pb_activityMerchantInfo).visibility = View.VISIBLE
        getInfoMerchantInfo()
        setup()
        listeners()

    }

    /**
     * The toolbar's up arrow behaves like the back key, and returning true marks the event as
     * handled.
     */
    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }

    /**
     * Sets a light status bar on API 23 and above, and makes the toolbar the action bar with only
     * the up arrow shown: home icon and title are hidden.
     */
    fun setup() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val window = window
            val decorView = window.decorView
            // Assigning rather than combining replaces any other system UI flags with the light
            // status bar flag, which draws dark status bar icons.
            decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        }

        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(false)
        supportActionBar?.setDisplayShowTitleEnabled(false)

    }

    /**
     * Applies the iran_light asset font, a 16 sp text size, a width limit and padding to both the
     * closed spinner view and its dropdown rows. The casts need a TextView root, as the platform
     * simple_spinner layouts used here have.
     */
    private class FontArrayAdapter(context: Context, resource: Int, items: List<String>) :
        ArrayAdapter<String>(context, resource, items) {

        /**
         * Loaded from assets once per adapter instance. Every spinner refresh creates a new
         * adapter, so the file is read again for each one.
         */
        private val typeface: Typeface =
            Typeface.createFromAsset(context.assets, "fonts/iran_light.ttf")

        /**
         * Dropdown rows get 15 px of vertical padding against 8 px in the closed view, so list
         * items are taller than the shown selection.
         */
        override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup): View {
            val view = super.getDropDownView(position, convertView, parent) as TextView

            view.setTypeface(typeface, Typeface.NORMAL)
            view.textSize = 16f
            view.maxWidth = context.resources.getDimensionPixelSize(R.dimen._240sdp)
            view.setPadding(12, 15, 12, 15)
            return view
        }

        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            val view = super.getView(position, convertView, parent) as TextView
            view.setTypeface(typeface, Typeface.NORMAL)
            view.maxWidth = context.resources.getDimensionPixelSize(R.dimen._240sdp)
            view.textSize = 16f
            view.setPadding(12, 8, 12, 8)
            return view
        }
    }
}
