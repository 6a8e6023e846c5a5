/*
 * Lets the user buy an entered quantity, pay through the payment library and then see a receipt.
 * The flow runs from the buy button through request, which fetches a fresh nonce and then a
 * payment token with its price, rate, amount and code. It then goes to showDialogPreInvois, which
 * launches PaymentInitiator with request code 100. onActivityResult picks up the result and calls
 * confirmRequest, which fetches another nonce, confirms the payment with the server and shows the
 * receipt through showDialogFactor. The loader progress bar is shown at the start of each server
 * chain and hidden on every outcome. isActivityRunning stops the receipt dialog from opening while
 * the screen is paused.
 */
package io.calrerex.messenger.activities.kyc

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.ListView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar

import io.calrerex.messenger.R
import io.calrerex.messenger.activities.WalletActivity
import io.calrerex.messenger.activities.WebViewActivity
import io.calrerex.messenger.adapters.InvoiceAdapter
import io.calrerex.messenger.helpers.FabricSender
import io.calrerex.messenger.helpers.InvoiceItem
import io.calrerex.messenger.helpers.PublicMethods
import io.calrerex.messenger.models.SharedPreferencesHandler
import io.calrerex.messenger.remote.CalrerexInterfaces.ConfirmMplCallback
import io.calrerex.messenger.remote.CalrerexInterfaces.MplTokenCallback
import io.calrerex.messenger.remote.CalrerexInterfaces.RequestNonceCallback
import io.calrerex.messenger.remote.CalrerexRequestHandler
import io.calrerex.messenger.views.MyToast

import com.telnono.lib.mpl.view.PaymentInitiator

import kotlinx.android.synthetic.main.activity_buy_kyc.*

import org.json.JSONObject

class BuyKycActivity : AppCompatActivity() {

    /**
     * Initialised to the activity itself, so toasts, dialogs and adapters built from it all use
     * this activity's theme and window.
     */
    var context: Context = this
    /**
     * True only between onResume and onPause. showDialogFactor checks it so a server reply that
     * arrives while the screen is paused does not open a dialog.
     */
    private var isActivityRunning = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout must be set first, because initUi and listeners both look up views in it.
        setContentView(R.layout.activity_buy_kyc)
        initUi()
        listeners()
    }

    override fun onResume() {
        super.onResume()
        isActivityRunning = true
    }

    override fun onPause() {
        super.onPause()
        isActivityRunning = false
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        Log.i("buyKYC", requestCode.toString() + "  " + resultCode.toString())
        // 100 is the payment request code; RESULT_OK and 1 go on to confirmation, other codes are errors
        if (requestCode == 100) {
            if (resultCode == Activity.RESULT_OK || resultCode == 1) {
                var pd: ProgressBar? = loader
                pd!!.visibility = View.VISIBLE
                // The payment library returns its encrypted result in the "enData" extra. If data
                // is null this is null, and it is still passed to the server confirmation.
                var encryptData = data?.getStringExtra("enData")
                Log.i("payment", "5 : $encryptData")

                confirmRequest(encryptData)
            } else if (resultCode == 2) {
                MyToast.showMessage(context, "خطا در ثبت درخواست پرداخت")
            } else if (resultCode == 5) {
                MyToast.showMessage(this, "خطای داخلی کتابخانه در ثبت درخواست پرداخت")
            } else {
                MyToast.showMessage(this, "خطا")
            }
        }
    }

    private fun initUi() {
        // On API 23 and above, the light status bar flag draws dark status bar icons over the
        // light background.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            window.decorView.systemUiVisibility =
                    View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        };

        var toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        // This relies on setSupportActionBar having just installed the toolbar; without it
        // supportActionBar is null and this line throws.
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
    }

    private fun listeners() {
        btn_buy.setOnClickListener {
            PublicMethods.hideKeyboard(this)

            PublicMethods.hideKeyboard(this)
            // The field is sent as text exactly as typed. The only check here is that it is not
            // empty.
            var count: String = etv_buy.text.toString()
            if (count.length > 0)
                request(count)
            else {
                MyToast.showMessage(
                    context,
                    getString(R.string.enter_all_data)
                )
            }

        }

    }

    /**
     * Builds the launch intent for the payment screen. The token from getTokenForKYC and the
     * numeric order id travel as extras, and OrderID is put as an Int, not a String.
     */
    private fun intentBANK(c: Class<*>, token: String, orderId: Int): Intent {

        var intent = Intent(this, c);
        intent.putExtra("Type", "1");
        intent.putExtra("Token", token);
        intent.putExtra("OrderID", orderId);
        return intent;
    }

    fun request(number: String) {
        var pd: ProgressBar? = loader
        pd!!.visibility = View.VISIBLE


        // The current time in whole seconds, as a string; for example 5000 ms gives "5". The same
        // string is sent to the server with the token request and later passed to
        // showDialogPreInvois, where it becomes the order id.
        var date: String = (System.currentTimeMillis() / 1000).toInt().toString()
        CalrerexRequestHandler.getInstance(this)
            .requestNonce(object : RequestNonceCallback {
                override fun checkRequestNonceCallback(
                    edit: String?,
                    isOk: Boolean,
                    errorMessage: String?
                ) {
                    // The token request runs only after a nonce arrives, and the nonce callback's
                    // edit value is passed on with it. If the nonce fails, the loader is hidden
                    // and no message is shown.
                    if (isOk) {
                        CalrerexRequestHandler.getInstance(this@BuyKycActivity)
                            .getTokenForKYC(
                                number, null, date, edit,
                                object : MplTokenCallback {
                                    override fun requestCallback(
                                        token: String?,
                                        isOk: Boolean,
                                        message: String?,
                                        errorMessage: String?,
                                        exchange_rate: String?,
                                        price: String?,
                                        amount: String?,
                                        code: String?
                                    ) {
                                        if (isOk) {
                                            // A success reply with a null or empty token is still
                                            // treated as an error, because the payment screen
                                            // cannot start without one.
                                            if (token != null && token.length > 0) {

                                                btn_buy.isEnabled = true
                                                loader.visibility = View.GONE
                                                // The pre-invoice shows the server's rate, price,
                                                // amount and code. The payment itself waits until
                                                // the user confirms in that dialog.
                                                showDialogPreInvois(
                                                    exchange_rate,
                                                    price,
                                                    amount,
                                                    code,
                                                    token,
                                                    date
                                                )

                                            } else {
                                                MyToast.showMessage(this@BuyKycActivity.context, "خطا")
                                                btn_buy.isEnabled = true
                                                loader.visibility = View.GONE
                                            }
                                        } else {
                                            MyToast.showMessage(applicationContext, errorMessage)
                                            btn_buy.isEnabled = true
                                            loader.visibility = View.GONE
                                        }
                                    }
                                })
                    } else {
                        btn_buy.isEnabled = true
                        loader.visibility = View.GONE
                    }
                }
            })
    }

    /**
     * Runs after the payment screen returns success. It needs its own fresh nonce before
     * confirmForMPL, following the same two-step pattern as request.
     */
    private fun confirmRequest(enData: String?) {
        CalrerexRequestHandler.getInstance(this)
            .requestNonce(object : RequestNonceCallback {
                override fun checkRequestNonceCallback(
                    edit: String?,
                    isOk: Boolean,
                    errorMessage: String?
                ) {
                    if (isOk) {
                        CalrerexRequestHandler.getInstance(this@BuyKycActivity).confirmForMPL(
                            enData,
                            edit,
                            object : ConfirmMplCallback {
                                override fun callback(
                                    body: JSONObject?,
                                    isOk: Boolean,
                                    errorMessage: String?
                                ) {
                                    if (isOk) {
                                        val status = body?.getString("status")
                                        // Only a status of "0" counts as a finished purchase. Any
                                        // other status, or a failed call, shows the same refund
                                        // notice.
                                        if (status == "0") {
                                            loader.visibility = View.GONE
                                            try {
                                                // JSONObject.getString throws when "hash" is absent.
                                                // The try keeps that from blocking the receipt, and
                                                // buySkyc then gets true only when the hash is
                                                // non-empty.
                                                var hash = body?.getString("hash")

                                                FabricSender.buySkyc((hash != null && hash.length > 0))
                                            } catch (e: Exception) {


                                            }
                                            // The receipt is shown from the same JSON body. It is
                                            // skipped, as a whole, if the activity is not resumed
                                            // at this point.
                                            showDialogFactor(body)
                                        } else {
                                            loader.visibility = View.GONE
                                            MyToast.showMessage(
                                                this@BuyKycActivity.context,
                                                "پرداخت انجام نشد در صورت کسر موجودی طی 72 ساعت آینده وجه به حساب شما باز می گردد."
                                            )
                                        }

                                    } else {
                                        Log.i("buyKYC", "00")
                                        loader.visibility = View.GONE
                                        MyToast.showMessage(
                                            this@BuyKycActivity.context,
                                            "پرداخت انجام نشد در صورت کسر موجودی طی 72 ساعت آینده وجه به حساب شما باز می گردد."
                                        )
                                    }
                                }
                            })
                    }else{
                        loader.visibility = View.GONE
                    }
                }
            })
    }


    fun showDialogFactor(data: JSONObject?) {
        // If the activity is paused when the confirmation arrives, nothing is shown and the reply
        // is not kept for later.
        if (isActivityRunning) {


            val dialogBuilder = AlertDialog.Builder(context)
            val inflater = this.getSystemService(LAYOUT_INFLATER_SERVICE) as LayoutInflater
            val dialogView = inflater.inflate(R.layout.dialog_invoice, null)
            dialogBuilder.setView(dialogView)

            dialogBuilder.create()
            val ad = dialogBuilder.show()
            // A transparent window background lets the dialog layout's own shape and background
            // show instead of the default frame.
            ad.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            dialogView.findViewById<ImageView>(R.id.iv_close).setOnClickListener {
                ad.dismiss()
                // Closing the receipt clears the task and starts WalletActivity as its root. The
                // user therefore cannot navigate back into this purchase screen.
                var intent = Intent(context, WalletActivity::class.java)
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                startActivity(intent)
            }

            val list = getListFromJson(data)

            val myExchangeAdapter: InvoiceAdapter =
                InvoiceAdapter(
                    context,
                    list
                )
            val listView: ListView = dialogView.findViewById(R.id.lv_factor)
            listView.adapter = myExchangeAdapter
        }
    }

    /**
     * Builds the receipt rows in a fixed order. Each field is in its own try, because getString
     * throws JSONException for a missing key. A missing key drops only that row, while a null data
     * object gives rows with null values.
     */
    private fun getListFromJson(data: JSONObject?): List<InvoiceItem> {
        val list = ArrayList<InvoiceItem>()
        try {

            val status = data?.getString("status")
            // A missing status key throws here and drops the status row entirely. A null data
            // object yields a null status and therefore the unsuccessful row.
            if (status == "0") {
                list.add(InvoiceItem(getString(R.string.status), getString(R.string.successful)))
            } else {
                list.add(InvoiceItem(getString(R.string.status), getString(R.string.unsuccessful)))
            }
        } catch (e: Exception) {
        }

        try {

            list.add(InvoiceItem(getString(R.string.RRN), data?.getString("RRN")))
        } catch (e: Exception) {
        }
        try {

            list.add(
                InvoiceItem(
                    getString(R.string.cardNumberMasked),
                    data?.getString("CardNumberMasked")
                )
            )
        } catch (e: Exception) {
        }
        try {

            // orderId fills two rows, the tracking code here and the order code below.
            list.add(InvoiceItem(getString(R.string.TrackingCode), data?.getString("orderId")))
        } catch (e: Exception) {
        }
        try {

            list.add(
                InvoiceItem(
                    getString(R.string.price),
                    PublicMethods.convert(data?.getString("price")) + " (R)"
                )
            )
        } catch (e: Exception) {
        }
        try {

            list.add(InvoiceItem(getString(R.string.orderCode), data?.getString("orderId")))
        } catch (e: Exception) {
        }
        try {

            list.add(InvoiceItem(getString(R.string.receiver), data?.getString("destination")))
        } catch (e: Exception) {
        }
        try {
            list.add(InvoiceItem(getString(R.string.asset_code), data?.getString("code")))
        } catch (e: Exception) {
        }
        try {
            list.add(InvoiceItem(getString(R.string.asset_amount), data?.getString("amount")))
        } catch (e: Exception) {
        }
        try {

            list.add(InvoiceItem(getString(R.string.hash), data?.getString("hash")))
        } catch (e: Exception) {
        }
        try {

            list.add(InvoiceItem(getString(R.string.ledger), data?.getString("ledger") ?: null))
        } catch (e: Exception) {
        }
        return list
    }

    override fun onSupportNavigateUp(): Boolean {
        // The toolbar's up arrow behaves exactly like the system back button.
        onBackPressed()
        return true
    }

    /**
     * In this file it is called only from request, with orderId holding the seconds timestamp.
     * Confirm parses that value with Integer.parseInt, so any caller must pass a decimal integer
     * string.
     */
    fun showDialogPreInvois(
        exchange_rate: String?,
        price: String?,
        amount: String?,
        code: String?,
        token: String,
        orderId: String?
    ) {

        val dialogBuilder = AlertDialog.Builder(context)
        val inflater = this.getSystemService(LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val dialogView = inflater.inflate(R.layout.dialog_proforma_invoice, null)
        dialogBuilder.setView(dialogView)

        dialogBuilder.create()
        val ad = dialogBuilder.show()
        ad.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        // One way to pay here: the pre-invoice's payment choice (ReceiveActivity's) stays hidden.
        dialogView.findViewById<View>(R.id.rg_payment_methods).visibility = View.GONE
        dialogView.findViewById<TextView>(R.id.tv_price_dialog).text = exchange_rate
        dialogView.findViewById<TextView>(R.id.tv_bp_to_pmn_dialog).text = amount
        dialogView.findViewById<TextView>(R.id.tv_code_dialog).text = code
        dialogView.findViewById<TextView>(R.id.tv_price_sum_dialog).text = price
        val text = getString(R.string.IAcceptTheSalesContract)
        val ss = SpannableString(text)
        val clickableSpan = object : ClickableSpan() {
            override fun onClick(textView: View) {
                val intent = WebViewActivity.newIntent(
                    this@BuyKycActivity,
                    getString(R.string.SalesContract),
                    "https://wallet.example/terms-of-service/"
                )
                startActivity(intent)
            }
        }
        // The link covers a different part of the text in each language
        if (SharedPreferencesHandler(context).isFa()) {
            ss.setSpan(clickableSpan, 0, 12, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            ss.setSpan(ForegroundColorSpan(Color.BLUE), 0, 12, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        } else {
            ss.setSpan(clickableSpan, 10, 26, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            ss.setSpan(ForegroundColorSpan(Color.BLUE), 10, 26, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        }

        dialogView.findViewById<TextView>(R.id.tv_i_accept_the_sales_contract).setText(ss)
        // Without LinkMovementMethod, the TextView does not deliver taps to the ClickableSpan, so
        // the contract link would not open.
        dialogView.findViewById<TextView>(R.id.tv_i_accept_the_sales_contract).movementMethod =
            LinkMovementMethod.getInstance()


        dialogView.findViewById<CheckBox>(R.id.cb_accept_contract)
            .setOnCheckedChangeListener { buttonView, isChecked ->
                if (isChecked) {
                    dialogView.findViewById<Button>(R.id.btn_confirm).isEnabled = true
                } else {
                    dialogView.findViewById<Button>(R.id.btn_confirm).isEnabled = false
                }
            }
        dialogView.findViewById<Button>(R.id.btn_confirm).setOnClickListener {
            val toInt = Integer.parseInt(orderId)
            val intent = intentBANK(PaymentInitiator::class.java, token, toInt)
            // Code 100 is the value onActivityResult checks. The dialog is not dismissed here, so
            // it is still open when the payment result returns.
            startActivityForResult(intent, 100)
        }
        dialogView.findViewById<Button>(R.id.btn_cancel).setOnClickListener {
            // Cancelling closes only the dialog. The token is dropped, and a new purchase starts
            // again from the buy button.
            ad.dismiss()
        }
    }
}
