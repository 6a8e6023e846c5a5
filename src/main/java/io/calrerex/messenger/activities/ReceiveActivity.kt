/*
 * Runs the screen for receiving and buying an asset. It shows the account's public key as text and
 * as a QR code, lets the user pick an asset and an amount, checks the amount against limits from
 * the exchange endpoint, and starts a payment. A buy goes from the sendPayment click to
 * getTokenForMpl, then to the pre-invoice dialog, then to a gateway or the signing screen. Results
 * come back through onActivityResult, are confirmed by confirmRequest or payWithIrtRequest, and
 * end in the invoice dialog built by manageDataForConfirmMPL. The gateway, token and hash from the
 * token step are kept in fields because the later confirmation calls read them, and the companion
 * flags must be set through its factory methods before onCreate reads them to choose the visible
 * sections.
 */
package io.calrerex.messenger.activities

import android.app.Activity
import android.app.AlertDialog
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.InputType
import android.text.SpannableString
import android.text.Spanned
import android.text.TextWatcher
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.util.Log
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.FileProvider

import com.google.gson.JsonObject
import com.google.zxing.BarcodeFormat
import com.journeyapps.barcodescanner.BarcodeEncoder
import com.telnono.lib.mpl.view.PaymentInitiator

import hb.ExchangeCallback

import io.calrerex.messenger.R
import io.calrerex.messenger.WalletApplication
import io.calrerex.messenger.adapters.InvoiceListAdapter
import io.calrerex.messenger.helpers.InvoiceItem
import io.calrerex.messenger.helpers.AssetRegistry
import io.calrerex.messenger.helpers.DebugLog
import io.calrerex.messenger.helpers.DecimalDigitsInputFilter
import io.calrerex.messenger.helpers.AppUtils
import io.calrerex.messenger.helpers.DialogHelper
import io.calrerex.messenger.helpers.AnalyticsLogger
import io.calrerex.messenger.helpers.SettingsHelper
import io.calrerex.messenger.helpers.PersianDigitsFormatter
import io.calrerex.messenger.models.GetFederationRequest.GetFederationData
import io.calrerex.messenger.models.SharedPreferencesHandler
import io.calrerex.messenger.models.confirmMpl.ConfirmMplData
import io.calrerex.messenger.views.ToastUtils

import ir.draritra.paymentmodule.Exceptions.AmountException
import ir.draritra.paymentmodule.Exceptions.BuyTokenException
import ir.draritra.paymentmodule.Exceptions.MerchantIdException
import ir.draritra.paymentmodule.Exceptions.NullActivityException
import ir.draritra.paymentmodule.Exceptions.TerminalIdException
import ir.draritra.paymentmodule.SadadPay

import java.io.File
import java.math.BigDecimal

import kotlin.math.roundToLong

import kotlinx.android.synthetic.main.content_receive.*
import kotlinx.android.synthetic.main.dialog_invoice.view.*
import kotlinx.android.synthetic.main.dialog_proforma_invoice.view.*

import org.calrerex.sdk.Util

import callbacks.FederationCallback2
import callbacks.MplTokenCallback
import callbacks.ConfirmMplCallback
import callbacks.SettingsInfo

import app.webbridge.MessageSigner
import app.network.WalletApiClient
import encoding.Base64Utils
import json.JsonRequestBody

class ReceiveActivity: BaseActivity() {

    /**
     * Lower sale limit from the last successful getExchange callback. It stays zero until that
     * call succeeds, and the send handler only checks limits when both this and max__Price are
     * above zero.
     */
    private var min__Price: BigDecimal = BigDecimal.ZERO

    private var max__Price: BigDecimal = BigDecimal.ZERO

    /**
     * True between onResume and onPause. Both dialog builders check it, so a network callback that
     * arrives while the screen is in the background shows no dialog at all.
     */
    private var isActivityRunning: Boolean = false

    val activity: Activity = this

    /**
     * Label map for a confirmation payload. Each confirmation callback assigns it just before
     * calling manageDataForConfirmMPL, which reads it; reading it before any assignment throws
     * because it is lateinit.
     */
    private lateinit var dictionary : JsonObject

    /**
     * Amount echoed back by a successful getTokenForMpl call.
     */
    private var amountEvent =""

    /**
     * Price of one asset unit, parsed from the irr string of the exchange callback. manageSumPrice
     * multiplies the typed amount by it, so the total reads zero until the first exchange result
     * arrives.
     */
    private var unitPrice = 0L

    /**
     * Asset being bought. It comes from the uppercased "assetCode" extra, or "PMN" when there is
     * none, and each spinner selection replaces it. It is sent with the token request and decides
     * whether the CF-only views appear.
     */
    private var assetCode = ""
    /**
     * Gateway name from the token step. confirmRequest sends it, so it must be set before a
     * payment result is confirmed.
     */
    private var gateWay = ""
    /**
     * Token from the token step, or empty when none came back. confirmRequest sends it together
     * with gateWay.
     */
    private var tokenForConfirm = ""
    private var selectedAssetCode: String? = ""

    /**
     * Spinner entries, filled once by getAssetList. Their positions match the spinner adapter,
     * which is why onItemSelected indexes into this list directly.
     */
    private var assetList = mutableListOf<String>()
    /**
     * Reused by every manageDataForConfirmMPL call, which clears it first. The list passed to the
     * invoice dialog is this same instance.
     */
    private var confirmList = ArrayList<InvoiceItem>()
    /**
     * Request code for WalletManagerActivity, started from the pre-invoice dialog.
     * onActivityResult matches it and then signs xdrHash.
     */
    private var IRT_PAY_CODE = 937
    /**
     * Hex hash from the token step, later turned into bytes and signed. It is only overwritten
     * when a non-empty hash arrives, so otherwise an earlier value stays.
     */
    private var xdrHash = ""

    /**
     * These flags live in the companion and not in the intent. They outlast any single instance
     * and hold whatever the last factory call set. isFromReceiveBTN has three modes: true shows
     * only the receive section, false only the buy section, and null both.
     */
    companion object {
        private var isFromCF = false
        private var isFromReceiveBTN: Boolean? = false
        /**
         * Direct-debit status codes compared with the directDebitStatus from the token response.
         * Only ENABLED lets a direct-debit payment go ahead; the other three show the invitation
         * text when direct debit is chosen.
         */
        private const val ENABLED = 0
        private const val CANCELLED = -1
        private const val PENDING = 1
        private const val REJECTED = -2

        /**
         * Sets the mode flag as a side effect and returns an intent without extras, so onCreate
         * falls back to "PMN". isFromCF keeps whatever an earlier call set.
         */
        fun createIntent(context: Context, fromWhere: Boolean?): Intent {
            isFromReceiveBTN = fromWhere
            return Intent(context, ReceiveActivity::class.java)
        }

        /**
         * Sets the mode flag and isFromCF as side effects and puts the code in the "assetCode"
         * extra. getAssetList passes isFromCF to getSaleBalances to choose which balances fill the
         * spinner.
         */
        fun createIntentWithCode(
            context: Context,
            fromWhere: Boolean,
            code: String,
            isCf: Boolean
        ): Intent {
            isFromReceiveBTN = fromWhere

            val intent = Intent(context, ReceiveActivity::class.java)
            intent.putExtra("assetCode", code)
            isFromCF = isCf
            return intent
        }
    }

    /**
     * Each selection copies the chosen entry into both selectedAssetCode and assetCode, then
     * refetches limits and price. The loader stays visible until getMinAndMAxPrice's callback
     * hides it.
     */
    private fun SpinnersOnItemClick() {
        spinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onNothingSelected(parent: AdapterView<*>?) {
            }

            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                selectedAssetCode = assetList[position]
                assetCode = selectedAssetCode!!

                pb_loading.visibility = View.VISIBLE
                getMinAndMAxPrice(selectedAssetCode)
            }
        }
    }


    /**
     * Sends the payment result data with the gateway and token kept from the token step, so that
     * step must have run first. A successful response whose payload status is "0" opens the
     * invoice dialog. Any other status, or a failed call, shows errorMessage as a toast.
     */
    private fun confirmRequest(enData: String?) {
        pb_loading.visibility = View.VISIBLE
        WalletApiClient.getInstance(this).confirmForMpl(enData,"",object:ConfirmMplCallback {

            override fun onResult(confirmMplData: ConfirmMplData?, isOk: Boolean, errorMessage: String?) {
                pb_loading.visibility = View.GONE
                if (isOk) {

                    // The status is compared as a string. A payload with status "0" gives the
                    // invoice dialog, while "1", a missing status or a missing payload all fall to
                    // the error toast.
                    if(confirmMplData?.payload?.get("status")?.asString.equals("0")) {
                        // The dictionary must be assigned before manageDataForConfirmMPL runs,
                        // because that method reads it to label each payload key.
                        dictionary = confirmMplData?.dictionary!!
                        val transactoionDetail = confirmMplData.payload!!
                        val list = manageDataForConfirmMPL(transactoionDetail)
                        showDialogFactor(list, confirmMplData.payload)

                    }else{
                        ToastUtils.showError(activity, errorMessage)
                    }

                } else {
                    pb_loading.visibility = View.GONE
                    ToastUtils.showError(activity, errorMessage)
                }
            }

        }, gateWay, tokenForConfirm)
    }

    /**
     * The address is the copied text and message is only the clip's label. The toast text is fixed
     * and does not use message.
     */
    private fun copyAddressToClipBoard(address: String, message: String) {
        val clipboard = getSystemService(CLIPBOARD_SERVICE) as ClipboardManager
        val clip = ClipData.newPlainText(message, address)
        clipboard.setPrimaryClip(clip)
        ToastUtils.showWithIcon(
            this@ReceiveActivity, getString(R.string.address_copied_message)
            , R.drawable.copy_success
        )
    }

    /**
     * Encodes the string as a square QR bitmap with qRCodeSize pixels on each side; onCreate
     * passes 500.
     */
    private fun generateQRCode(publicKey: String, ivQr: ImageView, qRCodeSize: Int) {
        val bitmap = BarcodeEncoder().encodeBitmap(
            publicKey,
            BarcodeFormat.QR_CODE, qRCodeSize, qRCodeSize
        )
        ivQr.setImageBitmap(bitmap)
    }

    /**
     * Called from onCreate only in production. It stores the returned address in the account store
     * and the first name, last name and national id in shared preferences. The pre-invoice dialog
     * reads those preferences, and fields missing from the response are saved as empty strings,
     * which that dialog then shows as not registered.
     */
    private fun getAndUpdateKycData() {
        pb_loading.visibility = View.VISIBLE
        WalletApiClient.getInstance(this).getKycInformation(object : FederationCallback2 {
            override fun onResult(getFederationData: GetFederationData?, isOk: Boolean, error: String?) {
                if (isOk) {
                    pb_loading.visibility = View.GONE
                    val sharedPreferencesHandler=SharedPreferencesHandler(this@ReceiveActivity)
                    // A fixed suffix is appended to the fetched name, the same way onCreate and
                    // the copy button build the address.
                    tv_calrerex_address.text = getFederationData?.calrerexAddress + "*corvia.example"
                    val accountStore = WalletApplication.accountStore()
                    accountStore.saveCalrerexAddress(AppUtils.caCode(), getFederationData?.calrerexAddress ?: "")

                    val firstName = getFederationData?.firstName ?: ""
                    sharedPreferencesHandler.saveFirstName(firstName)

                    val lastName = getFederationData?.lastName ?: ""
                    sharedPreferencesHandler.saveFamily(lastName)

                    sharedPreferencesHandler.saveNationalCode(getFederationData?.nationalId ?: "")
                } else {
                    ToastUtils.showError(this@ReceiveActivity, error)
                    pb_loading.visibility = View.GONE
                }

            }

        })
    }

    /**
     * Appends to the assetList field rather than to a new list, so calling it twice would
     * duplicate every entry; onCreate calls it once. A native balance is listed as "PMN" and any
     * other balance by its asset code. It returns the field itself.
     */
    private fun getAssetList(): List<String> {
        val list = AssetRegistry.getInstance().getSaleBalances(isFromCF)
        for (balance in list) {
            if (balance.assetType == "native") {
                assetList.add("PMN")
            } else {
                assetList.add(balance.assetCode.get())
            }
        }
        return assetList
    }

    /**
     * Builds ten label and value rows in a fixed order from a payment result body. Each row is
     * added in its own try, so a failure on one field still leaves the others. A status of "0"
     * gives the successful label, and any other status, including a null body, gives the
     * unsuccessful one.
     */
    private fun getListFromJson(jsonRequestBody: JsonRequestBody?): List<InvoiceItem> {

        val list = ArrayList<InvoiceItem>()


        try {
            if (jsonRequestBody?.optString("status").equals("0")) {
                list.add(
                    InvoiceItem(
                        getString(R.string.status), getString(R.string.successful)
                    )
                )
            } else {
                list.add(
                    InvoiceItem(
                        getString(R.string.status), getString(R.string.unsuccessful)
                    )
                )
            }
        } catch (e: Exception) {

        }

        try {

            list.add(
                InvoiceItem(
                    getString(R.string.RRN), jsonRequestBody?.optString("rrn")
                )
            )
        } catch (e: Exception) {
        }

        try {

            list.add(
                InvoiceItem(
                    getString(R.string.cardNumberMasked), jsonRequestBody?.optString("cardnumber_masked")
                )
            )
        } catch (e: Exception) {
        }

        try {

            list.add(
                InvoiceItem(
                    getString(R.string.TrackingCode), jsonRequestBody?.optString("order_id")
                )
            )
        } catch (e: Exception) {
        }

        try {

            // The price passes through formatNumber and is then followed by the IRR string
            // resource with no space.
            list.add(
                InvoiceItem(
                    getString(R.string.price), AppUtils.formatNumber(jsonRequestBody?.optString("price")) +
                            getString(R.string.IRR)
                )
            )
        } catch (e: Exception) {

        }

        try {

            list.add(
                InvoiceItem(
                    getString(R.string.receiver), jsonRequestBody?.optString("destination")
                )
            )
        } catch (e: Exception) {
        }


        try {

            list.add(
                InvoiceItem(
                    getString(R.string.asset_code), jsonRequestBody?.optString("code")
                )
            )
        } catch (e: Exception) {
        }


        try {

            list.add(
                InvoiceItem(
                    getString(R.string.asset_amount), jsonRequestBody?.optString("amount")
                )
            )
        } catch (e: Exception) {
        }

        try {
            list.add(
                InvoiceItem(
                    getString(R.string.hash), jsonRequestBody?.optString("hash")
                )
            )
        } catch (e: Exception) {
        }

        try {
            list.add(
                InvoiceItem(
                    getString(R.string.ledger), jsonRequestBody?.optString("ledger")
                )
            )
        } catch (e: Exception) {
        }

        return list
    }

    /**
     * Builds the intent for PaymentInitiator with Type "1", the token and the order id as an Int.
     * The pre-invoice dialog starts it with request code 101, which onActivityResult handles.
     */
    private fun intentBANK(
        mpl: Class<PaymentInitiator>,
        token: String,
        orderId: Int
    ): Intent {
        val myIntent = Intent(this, mpl)
        myIntent.putExtra("Type", "1")
        myIntent.putExtra("Token", token)
        myIntent.putExtra("OrderID", orderId)
        return myIntent
    }

    /**
     * Turns a payload into rows whose titles come from dictionary and whose values come from the
     * payload, in entrySet order. Keys without a dictionary entry are dropped. toString on a JSON
     * string keeps its quotes, hence the replace calls. Example: payload {"price":"5000"} with
     * dictionary {"price":"Amount"} gives one row, Amount / 5000.
     */
    private fun manageDataForConfirmMPL(payload: JsonObject): ArrayList<InvoiceItem> {
        confirmList.clear()
        DebugLog.log("payload confirm : $payload")
        DebugLog.log("dictionary confirm : $dictionary")

        for (ob in payload.entrySet()) {
            val item = InvoiceItem()
            try {
                val key = dictionary[ob.key]
                val value = payload[ob.key]
                if (key != null && value != null) {
                    item.setTitle(key.toString().replace("\"", ""))
                    item.setValue(value.toString().replace("\"", ""))
                    confirmList.add(item)
                }
            } catch (e: Exception) {

            }
        }
        return confirmList
    }

     /**
      * Looks up the issuer for the code, using an empty string for a null code, and asks the
      * exchange endpoint for price and limits. On success it sets unitPrice, the price text and
      * both limits, updates the title and recomputes the total for whatever amount is already
      * typed. On failure it hides the loader and shows the error.
      */
     fun getMinAndMAxPrice(assetCode: String?) {

        var assetIssuer = AssetRegistry.getInstance().getIssuer(assetCode ?: "")

        WalletApiClient.getInstance(this).getExchange(assetCode, assetIssuer,
            object : ExchangeCallback {

                override fun callback(
                    isOk: Boolean,
                    saleLimitMin: Float?,
                    saleLimitMax: Float?,
                    irr: String?,
                    errorMessage: String?
                ) {
                    if (isOk) {
                        unitPrice = irr?.toLong()!!
                        tv_prc.text = AppUtils.formatNumber(irr.toString())
                        // First shows the limit in Persian digits and parses its English-digit
                        // form. If either step throws, both the text and the value fall back to
                        // the plain Float string.
                        try {

                            tv_min.text = PersianDigitsFormatter.formatToPersian(saleLimitMin.toString())
                            min__Price= BigDecimal(AppUtils.toEnglishDigits(saleLimitMin.toString()))

                        } catch (e: Exception) {
                            tv_min.text = (saleLimitMin.toString())
                            min__Price = BigDecimal(saleLimitMin.toString())
                        }

                        try {

                            tv_max.text = PersianDigitsFormatter.formatToPersian(saleLimitMax.toString())
                            max__Price= BigDecimal(AppUtils.toEnglishDigits(saleLimitMax.toString()))

                        } catch (e: Exception) {
                            tv_max.text = (saleLimitMax.toString())
                            max__Price = BigDecimal(saleLimitMax.toString())
                        }

                        pb_loading.visibility = View.GONE
                        // The parameter assetCode shadows the field, so this@ReceiveActivity is
                        // needed to read the field in the title.
                        tv_title_assetVal.text = getString(R.string.coin_number)+" (${this@ReceiveActivity.assetCode})"
                        manageSumPrice(et_asset_amount.text.toString())
                    }
                    else{
                        pb_loading.visibility = View.GONE
                        ToastUtils.showError(this@ReceiveActivity,errorMessage)
                    }
                }

            })

    }

    /**
     * Shows the CF agreement row only for codes that start with "CF". It enables confirm only when
     * every required condition holds: the contract box always, the CF box for CF codes, and status
     * ENABLED when direct debit is checked. Example: code "CFA" with direct debit and both boxes
     * ticked stays disabled at status PENDING (1) and becomes enabled at status 0.
     */
    fun manageCheckBox(
        ll: LinearLayout,
        btn: Button,
        cfCheck: Boolean,
        agreeCheck: Boolean,
        code: String,
        isDirectDebit: Boolean,
        directDebitStatus : Int?

    ) {
        if (code.startsWith("CF") && isDirectDebit) {
            ll.visibility = View.VISIBLE
            btn.isEnabled = cfCheck && agreeCheck
                    && directDebitStatus != null && directDebitStatus == ENABLED
        } else if (code.startsWith("CF") && !isDirectDebit) {
            ll.visibility = View.VISIBLE
            btn.isEnabled = cfCheck && agreeCheck
        } else if (!code.startsWith("CF") && isDirectDebit) {
            ll.visibility = View.GONE
            btn.isEnabled = agreeCheck
                    && directDebitStatus != null && directDebitStatus == ENABLED

            Log.i("MyError",(btn.isEnabled.toString()+ "   " + directDebitStatus))
        }else if (!code.startsWith("CF") && !isDirectDebit) {
            ll.visibility = View.GONE
            btn.isEnabled = agreeCheck
        }

    }

    /**
     * The total is amount × unitPrice rounded to the nearest whole number and then formatted.
     * Example: "2.5" × 120000 = 300000.0, which becomes "300000" before formatNumber. Text that
     * does not parse, including an empty field, clears the total and hides its row.
     */
    fun manageSumPrice(amount: String){

        try {

            val priceValue =
                amount.toDouble() * this.unitPrice

            tv_sum_prc.text = AppUtils.formatNumber(AppUtils.toEnglishDigits(BigDecimal.valueOf(
                priceValue.roundToLong()).toPlainString())
            )

            ll_contain_sum_prc.visibility = View.VISIBLE

        } catch (e: Exception) {
            tv_sum_prc.text = ""
            ll_contain_sum_prc.visibility = View.GONE
        }
    }

    /**
     * Handles results from three screens by request code. Only the 101 success codes, resultCode 0
     * for request 100 and RESULT_OK for IRT_PAY_CODE lead to a confirmation call.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // result of the Parsian payment screen
        if (requestCode == 101) {
            // Codes 1 and -1 (RESULT_OK) both confirm with the "enData" extra, or with null when
            // no data came back. Codes 2 and 5 show their own fixed texts, and every other code
            // shows a generic one.
            when(resultCode){
                2->ToastUtils.showError(activity, "\u062e\u0637\u0627 \u062f\u0631 \u062b\u0628\u062a \u062f\u0631\u062e\u0648\u0627\u0633\u062a \u067e\u0631\u062f\u0627\u062e\u062a")
                1 ->{
                    pb_loading.visibility = View.VISIBLE
                    val enData = data?.getStringExtra("enData")
                    confirmRequest(enData)
                }
                -1-> {
                    pb_loading.visibility = View.VISIBLE
                    val enData = data?.getStringExtra("enData")
                    confirmRequest(enData)
                }
                5-> ToastUtils.showError(activity, "\u062e\u0637\u0627\u06cc \u062f\u0627\u062e\u0644\u06cc \u06a9\u062a\u0627\u0628\u062e\u0627\u0646\u0647 \u062f\u0631 \u062b\u0628\u062a \u062f\u0631\u062e\u0648\u0627\u0633\u062a \u067e\u0631\u062f\u0627\u062e\u062a")
                else->ToastUtils.showError(activity, "\u062e\u0637\u0627")
            }
        }

        // result of the Sadad payment module
        if (requestCode == 100) { if (resultCode == 0) {

            // On code 0 the extras are packed into a JSON object, its text is base64-encoded and
            // the result goes to confirmRequest. Each put has its own guard, so a missing key or
            // null data is skipped instead of stopping the flow. Codes 1, -1 and -7 map to string
            // resources, and any other code shows nothing.
            pb_loading.visibility = View.VISIBLE

            val paymentResult = JsonRequestBody()

            try {
                paymentResult.put("token", data!!.getStringExtra("token"))
            } catch (e: Exception) {
            }

            try {
                paymentResult.put("terminalId", data!!.getStringExtra("terminalId"))
            } catch (e: Exception) {
            }

            try {
                paymentResult.put("resCode", data!!.getStringExtra("resCode"))
            } catch (e: Exception) {
            }

            try {
                paymentResult.put("amount", data!!.getStringExtra("amount"))
            } catch (e: Exception) {
            }


            val d = paymentResult.toString()

            // Kotlin's toByteArray uses UTF-8 by default, matching the charset used to turn the
            // base64 bytes back into a String.
            val bytes: ByteArray = d.toByteArray()
            val base64: String =
                String(Base64Utils.encodeBase64(bytes), Charsets.UTF_8)

            confirmRequest(base64)

            }
            else if (resultCode == 1) {
                ToastUtils.showError(activity, getString(R.string.sadad_code_1))
            } else if (resultCode == -1) {

                ToastUtils.showError(activity, getString(R.string.sadad_code_manfi1))
            } else if (resultCode == -7) {
                ToastUtils.showError(activity, getString(R.string.sadad_code_manfi7))
            }
        }

        // On RESULT_OK the hex hash kept from the token step is converted to bytes and signed,
        // then sent with the original hex string. Other result codes are ignored.
        if(requestCode == IRT_PAY_CODE) {
            when (resultCode) {
                RESULT_OK -> {
                    val hashBytes = Util.hexToBytes(xdrHash)
                    val signedXrdHash = MessageSigner.signBytes(this, hashBytes)

                    payWithIrtRequest(signedXrdHash, xdrHash)
                }}

        }
    }

    override fun onPause() {
        super.onPause()
        isActivityRunning = false

    }

    override fun onResume() {
        super.onResume()
        isActivityRunning = true

    }

    /**
     * Disables sendPayment while the request runs and enables it again on both outcomes. On
     * success it shows the invoice dialog built from the returned payload and dictionary, the same
     * way confirmRequest does.
     */
    private fun payWithIrtRequest(signedXrdHash: String, hash: String) {
        pb_loading.visibility = View.VISIBLE
        sendPayment.setEnabled(false)

        WalletApiClient.getInstance(this).confirmPayment(signedXrdHash, hash

        ) { isOk, refundFinalData, errorMessage ->
           if (isOk){
              pb_loading.visibility = View.GONE
              dictionary = refundFinalData?.dictionary!!
              val transactoionDetail = refundFinalData.payload!!
              val list = manageDataForConfirmMPL(transactoionDetail)
               showDialogFactor(list, refundFinalData.payload)
               sendPayment.setEnabled(true)
           }else{
             sendPayment.setEnabled(true)
               pb_loading.visibility = View.GONE
               ToastUtils.showError(this, errorMessage)
           }
        }
    }

    /**
     * Selects the first entry equal to the code and falls back to position 0 when nothing matches.
     * Example: with list [PMN, CFA], "CFA" selects position 1 and "XYZ" selects position 0.
     */
    private fun setSpinnerAssetWithIntent(assetCode: String?) {
        var index = 0
        for (i in assetList.indices) {

           if (assetCode == assetList[i]) {

               index = i
               break
           }

        }
        spinner.setSelection(index)
    }

    /**
     * Adding "PMN" to an empty list makes sure the adapter has at least one entry, so
     * assetList[position] in the selection listener is always valid. The preselection uses
     * assetCode as onCreate resolved it.
     */
    private fun setUpSpinner(){
        if (assetList.isEmpty()) {
            assetList.add("PMN")
        }

        val asa = AssetSpinnerAdapter(this@ReceiveActivity,
            android.R.layout.simple_spinner_item, assetList
        )
        asa.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        spinner.adapter = asa

        if(assetCode.isNotEmpty()) {
            setSpinnerAssetWithIntent(assetCode)
        }
    }

    /**
     * Resolves the asset code, chooses visible sections from isFromReceiveBTN, lets the
     * production/test switch override some of them, then shows the address and QR code and wires
     * the listeners. The limit fetch for the buy modes starts before the spinner exists.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.content_receive)

        // SYSTEM_UI_FLAG_LIGHT_STATUS_BAR exists only from API 23 (M), hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        }

        if(intent.hasExtra("assetCode")) {

            // The code is uppercased so that an extra such as "pmn" matches the "PMN" spinner
            // entry.
            assetCode = intent?.extras?.getString("assetCode")!!.uppercase()

            Log.i("MyCode", "3 $assetCode")
        }
        else{
            assetCode = "PMN"

            Log.i("MyCode", "4 $assetCode")
        }

        // Null means both receive and buy sections. true shows receive only and skips the limit
        // fetch. false shows buy only.
        if(isFromReceiveBTN != null) {
            if (isFromReceiveBTN!!) {
                rl.visibility = View.VISIBLE
                llBuyBed.visibility = View.GONE
                rl_buy.visibility = View.GONE
                btn_qr_code_generator.visibility = View.GONE
                ll_lounch_wallet_app.visibility = View.VISIBLE
                ll_deposit_withdraw_CF.visibility = View.VISIBLE
                ll_deposit_withdraw_KCH.visibility = View.GONE
                cv_test_warning.visibility = View.VISIBLE
            }
            else{
                tv_buy.text = getString(R.string.buy)
                getMinAndMAxPrice(assetCode)

                rl.visibility = View.GONE
                llBuyBed.visibility = View.VISIBLE
                rl_buy.visibility = View.VISIBLE
                btn_qr_code_generator.visibility = View.GONE
                ll_lounch_wallet_app.visibility = View.GONE
                ll_deposit_withdraw_CF.visibility = View.GONE
                ll_deposit_withdraw_KCH.visibility = View.VISIBLE
                cv_test_warning.visibility = View.GONE
            }

        } else {
            tv_buy.text = getString(R.string.buy)
            getMinAndMAxPrice(assetCode)

            rl.visibility = View.VISIBLE
            llBuyBed.visibility = View.VISIBLE
            rl_buy.visibility = View.VISIBLE
            btn_qr_code_generator.visibility = View.VISIBLE
            ll_lounch_wallet_app.visibility = View.VISIBLE
            ll_deposit_withdraw_CF.visibility = View.VISIBLE
            ll_deposit_withdraw_KCH.visibility = View.VISIBLE
            cv_test_warning.visibility = View.VISIBLE
        }

        // The order matters: the list must be filled before the adapter is built, and the listener
        // is attached after the preselection.
        getAssetList()
        setUpSpinner()
        SpinnersOnItemClick()

        setSupportActionBar(this.tb)

        var pubAddress = ""

        // Runs after the mode block, so in test mode the deposit, withdraw and buy sections are
        // hidden whatever mode was chosen. Production uses the account's public key for caCode,
        // while test uses the test public key and shows the test-network request row.
        if (AppUtils.isProduction()) {
            rl.setBackgroundResource(R.color.colorAccent)
            tv_warning_ReceiveActivity.visibility = View.GONE


            pubAddress = WalletApplication.accountStore().getPublicKey(AppUtils.caCode())

            ll_test_network.visibility = View.GONE

            btn_request_for_test_network.setBackgroundResource(R.drawable.ripple)
            iv_copy_address.setBackgroundResource(R.drawable.ripple)
            sendPayment.setBackgroundResource(R.drawable.ripple)
        } else {
            ll_deposit_withdraw_CF.visibility = View.GONE
            rl.setBackgroundResource(R.color.testRed)

            pubAddress= WalletApplication.accountStore().getTestPublicKey()

            ll_deposit_withdraw_KCH.visibility = View.GONE
            ll_test_network.visibility = View.VISIBLE


            tv_warning_ReceiveActivity.visibility = View.VISIBLE

            btn_request_for_test_network.setBackgroundResource(R.drawable.ripple_test)
            iv_copy_address.setBackgroundResource(R.drawable.ripple_test)
            sendPayment.setBackgroundResource(R.drawable.ripple_test)

            llBuyBed.visibility = View.GONE
        }

        // The same pubAddress is shown as text, encoded in the QR code and copied by the copy
        // button.
        tv_public_key.text = pubAddress

        tv_calrerex_address.text = WalletApplication.accountStore().getCalrerexAddress(AppUtils.caCode()) + "*corvia.example"

        generateQRCode(pubAddress, qrImageView, 500)

        iv_copy_address.setOnClickListener {
            copyAddressToClipBoard(pubAddress, "BlockEQ Address_Segment")

        }

        // The address is read again from the account store on each click, so it reflects any
        // update saved by getAndUpdateKycData after onCreate.
        iv_copy_calrerex_address.setOnClickListener {
            copyAddressToClipBoard(WalletApplication.accountStore().getCalrerexAddress(AppUtils.caCode()) + "*corvia.example",
                "Corvia Id")
        }

        // Checks that the amount is not empty, normalizes it through Double, checks the limits and
        // then requests a token. Text that fails to parse shows the invalid-amount toast.
        sendPayment.setOnClickListener {


            try {
                var inputSum = et_asset_amount.text.toString()
                if (inputSum.isNotEmpty()) {
                    try {

                        // Passing the text through Double normalizes it: "05" becomes "5.0". Large
                        // values come out in exponent form, for example "1.0E7". BigDecimal
                        // accepts that form, and this normalized string is what gets sent to
                        // getTokenForMpl.
                        inputSum = inputSum.toDouble().toString()

                        // compareTo returns 1 when the left side is larger. Example with min 10
                        // and max 1000: input "5" becomes "5.0", is below the minimum, shows the
                        // error and stops the click.
                        if (min__Price.compareTo(BigDecimal.ZERO) == 1 && max__Price.compareTo(
                                BigDecimal.ZERO
                            ) == 1
                        ) {
                            if (min__Price.compareTo(BigDecimal(inputSum)) == 1) {
                                ToastUtils.showError(
                                    this,
                                    resources.getString(R.string.less_than_minimum) + " . " + resources.getString(
                                        R.string.min_value_is
                                    ) + " " + min__Price
                                )
                                return@setOnClickListener
                            }

                            // Continuing the example, input "2000" becomes "2000.0", is above the
                            // maximum of 1000, shows the error and stops the click.
                            if (BigDecimal(inputSum).compareTo(max__Price) == 1) {
                                ToastUtils.showError(
                                    this,
                                    resources.getString(R.string.more_than_maxmimum) + " . " + resources.getString(
                                        R.string.max_value_is
                                    ) + " " + max__Price
                                )
                                return@setOnClickListener
                            }
                        } else {
                            ToastUtils.showError(this, getString(R.string.server_error))
                        }


                        // Disabled until the token callback, which enables it again on both
                        // success and failure.
                        sendPayment.isEnabled = false
                        pb_loading.visibility = View.VISIBLE

                        AppUtils.hideKeyboard(activity)
                        // Random id below 900000000, sent with the token request and later used as
                        // the order id for the "parsian" gateway. Every value below 900000000 fits
                        // in an Int, so toInt there does not overflow.
                        val hbTransId = (Math.random() * 900000000).toInt().toString()

                        var issuer = ""


                        // The issuer stays an empty string when the registry returns null or
                        // throws.
                        try {
                            val code = AssetRegistry.getInstance().getIssuer(assetCode)
                            if (code != null){
                                issuer = code
                            }
                        }catch (e:java.lang.Exception){

                        }

                        WalletApiClient.getInstance(this).getTokenForMpl(
                            inputSum, null, hbTransId, "",
                            issuer,
                            object : MplTokenCallback {
                                override fun onResult(
                                    contractLink: String?,
                                    token: String?,
                                    isOk: Boolean,
                                    message: String?,
                                    errorMessage: String?,
                                    exchange_rate: String?,
                                    price: String?,
                                    amount: String?,
                                    code: String?,
                                    gateway: String?,
                                    link: String?,
                                    disclaimerLink: String?,
                                    directDebitStatus: Int?,
                                    display_direct_debit: Boolean?,
                                    hash : String?
                                ) {

                                    // On success the token, gateway and hash go into fields before
                                    // the dialog opens, because onActivityResult and
                                    // confirmRequest read them after the payment screens return.
                                    if (isOk) {
                                        AnalyticsLogger.logBuyToken(
                                            false,
                                            amount, code, this@ReceiveActivity
                                        )

                                        sendPayment.isEnabled = true
                                        pb_loading.visibility = View.GONE
                                        amountEvent = amount!!

                                        tokenForConfirm = token ?: ""
                                        gateWay = gateway!!
                                        if (!hash.isNullOrEmpty())
                                            xdrHash = hash

                                        showDialogPreInvois(
                                            exchange_rate,
                                            price,
                                            amount,
                                            code,
                                            tokenForConfirm,
                                            hbTransId,
                                            contractLink!!,
                                            gateway,
                                            link!!,
                                            disclaimerLink!!,
                                            directDebitStatus, display_direct_debit, hash
                                        )

                                    } else {
                                        ToastUtils.showError(this@ReceiveActivity, errorMessage)
                                        sendPayment.isEnabled = true
                                        pb_loading.visibility = View.GONE
                                    }
                                }

                            }, assetCode)
                    } catch (ex: Exception) {
                        ToastUtils.showError(this, resources.getString(R.string.invalid_amount))
                    }

                } else {
                    ToastUtils.showError(this, this.getString(R.string.enter_amount))
                }
            } catch (ex: Exception) {
            }
        }

        btn_request_for_test_network.setOnClickListener {
            requestTokenForTestNetwork(pubAddress)
        }

        btn_qr_code_generator.setOnClickListener {
            startActivity(QrCodeGeneratorActivity.createIntent(this, assetCode))
        }

        // Tapping a limit copies it into the amount field, converting the shown digits back to
        // English and removing commas. The text watcher then recomputes the total.
        tv_max?.setOnClickListener {
            et_asset_amount?.setText( AppUtils.toEnglishDigits(tv_max?.text.toString()).replace(",",""))
        }
        tv_min?.setOnClickListener {
            et_asset_amount?.setText( AppUtils.toEnglishDigits(tv_min?.text.toString()).replace(",",""))
        }

        // TYPE_CLASS_NUMBER allows digits only. The rule is set
        // once, for the asset resolved at creation.
        if (AssetRegistry.getInstance().getAssetDecimal(assetCode) == 0){
            et_asset_amount.inputType = InputType.TYPE_CLASS_NUMBER
        }
        else{
            // Assigning filters replaces any filters already on the field.
            // DecimalDigitsInputFilter gets 20 and the decimal count of the asset resolved at
            // creation.
            et_asset_amount.filters = arrayOf<InputFilter>(
                DecimalDigitsInputFilter(
                    20,
                    AssetRegistry.getInstance().getAssetDecimal(assetCode)
                )
            )
        }

        rl_main?.setOnClickListener {
            AppUtils.hideKeyboard(this)
        }

        // Picks the help image with the same three-way split of isFromReceiveBTN that onCreate
        // uses for the sections.
        iv_help.setOnClickListener {
            if (isFromReceiveBTN == null) {
                DebugLog.log("1")
                DialogHelper.showImageDialog(DialogHelper.receiveAndBuyTokenUrl, this)
            } else if (isFromReceiveBTN!!) {
                DebugLog.log("2")
                DialogHelper.showImageDialog(DialogHelper.receiveTokenUrl, this)
            } else {
                DebugLog.log("3")
                DialogHelper.showImageDialog(DialogHelper.buyTokenUrl, this)
            }
        }

        // Recomputes the total after every edit, including edits made by the limit taps.
        et_asset_amount.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(editable: Editable?) {
                manageSumPrice(editable.toString())
            }

            override fun beforeTextChanged(sequence: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(sequence: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })

        // KYC data is fetched only in production, matching the branch that shows the production
        // address.
        if (AppUtils.isProduction()) {
            getAndUpdateKycData()
        }

        // Shares the displayed address text through a chooser; an exception from startActivity is
        // ignored.
        iv_share_inviletr.setOnClickListener {
            try {
                val intent = Intent(Intent.ACTION_SEND)
                intent.type = "text/plain"
                intent.putExtra(Intent.EXTRA_TEXT, tv_calrerex_address.text.toString())
                startActivity(Intent.createChooser(intent, "choose one"))
            } catch (e: java.lang.Exception) {

            }
        }

        // Shares the displayed public key text through a chooser; an exception from startActivity
        // is ignored.
        iv_share_qrCode.setOnClickListener {
            try {
                val shareIntent = Intent(Intent.ACTION_SEND)
                shareIntent.type = "text/plain"
                shareIntent.putExtra(Intent.EXTRA_TEXT,tv_public_key.text.toString())
                startActivity(Intent.createChooser(shareIntent, "choose one"))
            }
            catch (e: java.lang.Exception){
            }
        }

        iv_back.setOnClickListener {
            onBackPressed()
            finish()
        }
    }

    /**
     * The up arrow closes the screen. Every other item returns false.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                finish()
                return true
            }
        }
        return false
    }


    /**
     * The button stays unclickable while the request runs. On success the text returned as
     * errorMessage is shown as a success toast, then WalletActivity opens and this screen
     * finishes.
     */
    fun requestTokenForTestNetwork(pubAddress: String) {
        pb_loading.visibility = View.VISIBLE
        btn_request_for_test_network.isClickable = false
        WalletApiClient.getInstance(this).requestTestNetwork(pubAddress, object:SettingsInfo{
            override fun onResult(isOk: Boolean, errorMessage: String?) {
                if (isOk) {
                    pb_loading.visibility = View.GONE
                    btn_request_for_test_network.isClickable = true
                    ToastUtils.showSuccess(this@ReceiveActivity, errorMessage)
                    startActivity(
                        Intent(this@ReceiveActivity, WalletActivity::class.java)
                    )
                    finish()

                } else {
                    pb_loading.visibility = View.GONE
                    btn_request_for_test_network.isClickable = true

                    ToastUtils.showError(this@ReceiveActivity, errorMessage)
                }
            }

        })
    }

    /**
     * Builds the pre-invoice dialog from the token response and saved profile data. manageCheckBox
     * gates the confirm button, and the confirm click routes the payment. Nothing is shown when
     * the screen is not resumed.
     */
    fun showDialogPreInvois(
        exchange_rate: String?,
        price: String?,
        amount: String?,
        code: String?,
        token: String,
        orderId: String?,
        contractLink: String,
        gateway: String,
        link: String?,
        disclaimerLink: String,
        directDebitStatus : Int?,
        display_direct_debit : Boolean?,
        hash : String?
    ) {

        if (isActivityRunning) {

            val builder = AlertDialog.Builder(this@ReceiveActivity)

            val inflater =
                getSystemService(LAYOUT_INFLATER_SERVICE) as LayoutInflater
            val xmlLayoutSearch =
                inflater.inflate(R.layout.dialog_proforma_invoice, null)
            builder.setView(xmlLayoutSearch)

            builder.create()

            val exit = builder.show()
            // ColorDrawable(0) is fully transparent, so only the inflated layout's own background
            // shows.
            exit?.window?.setBackgroundDrawable(ColorDrawable(0))

            val sharedPreferencesHandler =
                SharedPreferencesHandler(this)

            // The IRT option appears only when the token step returned a hash, because that path
            // signs xdrHash.
            if (!hash.isNullOrEmpty()){
                xmlLayoutSearch.rb_irt.visibility = View.VISIBLE
            }else{
                xmlLayoutSearch.rb_irt.visibility = View.GONE
            }

            // A null flag leaves the direct-debit option at the layout's default visibility.
            if(display_direct_debit != null) {
                if (display_direct_debit) {
                    xmlLayoutSearch.rb_direct_debit.visibility = View.VISIBLE
                } else {
                    xmlLayoutSearch.rb_direct_debit.visibility = View.GONE
                }
            }

            xmlLayoutSearch.tv_price_dialog.text = AppUtils.formatNumber(exchange_rate) + " " + getString(
                R.string.IRR
            )
            xmlLayoutSearch.tv_bp_to_pmn_dialog.text = (amount)
            xmlLayoutSearch.tv_code_dialog.text = (code)
            xmlLayoutSearch.tv_price_sum_dialog.text =
                AppUtils.formatNumber(price) + " " + getString(R.string.IRR)
            xmlLayoutSearch.tv_calrerex_address_dialog.text =
                (WalletApplication.accountStore().getCalrerexAddress(AppUtils.caCode()))
            // This field is filled with AppUtils.caCode(), not with the public key.
            xmlLayoutSearch.tv_public_key_dialog.text = (AppUtils.caCode())

            val name = sharedPreferencesHandler.loadFirstName()

            // A null or empty value shows the not-registered text in red instead of the name; the
            // same rule applies to the family name and national code below.
            when (name.isNullOrEmpty()) {
                true -> {
                    xmlLayoutSearch.tv_name_dialog.apply {
                        this.setTextColor(resources.getColor(R.color.md_red_400))
                        this.text = resources.getString(R.string.not_registered)
                    }
                }
                false -> {
                    xmlLayoutSearch.tv_name_dialog.text = sharedPreferencesHandler.loadFirstName()
                }
            }

            val family = sharedPreferencesHandler.loadFamily()

            when (family.isNullOrEmpty()) {
                true -> {
                    xmlLayoutSearch.tv_family_dialog.apply {
                        this.setTextColor(resources.getColor(R.color.md_red_400))
                        this.text = resources.getString(R.string.not_registered)
                    }
                }
                false -> {
                    xmlLayoutSearch.tv_family_dialog.text = sharedPreferencesHandler.loadFamily()
                }
            }

            val nationalCode = sharedPreferencesHandler.loadNationalCode()

            when (nationalCode.isNullOrEmpty()) {
                true -> {
                    xmlLayoutSearch.tv_national_code_dialog.apply {
                        this.setTextColor(resources.getColor(R.color.md_red_400))
                        this.text = resources.getString(R.string.not_registered)
                    }
                }
                false -> {
                    xmlLayoutSearch.tv_national_code_dialog.text = sharedPreferencesHandler.loadNationalCode()
                }
            }

            // This field is filled with the saved phone number.
            xmlLayoutSearch.tv_email_address_dialog.text = sharedPreferencesHandler.loadPhoneNumber()

            // region Sales Contract ---------------------------------------------------------------

            val s = SpannableString(getString(R.string.IAcceptTheSalesContract))
            // Tapping the link dismisses the dialog and then opens the contract in
            // WebViewActivity; reaching the dialog again takes a new sendPayment tap.
            val clickableSpan = object : ClickableSpan() {
                override fun onClick(textView: View) {
                    val intent = WebViewActivity.createIntent(
                        this@ReceiveActivity,
                        getString(R.string.SalesContract),
                        contractLink
                    )

                    exit.dismiss()
                    startActivity(intent)
                }
            }
            // the spans cover the link words of the localized text
            when (SettingsHelper.getInstance().isRtl) {
                true -> {
                    // The offsets are character positions in the localized string, with the end
                    // excluded: 0–18 for RTL and 15–43 otherwise. setSpan throws when the end is
                    // past the text length, so these numbers must change whenever the translated
                    // text changes.
                    s.setSpan(clickableSpan, 0, 19, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                    s.setSpan(ForegroundColorSpan(Color.BLUE), 0, 19,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                }

                false -> {
                    s.setSpan(clickableSpan, 15, 44, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                    s.setSpan(ForegroundColorSpan(Color.BLUE), 15, 44,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                }
            }
            xmlLayoutSearch.tv_i_accept_the_sales_contract.apply {
                text = s
                movementMethod = LinkMovementMethod.getInstance()
            }

            // endregion -----------------------------------------------------------------------

            // region CF Agreement -------------------------------------------------------------

            val cfTerms = SpannableString(getString(R.string.cf_agreement_text))
            // Same pattern as the contract link, opening the disclaimer link instead.
            val clickableSpanCfAgreement = object : ClickableSpan() {
                override fun onClick(textView: View) {
                    val intent = WebViewActivity.createIntent(
                        this@ReceiveActivity,
                        getString(R.string.disclaimer),
                        disclaimerLink
                    )

                    exit.dismiss()
                    startActivity(intent)
                }
            }

            when (SettingsHelper.getInstance().isRtl) {
                true -> {
                    // Same offset rule: characters 0–10 for RTL and 12–29 otherwise.
                    cfTerms.setSpan(clickableSpanCfAgreement, 0, 11,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                    cfTerms.setSpan(ForegroundColorSpan(Color.BLUE), 0, 11,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                }

                false -> {
                    cfTerms.setSpan(clickableSpanCfAgreement, 12, 30, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                    cfTerms.setSpan(ForegroundColorSpan(Color.BLUE), 12, 30,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                }
            }
            xmlLayoutSearch.tv_cf_agreement.apply {
                text = cfTerms
                movementMethod = LinkMovementMethod.getInstance()
            }

            // endregion ---------------------------------------------------------------------------

            var isCheckAgreement = false
            // Both flags start false and are captured by the listeners below, so the first
            // manageCheckBox call leaves confirm disabled.
            var isCheckCfAgreement = false

            manageCheckBox(
                xmlLayoutSearch.ll_cf_check,
                xmlLayoutSearch.btn_confirm,
                isCheckCfAgreement, isCheckAgreement, code!!, xmlLayoutSearch.rb_direct_debit.isChecked, directDebitStatus
            )

            // Each checkbox change reruns manageCheckBox with the current radio state and status.
            xmlLayoutSearch.cb_accept_contract.setOnCheckedChangeListener { buttonView, isChecked ->
                isCheckAgreement = isChecked

                manageCheckBox(
                    xmlLayoutSearch.ll_cf_check,
                    xmlLayoutSearch.btn_confirm,
                    isCheckCfAgreement, isCheckAgreement, code!!, xmlLayoutSearch.rb_direct_debit.isChecked, directDebitStatus
                )

            }

            xmlLayoutSearch.cb_cf_agreement.setOnCheckedChangeListener { buttonView, isChecked ->
                isCheckCfAgreement = isChecked

                manageCheckBox(
                    xmlLayoutSearch.ll_cf_check,
                    xmlLayoutSearch.btn_confirm,
                    isCheckCfAgreement, isCheckAgreement, code!!, xmlLayoutSearch.rb_direct_debit.isChecked, directDebitStatus
                )

            }

            // Changing the payment method reruns the gate because direct debit adds the status
            // condition. For direct debit the invitation text shows for CANCELLED, PENDING and
            // REJECTED; a null or unknown status leaves it as it was.
            xmlLayoutSearch?.rg_payment_methods?.setOnCheckedChangeListener { group, checkedId ->

                when (checkedId) {
                    R.id.rb_direct_debit -> {

                        manageCheckBox(
                            xmlLayoutSearch.ll_cf_check,
                            xmlLayoutSearch.btn_confirm,
                            isCheckCfAgreement, isCheckAgreement, code!!, xmlLayoutSearch.rb_direct_debit.isChecked, directDebitStatus
                        )

                       when(directDebitStatus) {
                           ENABLED -> xmlLayoutSearch?.tv_invite_to_create_token?.visibility = View.GONE
                           CANCELLED -> xmlLayoutSearch?.tv_invite_to_create_token?.visibility = View.VISIBLE
                           PENDING -> xmlLayoutSearch?.tv_invite_to_create_token?.visibility = View.VISIBLE
                           REJECTED -> xmlLayoutSearch?.tv_invite_to_create_token?.visibility = View.VISIBLE
                       }

                    }
                    R.id.rb_shaparak -> {


                        manageCheckBox(
                            xmlLayoutSearch.ll_cf_check,
                            xmlLayoutSearch.btn_confirm,
                            isCheckCfAgreement, isCheckAgreement, code!!, xmlLayoutSearch.rb_direct_debit.isChecked, directDebitStatus
                        )
                        xmlLayoutSearch?.tv_invite_to_create_token?.visibility = View.GONE
                    }
                }


            }


            // The dialog is dismissed first. Routing then goes in this order: direct debit when
            // ENABLED and checked, then the IRT radio, then the gateway string from the token
            // step.
            xmlLayoutSearch.btn_confirm.setOnClickListener {
                exit.dismiss()

                if (directDebitStatus == ENABLED && xmlLayoutSearch.rb_direct_debit.isChecked) {
                    pb_loading.visibility = View.VISIBLE
                    // The amount is parsed to Float. The response is handled the same way as in
                    // confirmRequest.
                    WalletApiClient.getInstance(this).payDirectDebit(code, amount?.toFloat()!!,
                        AppUtils.caCode(), object : ConfirmMplCallback {

                        override fun onResult(confirmMplData: ConfirmMplData?, isOk: Boolean, errorMessage: String?) {
                            pb_loading.visibility = View.GONE
                            if (isOk) {

                                if (confirmMplData?.payload?.get("status")?.asString.equals("0")) {
                                    dictionary = confirmMplData?.dictionary!!
                                    val transactoionDetail = confirmMplData.payload!!
                                    val list = manageDataForConfirmMPL(transactoionDetail)
                                    showDialogFactor(list, confirmMplData.payload)

                                } else {
                                    ToastUtils.showError(activity, errorMessage)
                                }

                            } else {
                                pb_loading.visibility = View.GONE
                                ToastUtils.showError(activity, errorMessage)
                            }
                        }
                    })
                } else if (xmlLayoutSearch.rb_irt.isChecked) {
                    // The result returns to onActivityResult under IRT_PAY_CODE, which signs
                    // xdrHash.
                    startActivityForResult(WalletManagerActivity.createIntent(this), IRT_PAY_CODE)
                } else if (gateway == "sadad") {
                    try {
                        val phoneNumber: String
                        // A saved number that starts with "98" gets a leading "0" instead of those
                        // two digits, so "98123" becomes "0123". Other numbers are sent unchanged.
                        if (sharedPreferencesHandler.loadPhoneNumber().startsWith("98")) {
                            phoneNumber = "0" + sharedPreferencesHandler.loadPhoneNumber().removeRange(0, 2)
                        } else {
                            phoneNumber = sharedPreferencesHandler.loadPhoneNumber()
                        }
                        SadadPay.setup_buy_withToken(
                            this, token, "YOUR_TERMINAL_ID", "YOUR_MERCHANT_ID",
                            phoneNumber, price?.toLong()!!, false
                        )
                    } catch (e: Exception) {
                        AnalyticsLogger.logTryCatch("sadad", e.message, this)
                        // Logs a generic entry and then one tagged by exception type. If a link
                        // exists, it opens in the browser as a fallback and the screen finishes.
                        when (e) {
                            is AmountException -> AnalyticsLogger.logTryCatch("sadad1", e.message, this)
                            is NullActivityException -> AnalyticsLogger.logTryCatch("sadad2", e.message, this)
                            is BuyTokenException -> AnalyticsLogger.logTryCatch("sadad3", e.message, this)
                            is MerchantIdException -> AnalyticsLogger.logTryCatch("sadad4", e.message, this)
                            is TerminalIdException -> AnalyticsLogger.logTryCatch("sadad5", e.message, this)
                            else -> AnalyticsLogger.logTryCatch("sadad6", e.message, this)
                        }
                        if (!link.isNullOrEmpty()) {
                            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(link)))
                            finish()
                        }
                    }
                } else if (gateway == "parsian") {
                    try {
                        // The order id is the hbTransId string parsed to Int. The result returns
                        // under request code 101.
                        startActivityForResult(
                            intentBANK(PaymentInitiator::class.java, token, orderId!!.toInt()), 101
                        )
                    } catch (e: Exception) {
                        AnalyticsLogger.logTryCatch("parsian", e.message, this)
                    }
                } else if (gateway == "ipg") {
                    // Opens the payment link in the browser and closes the screen; this path makes
                    // no confirmation call.
                    if (!link.isNullOrEmpty()) {
                        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(link)))
                        finish()
                    }
                } else {
                    // Any other gateway value shows a server error.
                    ToastUtils.showError(this, getString(R.string.server_error))
                }
            }

            xmlLayoutSearch.btn_cancel.setOnClickListener {
                exit.dismiss()
            }
        }

    }

    /**
     * Styles the closed view and the dropdown rows the same way: bold black text at 13 (TextView
     * treats this as sp), a maximum width of _240sdp, and padding of 30 pixels on the left and 12
     * on the other sides.
     */
    private class AssetSpinnerAdapter(
        context: Context, resource: Int,
        items: List<String>
    ) :
        ArrayAdapter<String>(context, resource, items) {
        override fun getDropDownView(
            position: Int,
            convertView: View?,
            parent: ViewGroup
        ): View {
            val view = super.getDropDownView(position, convertView, parent) as TextView
            view.setTypeface(view.typeface, Typeface.BOLD)
            view.setTextColor(context.resources.getColor(R.color.md_black_1000))
            view.textSize = 13f
            view.maxWidth = context.resources
                .getDimensionPixelSize(R.dimen._240sdp)
            view.setPadding(30, 12, 12, 12)
            return view
        }

        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            val view = super.getView(position, convertView, parent) as TextView
            view.setTypeface(view.typeface, Typeface.BOLD)
            view.setTextColor(context.resources.getColor(R.color.md_black_1000))
            view.maxWidth = context.resources
                .getDimensionPixelSize(R.dimen._240sdp)
            view.textSize = 13f
            view.setPadding(30, 12, 12, 12)
            return view
        }
    }

    /**
     * Shows the confirmation rows in lv_factor. The close icon dismisses the dialog and calls
     * launchWallet.
     */
    private fun showDialogFactor(list: ArrayList<InvoiceItem>, payload: JsonObject?) {

        if (isActivityRunning) {

            val builder = AlertDialog.Builder(this.activity)

            val inflater =
                getSystemService(LAYOUT_INFLATER_SERVICE) as LayoutInflater
            val xmlLayoutSearch =
                inflater.inflate(R.layout.dialog_invoice, null)
            builder.setView(xmlLayoutSearch)

            builder.create()

            val exit = builder.show()
            exit?.window?.setBackgroundDrawable(ColorDrawable(0))
            xmlLayoutSearch.iv_close.setOnClickListener {
                exit.dismiss()
                launchWallet()
            }
            val adapter = InvoiceListAdapter(this, list)
            xmlLayoutSearch.lv_factor.adapter = adapter

            // The share button appears only for codes starting with "CF"; startsWith with false is
            // case-sensitive.
            if (assetCode.startsWith("CF", false)){
                xmlLayoutSearch.iv_send_CF_places?.visibility = View.VISIBLE
            }

            // All lookups share one try, so the first one that throws, such as a missing "price"
            // or "cf_trace_code" key, skips the rest. Each id is looked up through the activity's
            // findViewById, and a null result only skips that line.
            try {
                val sharedPreferences = SharedPreferencesHandler(this)
                findViewById<TextView>(R.id.tv_receiver_address)?.text = sharedPreferences.loadFirstName() + " " + sharedPreferences.loadFamily()
                findViewById<TextView>(R.id.tv_token_code)?.text = AssetRegistry.getInstance().getAssetName(assetCode)
                findViewById<TextView>(R.id.tv_admission_firm)?.text = payload!!.get("price").asString + " " + getString(R.string.IRR)
                findViewById<TextView>(R.id.tv_transaction_request_submitter_name)?.text = sharedPreferences.loadFirstName() +
                        " " + sharedPreferences.loadFamily() + " " + getString(R.string.invitation_cf)
                findViewById<TextView>(R.id.tv_unit_number_value)?.text = payload!!.get("cf_trace_code").asString ?: ""
            }
            catch (ex:Exception){

            }

            // Takes a bitmap of rl_qr_code and saves it to the cache. The URI always points to
            // images/image.png under cacheDir, so saveBitmapToCache must write to that path. The
            // read-permission flag lets the receiving app open the URI. Nothing is shared when
            // saving returns false.
            xmlLayoutSearch.iv_send_CF_places?.setOnClickListener {

                val bitmap = AppUtils.getBitmapFromView(rl_qr_code)

                if (AppUtils.saveBitmapToCache(this, bitmap)){

                    val imagePath = File(cacheDir, "images")
                    var imageUrl: Uri? = null
                    val newFile = File(imagePath, "image.png")
                    imageUrl = FileProvider.getUriForFile(
                        this, "io.calrerex.messenger.fileprovider",
                        newFile
                    )


                    if (null != imageUrl) {
                        val intent = Intent()
                        intent.action = Intent.ACTION_SEND
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                        intent.setDataAndType(imageUrl,contentResolver.getType(imageUrl))
                        intent.putExtra(Intent.EXTRA_STREAM, imageUrl)
                        intent.putExtra(Intent.EXTRA_TEXT, "")
                        startActivity(Intent.createChooser(intent, "Choose an app"))
                    }
                }
            }

        }
    }
}
