/*
 * Shows a pre-invoice for the segments the user selected, lets them pick a payment mode and accept
 * the rules, and then signs and submits each segment's form data before sending them on to
 * payment. On create, setup reads the English names from form "1" to build a CSR, then asks for
 * the factor through postFederationPay. In parallel, getFirstAndLastName fills in the name labels.
 * Pressing confirm runs createBodyAndSend, which walks segmentSelected one entry at a time through
 * getSegmentData and LayerSigningCallback and collects signed layers into one BodyAuthRequest.
 * sendDataForAuth posts that request, and on success payment() sends the user to direct debit or a
 * gateway. The companion's static list and activity references must be set by a createIntent
 * factory before launch; they are used to finish the earlier screens once payment starts.
 */
package io.calrerex.messenger.activities.kyc

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.ProgressBar
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView

import androidx.appcompat.widget.Toolbar

import com.google.gson.Gson
import com.telnono.lib.mpl.view.PaymentInitiator

import hb.FactorCallback
import api.FormCallback
import interfaces.TrackingCodesCallback

import io.calrerex.messenger.R
import io.calrerex.messenger.activities.BaseActivity
import io.calrerex.messenger.activities.TrackingCodesActivity
import io.calrerex.messenger.activities.WebViewActivity
import io.calrerex.messenger.adapters.ItemsAdapter
import io.calrerex.messenger.helpers.AppUtils
import io.calrerex.messenger.helpers.DebugLog
import io.calrerex.messenger.helpers.SettingsHelper
import io.calrerex.messenger.models.BodyAuthRequest
import io.calrerex.messenger.models.GetFederationRequest.GetFederationData
import io.calrerex.messenger.models.Layer
import io.calrerex.messenger.models.SharedPreferencesHandler
import io.calrerex.messenger.models.confirmMpl.ConfirmMplData
import io.calrerex.messenger.models.factorrequest.FactorRequestData
import io.calrerex.messenger.models.form_request.FormItemsData
import io.calrerex.messenger.models.trackingCode.TrackingCodesResponseData
import io.calrerex.messenger.views.ToastUtils

import ir.draritra.paymentmodule.SadadPay

import encoding.Base64Utils
import app.webbridge.MessageSigner
import json.JsonArray
import org.json.JSONException
import json.JsonRequestBody
import pp.NetworkConfig
import pp.NetworkProvider
import app.network.WalletApiClient
import callbacks.ConfirmMplCallback
import callbacks.FederationCallback2
import sa.HashUtils
import app.certificate.CertificateChecker
import segments.SegmentItem

class PreinvoiceKycActivity : BaseActivity() {
    var context : Context = this
    /**
     * Cursor into segmentSelected while layers are signed one after another; it is reset to 0 when
     * the chain completes or fails, so the next press starts again from the first segment.
     */
    var index = 0
    /**
     * 100 matches none of the status constants, so payment() cannot take the direct-debit path
     * until setData stores a real status from the factor.
     */
    var directDebitStatus = 100
    /**
     * Price text from the factor; payment() parses it with toFloat for direct debit and with
     * toLong for the sadad gateway.
     */
    var amount = "0.0"
    var gateway = ""
    var memory = SharedPreferencesHandler(null)
    var token = ""
    var link = ""
    var firstNameEn = ""
    var lastNameEn = ""
    /**
     * Certificate request text built in getFactor only when both English names are known;
     * otherwise it stays empty and is still sent with the factor request and the tracking-codes
     * body.
     */
    var csr = ""

    /**
     * Order number from the factor response, added to the tracking-codes body; it is still 0 if
     * the factor never loaded.
     */
    var order_id = 0

    /**
     * Static state shared by every instance; the intents carry no extras, so the activity depends
     * on whichever factory ran last.
     */
    companion object {
        /**
         * Cleared and refilled by each factory, so only the most recent caller's list is used; it
         * must not be empty, because index 0 is read directly.
         */
        private val segmentSelected: ArrayList<SegmentItem> = ArrayList()
        private var segmentsActivity: Activity? = null
        private var dynamicFormActivity: Activity? = null
        private var selectAuthenticationTypeActivity: Activity? = null
        /**
         * Values compared with the factor's direct_debit_status to choose notice visibility and
         * whether direct debit can be confirmed.
         */
        private const val PENDING = 1
        private const val ENABLED = 0
        private const val REJECTED = -2
        private const val CANCELLED = -1
        fun getSegmentsActivity(): Activity? {
            return segmentsActivity
        }

        fun getSelectAuthenticationTypeActivity(): Activity? {
            return selectAuthenticationTypeActivity
        }

        fun setSelectAuthenticationTypeActivity(activity: Activity?) {
            selectAuthenticationTypeActivity = activity
        }

        /**
         * Sent both in the factor request and as the second field of BodyAuthRequest. createIntent
         * resets it to "", createIntentWithPublicAuth turns "" into "impersonal", and
         * createIntentForAuth stores the value unchanged.
         */
        private var authentication_public: String = ""

        /**
         * Records the calling screen so that a successful direct-debit or ipg payment can finish
         * it, and clears any public auth left over from an earlier launch.
         */
        fun createIntent(context: Context, list: java.util.ArrayList<SegmentItem>, exchangeActivity: Activity?): Intent {
            setSegmentsActivity(exchangeActivity)
            authentication_public = ""
            val intent = Intent(
                context,
                PreinvoiceKycActivity::class.java
            )
            segmentSelected.clear()
            segmentSelected.addAll(list)
            return intent
        }

        /**
         * Unlike createIntent, this factory keeps any dynamic-form and authentication-type
         * activities that were stored earlier.
         */
        fun createIntentWithPublicAuth(context: Context, list: java.util.ArrayList<SegmentItem>, publicAuth: String, exchangeActivity: Activity?): Intent {
            setSegmentsActivity(exchangeActivity)
            val intent = Intent(
                context,
                PreinvoiceKycActivity::class.java
            )
            authentication_public = if(publicAuth.isEmpty()) "impersonal" else publicAuth
            segmentSelected.clear()
            segmentSelected.addAll(list)
            return intent
        }

        /**
         * Also stores the authentication-type and factor screens so that payment success can
         * finish them along with this one.
         */
        fun createIntentForAuth(context: Context, list: java.util.ArrayList<SegmentItem>, publicAuth: String, exchangeActivity: Activity?, etaActivity: Activity?, factorActivity: Activity?): Intent {
            setSegmentsActivity(exchangeActivity)
            dynamicFormActivity = factorActivity
            setSelectAuthenticationTypeActivity(etaActivity)
            val intent = Intent(
                context,
                PreinvoiceKycActivity::class.java
            )
            authentication_public = publicAuth
            segmentSelected.clear()
            segmentSelected.addAll(list)
            return intent
        }

        fun setSegmentsActivity(activity: Activity?) {
            segmentsActivity = activity
        }

        fun getDynamicFormActivity(): Activity? {
            return dynamicFormActivity
        }

        fun setDynamicFormActivity(activity: Activity?) {
            dynamicFormActivity = activity
        }
    }


    /**
     * The layout must be set before setup and listeners, because both look up views with
     * findViewById.
     */
    protected override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_preinvoice_kyc)
        setup()
        listeners()
    }

    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }

    /**
     * Fetches and signs the form for segment index, then appends the layer to body through the
     * adapter. A null segment id is requested as "".
     */
    fun checkSegmentData(index: Int, time: String, body: BodyAuthRequest, callback: AuthCallback) {
        val layerId = segmentSelected[index].id
        getSegmentData(layerId ?: "", time, LayerCallbackAdapter(body, callback))
    }

    /**
     * Appends each signed layer to the shared request before it signals the caller. Because
     * segments are requested one at a time, the layers end up in segment order.
     */
    private class LayerCallbackAdapter(private val request: BodyAuthRequest, private val callback: AuthCallback) :
        LayerCallback {
        @Throws(JSONException::class)
        override fun onSuccess(layer: Layer) {
            request.layers.add(layer)
            callback.onSuccess()
        }

        override fun onFailure(message: String) {
            callback.onFailure(message)
        }
    }

    /**
     * The timestamp is read once and used both as the request's first field and as the time suffix
     * of every layer's signed string, so all layers share the same value.
     */
    fun createBodyAndSend() {
        findViewById<Button>(R.id.btn_confirm).isEnabled = false
        findViewById<ProgressBar>(R.id.pb_loading).visibility = View.VISIBLE
        val timestamp = NetworkProvider.create(NetworkConfig.DEFAULT).timestamp
        val layers = java.util.ArrayList<Layer>()
        val request = BodyAuthRequest(
            timestamp.toString(),
            authentication_public,
            null,
            AppUtils.currentDate(),
            layers, null
        )
        // The callback passes itself again for the next index. With 3 segments, index goes
        // 0→1→2→3; at 3, which equals the size, it resets and the whole body is sent.
        checkSegmentData(index, java.lang.String.valueOf(timestamp), request, object : AuthCallback {
            @Throws(JSONException::class)
            override fun onSuccess() {
                index++
                if (index < segmentSelected.size) {
                    checkSegmentData(index, java.lang.String.valueOf(timestamp), request, this)
                } else {
                    index = 0
                    sendDataForAuth(request)
                }
            }

            // The request object is local to this call, so any layers signed before a failure are
            // dropped, and the next press builds a new one.
            override fun onFailure(message: String) {
                if (context != null) {
                    runOnUiThread {
                        index = 0
                        findViewById<ProgressBar>(R.id.pb_loading).visibility = View.GONE
                        findViewById<Button>(R.id.btn_confirm).isEnabled = true
                        ToastUtils.show(context, message)
                    }
                }
            }
        })
    }

    @Throws(JSONException::class)
    fun sendDataForAuth(body: BodyAuthRequest) {
        // Serializes the gathered request with Gson, then adds order_id and csr as extra string
        // fields before posting.
        val mBody = Gson().toJson(body)
        findViewById<Button>(R.id.btn_confirm).isEnabled = false
        val jBody = JsonRequestBody(mBody)
        jBody.put("order_id", order_id.toString())
        jBody.put("csr", csr)
        findViewById<ProgressBar>(R.id.pb_loading).visibility = View.VISIBLE
        DebugLog.log("body k : $jBody")
        // On success the button is re-enabled and payment() runs, which disables it again. On
        // failure the server message is shown and the user can retry.
        WalletApiClient.getInstance(context).postTrackingCodes(jBody, object :
            TrackingCodesCallback {
            override fun onResult(
                apiResponse: Boolean,
                trackingCodes: MutableList<TrackingCodesResponseData>?,
                message: String?
            ) {
                if (apiResponse) {
                    if (context != null) {
                        runOnUiThread {
                            findViewById<Button>(R.id.btn_confirm).isEnabled = true
                            findViewById<ProgressBar>(R.id.pb_loading).visibility = View.GONE
                            payment()
                        }
                    }
                } else {
                    if (context != null) {
                        runOnUiThread {
                            findViewById<Button>(R.id.btn_confirm).isEnabled = true
                            findViewById<ProgressBar>(R.id.pb_loading).visibility = View.GONE
                            ToastUtils.show(context, message)
                        }
                    }
                }
            }

        })
    }

    /**
     * Fetches the form items for one segment id; LayerSigningCallback turns them into a signed
     * Layer, or passes the failure message on.
     */
    fun getSegmentData(
        id: String,
        time: String,
        callback: LayerCallback,
    ) {
        WalletApiClient.getInstance(this).getFormItems(
            id,
            LayerSigningCallback(id, time, this, callback)
        )
    }

    // Builds a layer from the form's fields and signs the SHA-256 of "fields.time".
    private class LayerSigningCallback(
        private val id: String,
        private val time: String, private val activity: PreinvoiceKycActivity, private val callback: LayerCallback
    ) : FormCallback {
        override fun onResult(
            success: Boolean,
            data: FormItemsData?,
            message: String,
        ) {
            if (success) {
                val layer = Layer(id, null, null)
                val payload = JsonRequestBody()
                // Each field becomes a string entry keyed by its key, and a field with a null key
                // is stored under "". Missing fields give an empty payload that is still signed.
                if (data?.fields != null) {
                    for (f in data.fields!!) {
                        if (f.key != null) {
                            payload.put(f.key!!, "" + (f.content ?: ""))
                        } else {
                            payload.put("", f.content ?: "")
                        }
                    }
                }

                // The signed text is the payload's JSON, a dot, and time, with every backslash
                // removed. For example, {"a":"b"} with time 123 becomes {"a":"b"}.123. layer.raw
                // keeps the payload without the suffix and with backslashes, so a verifier must
                // rebuild this string the same way.
                val raw = "$payload.${time}".replace("\\", "")

                DebugLog.log("message  " + raw)

                val sha256 = HashUtils.sha256(raw.toByteArray())
                DebugLog.log("sha256  " + String(Base64Utils.encode(sha256)))
                // The signature covers the SHA-256 digest bytes, not the raw text.
                val signature: String = MessageSigner.signBytes(
                    activity.context,
                    sha256
                )
                DebugLog.log("signature  $signature")

                layer.raw = payload.toString()
                layer.signature = signature

                callback.onSuccess(layer)
            } else {
                // A failure stops the chain, because AuthCallback.onFailure resets index and does
                // not request the next segment.
                callback.onFailure(message)
            }
        }

    }

    /**
     * onSuccess fires once per signed segment; onFailure fires once and ends the chain.
     */
    interface AuthCallback {
        @Throws(JSONException::class)
        fun onSuccess()
        fun onFailure(message: String)
    }

    interface LayerCallback {
        @Throws(JSONException::class)
        fun onSuccess(layer: Layer)
        fun onFailure(message: String)
    }

    /**
     * Reads form "1" for first_name_en and last_name_en. getFactor runs whether or not this
     * succeeds, so the factor still loads without a CSR when the names are missing.
     */
    fun getFirstAndLastNameEn() {
        findViewById<ProgressBar>(R.id.pb_loading).visibility = View.VISIBLE
        WalletApiClient.getInstance(this).getFormItems("1", object : FormCallback {
            override fun onResult(
                apiResponse: Boolean,
                formItems: FormItemsData?,
                message: String,
            ) {
                if (apiResponse) {
                    if (context != null) {
                        runOnUiThread {
                            findViewById<ProgressBar>(R.id.pb_loading).visibility = View.GONE

                            if (formItems?.fields != null) {
                                for (f in formItems.fields!!) {
                                    if (f.key == "first_name_en") {
                                        firstNameEn = f.content ?: ""
                                    }
                                    if (f.key == "last_name_en") {
                                        lastNameEn = f.content ?: ""
                                    }
                                }
                            }
                            getFactor()
                        }
                    }
                } else {
                    if (context != null) {
                        runOnUiThread {
                            findViewById<ProgressBar>(R.id.pb_loading).visibility = View.GONE
                            getFactor()
                        }
                    }
                }
            }

        })
    }

    /**
     * Sends every selected segment id, with a null id as "", together with authentication_public
     * and csr to fetch the invoice.
     */
    private fun getFactor() {

        findViewById<ProgressBar>(R.id.pb_loading).visibility = View.VISIBLE
        val segment = JsonArray()
        for (segments in segmentSelected) {
            segment.add(segments.id ?: "")
        }
        // An exception while building the certificate request is ignored, which leaves csr at its
        // previous value.
        if (!firstNameEn.isNullOrEmpty() && !lastNameEn.isNullOrEmpty()) {
            try {
                csr = CertificateChecker(this).createCertificateRequest(firstNameEn, lastNameEn)?.trim()
                    ?: ""
            } catch (e: Exception) {
            }
        }
        DebugLog.logWithTag("MyCSR", csr)
        WalletApiClient.getInstance(this).postFederationPay(segment, authentication_public, csr, object : FactorCallback {
            override fun callback(
                apiResponse: Boolean,
                wallets: FactorRequestData?,
                message: String,
            ) {
                if (apiResponse) {
                    if (context != null) {
                        runOnUiThread {
                            findViewById<LinearLayout>(R.id.ll).visibility = View.VISIBLE
                            findViewById<ProgressBar>(R.id.pb_loading).visibility = View.GONE
                            // The factor data is assumed to be present whenever apiResponse is
                            // true. The invoice container is revealed only here.
                            setData(wallets!!)
                        }
                    }
                } else {
                    if (context != null) {
                        runOnUiThread {
                            findViewById<ProgressBar>(R.id.pb_loading).visibility = View.GONE
                            ToastUtils.show(context, message)
                        }
                    }
                }
            }

        })

    }

    /**
     * Fills the name, last name and national code labels; it runs alongside the factor chain
     * started by setup.
     */
    private fun getFirstAndLastName() {
        WalletApiClient.getInstance(this).getRefundInformation(object : FederationCallback2 {
            override fun onResult(
                getFederationData: GetFederationData?,
                apiResponse: Boolean,
                message: String?
            ) {
                if (apiResponse) {
                    if (context != null) {
                        runOnUiThread {
                            findViewById<TextView>(R.id.tv_name_title).text = getFederationData?.firstName ?: ""
                            findViewById<TextView>(R.id.tv_lastname_title).text = getFederationData?.lastName ?: ""
                            findViewById<TextView>(R.id.tv_national_code_title).text = getFederationData?.nationalId ?: ""
                        }
                    }
                } else {
                    if (context != null) {
                        runOnUiThread {
                            ToastUtils.show(context, message)
                        }
                    }
                }
            }

        })
    }

    /**
     * Confirm always starts a new signing chain from the segment at index.
     */
    private fun listeners() {
        findViewById<Button>(R.id.btn_confirm).setOnClickListener { createBodyAndSend() }
    }

    /**
     * Stores the factor values that payment() and sendDataForAuth read later. A null status keeps
     * the previous directDebitStatus, and a null price becomes "0".
     */
    private fun setData(it: FactorRequestData) {
        token = it.token ?: ""
        gateway = it.gateway ?: ""
        amount = it.price ?: "0"
        link = it.redirect ?: ""
        order_id = it.order_id ?: 0
        directDebitStatus = it.direct_debit_status ?: directDebitStatus
        findViewById<TextView>(R.id.tv_date).text = AppUtils.currentDate()
        findViewById<TextView>(R.id.tv_price).text = AppUtils.formatPrice(it.price) + " " + getString(R.string.IRR)
        if (context != null) {
            findViewById<ListView>(R.id.lv_data).adapter = ItemsAdapter(context, it.items)
        }

        // The link span covers fixed character ranges of the localized rules text: 0–14 for RTL
        // and 13–34 otherwise. Each translation must be at least as long as its range, or setSpan
        // throws.
        val ss = SpannableString(getString(R.string.skyc_rules))
        val clickableSpan = object : ClickableSpan() {
            override fun onClick(textView: View) {
                // Handle the link click
                val intent =
                    WebViewActivity.createIntent(context, getString(R.string.SalesContract), it.disclaimer ?: "https://app.example");
                startActivity(intent)
            }
        }
        if (SettingsHelper.getInstance().isRtl) {
            ss.setSpan(clickableSpan, 0, 14, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            val colorSpan = ForegroundColorSpan(Color.BLUE)
            ss.setSpan(colorSpan, 0, 14, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        } else {
            ss.setSpan(clickableSpan, 13, 34, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            val colorSpan = ForegroundColorSpan(Color.BLUE)
            ss.setSpan(colorSpan, 13, 34, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }

        val tv = findViewById<TextView>(R.id.tv_rules_preinvoice)
        tv.setText(ss)

        // Without LinkMovementMethod the ClickableSpan would not receive taps.
        tv.setMovementMethod(LinkMovementMethod.getInstance());
        // Both listeners below capture this variable; the radio listener changes it so the
        // checkbox listener uses the current mode. It starts as "SHAPARAK" before any radio
        // change.
        var mode = "SHAPARAK"
        val payMode = findViewById<RadioGroup>(R.id.radio_group)
        payMode?.setOnCheckedChangeListener { _ : RadioGroup?, id: Int ->
            when (id) {
                R.id.rb_shaparak -> {
                    findViewById<TextView>(R.id.tv_pay_method)?.visibility = View.GONE
                    mode = "SHAPARAK"
                    // cashAvailable is true only when direct_debit_status is ENABLED.
                    manageButton(mode, findViewById<CheckBox>(R.id.cb_agree_rules).isChecked, it.direct_debit_status == ENABLED)
                }
                // A CANCELLED, REJECTED or PENDING status shows the payment-method notice and
                // ENABLED hides it. Confirmation still needs the status to be exactly ENABLED.
                R.id.rb_direct_debit -> {
                    // A null status is treated as PENDING, which shows the notice.
                    when (it.direct_debit_status ?: PENDING) {
                        CANCELLED -> {
                            findViewById<TextView>(R.id.tv_pay_method)?.visibility = View.VISIBLE
                        }
                        REJECTED -> {
                            findViewById<TextView>(R.id.tv_pay_method)?.visibility = View.VISIBLE
                        }
                        ENABLED -> {
                            findViewById<TextView>(R.id.tv_pay_method)?.visibility = View.GONE
                        }
                        PENDING -> {
                            findViewById<TextView>(R.id.tv_pay_method)?.visibility = View.VISIBLE
                        }
                    }
                    mode = "DIRECTDEBIT"
                    manageButton(mode, findViewById<CheckBox>(R.id.cb_agree_rules).isChecked, it.direct_debit_status == ENABLED)
                }
            }
        }

        // Re-evaluates the confirm button each time the agreement box changes, using the mode last
        // picked.
        findViewById<CheckBox>(R.id.cb_agree_rules).setOnCheckedChangeListener { _,_ ->
            manageButton(mode, findViewById<CheckBox>(R.id.cb_agree_rules).isChecked, it.direct_debit_status == ENABLED)
        }
    }

    /**
     * Unchecked rules always disable confirm. When they are checked, SHAPARAK enables it, and any
     * other mode enables it only if cashAvailable is true.
     */
    private fun manageButton(mode: String, checked: Boolean, cashAvailable: Boolean) {
        if (checked){
            if (mode == "SHAPARAK"){
                findViewById<Button>(R.id.btn_confirm).isEnabled = true
            } else {
                findViewById<Button>(R.id.btn_confirm).isEnabled = cashAvailable
            }
        } else {
            findViewById<Button>(R.id.btn_confirm).isEnabled = false
        }
    }

    /**
     * Hides the invoice container until the factor arrives, then starts both server loads.
     */
    private fun setup() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        }
        findViewById<LinearLayout>(R.id.ll).visibility = View.GONE
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(false)
        supportActionBar?.setDisplayShowTitleEnabled(false)
        getFirstAndLastNameEn()
        getFirstAndLastName()

    }

    /**
     * Direct debit is used only when the stored status is ENABLED and its radio button is checked;
     * otherwise gateway decides the route.
     */
    private fun payment() {
        findViewById<Button>(R.id.btn_confirm).isEnabled = false
        // A random order number from 0 to 899999999, used only as the OrderID extra for the
        // parsian gateway.
        val rnd = (Math.random() * 900000000).toInt()
        val orderRandId: Int = rnd

        Log.i("MyError", "6 $gateway   $link")
        if ( directDebitStatus == ENABLED && findViewById<RadioButton>(R.id.rb_direct_debit).isChecked){
            findViewById<Button>(R.id.btn_confirm).isEnabled = false
            findViewById<ProgressBar>(R.id.pb_loading).visibility = View.VISIBLE
            // The amount is sent as a float. A payload status of "0" counts as success; a missing
            // status compares unequal and shows the message.
            WalletApiClient.getInstance(this).payDirectDebit("", amount.toFloat(), AppUtils.currentDate(), object : ConfirmMplCallback {
                override fun onResult(
                    paymentReceivedResponseData: ConfirmMplData?,
                    apiResponse: Boolean,
                    message: String?,
                ) {
                    if (apiResponse) {
                        if (context != null) {
                            runOnUiThread {
                                findViewById<Button>(R.id.btn_confirm).isEnabled = true
                                findViewById<ProgressBar>(R.id.pb_loading).visibility = View.GONE
                                val status = paymentReceivedResponseData?.payload?.get("status")?.asString
                                if (status.equals("0")){
                                    // Opens the tracking codes and finishes every stored earlier
                                    // screen and this one, so back does not return into the
                                    // payment flow.
                                    startActivity(TrackingCodesActivity.createIntent(context))
                                    getSegmentsActivity()?.finish()
                                    getDynamicFormActivity()?.finish()
                                    getSelectAuthenticationTypeActivity()?.finish()
                                    finish()
                                } else {
                                    ToastUtils.show(this@PreinvoiceKycActivity.context, message)
                                }
                            }
                        }
                    } else {
                        if (context != null) {
                            runOnUiThread {
                                ToastUtils.show(this@PreinvoiceKycActivity.context, message)
                            }
                        }
                    }
                }

            })
        } else {
            if (gateway == "sadad") {
                try {
                    var customer = ""
                    // A leading "98" country code is replaced by "0"
                    if (memory.loadPhoneNumber().startsWith("98")){
                        // For example, "98123" becomes "0123".
                        customer = "0" + memory.loadPhoneNumber().removeRange(0, 2)
                    } else {
                        customer = memory.loadPhoneNumber()
                    }
                    // The amount is passed as a whole number parsed with toLong, together with the
                    // customer number derived above.
                    SadadPay.setup_buy_withToken(
                        this, token,
                        "YOUR_TERMINAL_ID", "YOUR_MERCHANT_ID",
                        customer, amount.toLong(),
                        false
                    )
                } catch (e: Exception) {
                    // Any exception from building the customer, parsing amount or the SDK call
                    // falls back to opening link in a browser, when link is set.
                    if (link.isNotEmpty()) {
                        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(link)))
                        finish()
                    }
                }
            } else if (gateway == "parsian") {
                try {
                    // Request code 101 matches the parsian branch in onActivityResult; launch
                    // errors are ignored.
                    startActivityForResult(
                        intentBANK(
                            PaymentInitiator::class.java,
                            token,
                            orderRandId
                        ), 101
                    )
                } catch (e: Exception) {
                }
            } else if (gateway == "ipg") {
                // Opens the payment link externally and closes the stored flow screens; an empty
                // link leaves everything as it is.
                if (link.isNotEmpty()) {
                    startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(link)))
                    getSegmentsActivity()?.finish()
                    getDynamicFormActivity()?.finish()
                    getSelectAuthenticationTypeActivity()?.finish()
                    finish()
                }
            } else {
                // An unrecognized gateway value shows the generic server error.
                ToastUtils.show(this, getString(R.string.server_error))
            }
        }
    }

    protected override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Parsian results: -1 (Activity.RESULT_OK) or 1 reads the enData extra, while 2, 5 and any
        // other code show an error toast.
        if (requestCode == 101) {
            if (resultCode == -1 || resultCode == 1) {
                data?.getStringExtra("enData")
            } else if (resultCode == 2) {
                ToastUtils.show(context, "خطا در ثبت درخواست پرداخت")
            } else if (resultCode == 5) {
                ToastUtils.show(context, "خطای داخلی کتابخانه در ثبت درخواست پرداخت")
            } else {
                ToastUtils.show(context, "خطا")
            }
        }
        // For result 0, each extra is added in its own try, so a missing extra or null data skips
        // that field. A new signing chain then starts through createBodyAndSend.
        if (requestCode == 100) {
            when (resultCode) {
                0 -> {
                    val jBody =
                        JsonRequestBody()
                    try {
                        jBody.put("token", data!!.getStringExtra("token"))
                    } catch (ignored: Exception) {
                    }
                    try {
                        jBody.put("terminalId", data!!.getStringExtra("terminalId"))
                    } catch (ignored: Exception) {
                    }
                    try {
                        jBody.put("resCode", data!!.getStringExtra("resCode"))
                    } catch (ignored: Exception) {
                    }
                    try {
                        jBody.put("amount", data!!.getStringExtra("amount"))
                    } catch (ignored: Exception) {
                    }
                    val rrn = jBody.toString()
                    String(Base64Utils.encode(rrn.toByteArray()))
                    createBodyAndSend()
                }
                1 -> {
                    ToastUtils.show(context, getString(R.string.sadad_code_1))
                }
                -1 -> {
                    ToastUtils.show(context, getString(R.string.sadad_code_manfi1))
                }
                -7 -> {
                    ToastUtils.show(context, getString(R.string.sadad_code_manfi7))
                }
            }
        }

    }

    /**
     * Builds the parsian payment intent with Type "1", the factor token, and the order number
     * passed as an Int extra.
     */
    private fun intentBANK(mClass: Class<PaymentInitiator>, token: String, orderIdStr: Int): Intent {
        val intent = Intent(this, mClass)
        intent.putExtra("Type", "1")
        intent.putExtra("Token", token)
        intent.putExtra("OrderID", orderIdStr)
        return intent
    }

}
