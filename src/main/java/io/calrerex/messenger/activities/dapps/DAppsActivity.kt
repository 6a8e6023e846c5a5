/*
 * Runs a wallet screen that answers requests from decentralized web apps. Those apps either load
 * in an embedded WebView with a JavaScript bridge or reach the wallet through a WalletConnect
 * session opened from a scanned QR code or deep link. Launch state lives in the companion object,
 * so newIntent, newQrIntent or checkDeepLink must run before setup reads isFromQR and qrData. Each
 * request enters onRequestListener, which records project_id, action_type and network, prepares
 * the data and shows a confirmation dialog. Approval opens the PIN screen, and onActivityResult
 * routes on the request code to sign, decrypt, submit or collect data before send replies. A QR
 * payload holding hex-encoded JSON instead drives a two-step PDF registration and hash-signing
 * flow through PdfSigner.
 */
package io.calrerex.messenger.activities.dapps

import android.annotation.SuppressLint
import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.text.method.ScrollingMovementMethod
import android.util.Log
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import app.network.HorizonClient
import app.network.WalletApiClient
import callbacks.AccountCallback
import callbacks.MplTokenCallback
import encoding.HexEncoder
import app.webbridge.MessageSigner
import app.webbridge.WebViewKeyExchange
import encoding.Base64Utils
import im.delight.android.webview.AdvancedWebView
import interfaces.CertListener
import callbacks.ImageCallback
import hb.SubmitTransactionListener
import io.calrerex.messenger.R
import io.calrerex.messenger.WalletApplication
import io.calrerex.messenger.activities.BaseActivity
import io.calrerex.messenger.activities.WalletManagerActivity
import io.calrerex.messenger.activities.pki.PkiContractDetailActivity
import io.calrerex.messenger.activities.pki.PkiSignActivity
import io.calrerex.messenger.helpers.AppUtils
import io.calrerex.messenger.helpers.AssetRegistry
import io.calrerex.messenger.helpers.DebugLog
import io.calrerex.messenger.models.AssetUtil
import io.calrerex.messenger.models.RegisterSabteManResponse
import io.calrerex.messenger.models.SharedPreferencesHandler
import io.calrerex.messenger.models.certificate.GetCertRequest
import io.calrerex.messenger.models.socket.dappsList.DappsModel
import io.calrerex.messenger.views.ToastUtils
import json.JsonRequestBody
import app.ui.AccountKeys
import security.crypto.KeyStoreHelper
import kotlinx.android.synthetic.main.activity_dapps.*
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.calrerex.sdk.AbstractTransaction
import org.calrerex.sdk.AccountMergeOperation
import org.calrerex.sdk.AllowTrustOperation
import org.calrerex.sdk.Asset
import org.calrerex.sdk.AssetTypeNative
import org.calrerex.sdk.BumpSequenceOperation
import org.calrerex.sdk.ChangeTrustAsset
import org.calrerex.sdk.ChangeTrustOperation
import org.calrerex.sdk.CreatePassiveSellOfferOperation
import org.calrerex.sdk.KeyPair
import org.calrerex.sdk.ManageBuyOfferOperation
import org.calrerex.sdk.ManageDataOperation
import org.calrerex.sdk.ManageSellOfferOperation
import org.calrerex.sdk.Memo
import org.calrerex.sdk.Network
import org.calrerex.sdk.PathPaymentStrictReceiveOperation
import org.calrerex.sdk.PathPaymentStrictSendOperation
import org.calrerex.sdk.PaymentOperation
import org.calrerex.sdk.SetOptionsOperation
import org.calrerex.sdk.Transaction
import org.calrerex.sdk.responses.AccountResponse
import app.resources4.PdfSigner
import walletconnect.WalletConnect
import walletconnect.WalletConnectListener

/**
 * Implements WalletConnectListener so the WalletConnect instance can call onRequestListener,
 * onConnected and onDisconnected. UI work inside these callbacks and inside the network callbacks
 * below goes through runOnUiThread, so they can be invoked from any thread.
 */
class DAppsActivity : BaseActivity(), WalletConnectListener {

    /**
     * Preferences holder that supplies the stored profile fields for fetch-identity replies. It is
     * also handed to the transaction submit task.
     */
    private val memory = SharedPreferencesHandler(null)

    /**
     * Assigned from WalletConnect.getInstance in setup or startConnecting. send goes through it
     * with a ?. call, so while it is null, replies are skipped without error.
     */
    private var walletConnect: WalletConnect? = null
    /**
     * Set to this in setup. Asynchronous callbacks check it for null before touching views.
     */
    private var context: Context? = null
    /**
     * Same instance as context. The Sabteman callbacks use it through let, so they do nothing
     * while it is null.
     */
    private var activity: Activity? = null

    /**
     * Root view shared by showDialogSign and showDialogIdentity. onActivityResult re-enables its
     * allow button and hides its spinner after a successful PIN result.
     */
    private var rootViewDialogSign: View? = null
    private var rootViewTransaction: View? = null
    /**
     * Holds whichever of the sign, decrypt or identity dialogs was shown last. Its isShowing check
     * keeps a second one from stacking on top.
     */
    private var dialogSign: AlertDialog? = null
    /**
     * Separate dialog for the Sabteman hash-signing step, so it never collides with the isShowing
     * guard on dialogSign.
     */
    var dialogSignSabteman: AlertDialog? = null
    private var dialogTransaction: AlertDialog? = null
    /**
     * Identify the current request. Every reply built by send uses these two, so only one
     * outstanding request is tracked at a time and a newer request replaces the target of any
     * pending reply.
     */
    private var project_id: String? = null
    private var action_type: String? = null
    /**
     * Ciphertext from a curve-decrypt request. It is shown in the dialog and later passed to
     * deriveKeys.
     */
    private var cipher_text: String? = null
    /**
     * Reset to false for every sign-data request and set to true only when the inner data_type is
     * "base64". When true, the signing step decodes dataToBeSigned into raw bytes instead of
     * taking its UTF-8 bytes.
     */
    private var isBase64 = false
    /**
     * Network name as sent in the request. getNetwork maps "public" to one passphrase and anything
     * else to the other, and the value is echoed back in sign-xdr and payment replies.
     */
    private var network: String? = null
    /**
     * Transaction awaiting approval, either parsed from a sign-xdr envelope or built by the
     * payment and change-trust builders. After the PIN succeeds it is signed in place, then either
     * returned or submitted.
     */
    private var transaction: Transaction? = null
    private var dataToBeSigned: String? = null
    /**
     * Filled by getCertificateRequest only when the server returns non-empty values. The
     * certificate is handed to connectWithCertificate.
     */
    private var signatureImage: String? = null
    private var certificate: String? = null
    /**
     * Sabteman signing data (hash, pdf_id, user_id, uuid, url). It comes straight from the QR
     * payload for the sign action, or from the registerPdf response for the register action.
     */
    var signData: RegisterSabteManResponse? = null


    /**
     * Hash taken from pki-sign-cms, pki-sign-pdf or pki-sign-pdf-ipfs requests. It is printed in
     * the pki branch of showDialogSign.
     */
    private var hash: String? = null

    //request codes
    private val REQUEST_PIN_TRX = 3856
    /**
     * onActivityResult selects its branch by these codes, so every code must stay distinct from
     * the others.
     */
    private val REQUEST_PIN_DECRYPT = 3855
    private val REQUEST_PIN_SIGN_DATA = 3853
    private val REQUEST_SIGN_CMS = 2647
    private val REQUEST_SIGN_PDF_IPFS = 2644
    private val REQUEST_IDENTITY_CODE = 963

    /**
     * Result code for the PIN screen opened from the Sabteman dialog. Its branch handles both
     * approval and cancellation.
     */
    private val REQUEST_PIN_SIGN_DATA_SABTEMAN = 3854

    /**
     * True between onResume and onPause. While false, onRequestListener parks the incoming request
     * in companion fields instead of showing UI, and onResume replays it.
     */
    private var isActivityAlive = false

    /**
     * Chooses one of four modes from the companion state: QR connection request, Sabteman PDF
     * signing, plain QR WalletConnect session, or in-app WebView dapp. Each mode sets up its own
     * views and connection.
     */
    private fun setup() {

        // SYSTEM_UI_FLAG_LIGHT_STATUS_BAR exists only from API 23 (M), so it is applied only on
        // those versions.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        }
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(false)
        supportActionBar?.setDisplayShowTitleEnabled(false)

        context = this
        activity = this

        // Sends the hardware back key to the WebView's own history first, so back steps through
        // dapp pages before leaving the screen.
        dapps_wevbview?.setOnKeyListener(object : View.OnKeyListener {
            override fun onKey(v: View?, keyCode: Int, event: KeyEvent?): Boolean {

                // The listener receives both the down and up events of one press. Matching only
                // ACTION_UP makes each press trigger exactly one goBack.
                if (keyCode == KeyEvent.KEYCODE_BACK && event?.action == KeyEvent.ACTION_UP && dapps_wevbview?.canGoBack()!!) {
                    dapps_wevbview.goBack()
                    return true
                }
                return false
            }
        })

        // Disables file access from pages and enables JavaScript and DOM storage. JavaScript is
        // required for the AndroidFunction bridge and the window.wallet flag set after load.
        dapps_wevbview.settings.apply {
            allowFileAccess = false
            domStorageEnabled = true
            allowFileAccessFromFileURLs = false
            allowUniversalAccessFromFileURLs = false
            javaScriptEnabled = true
        }


        if (isFromQR) //dapps connected
        {

            // isConnectionRequest is decided by checkDeepLink from whether the link path contains
            // "connect".
            if (isConnectionRequest) {
                //if user certificate is empty, try to get it before connecting
                if (certificate == null) {
                    // certificate is only assigned inside getCertificateRequest's callback, so on
                    // a freshly created instance this branch always fetches it before connecting.
                    getCertificateRequest()
                } else {
                    startConnecting()
                }

            } else if (isFromSabteman()) {

                // Hides the browser and shows only the status title while the PDF flow runs in
                // dialogs.
                dapps_wevbview?.visibility = View.GONE
                ll_wc_connected_title?.visibility = View.VISIBLE
                tv_wc_connected_url?.text = resources.getString(R.string.waiting_for_sign_pdf)
                tv_wc_status?.visibility = View.GONE
                btn_dapps_connect?.visibility = View.GONE

                try {
                    // The JSON payload is the hex text after the first "/" of qrData. It carries
                    // type, user_id, pdf_id and url, and for the sign action also hash and uuid.
                    val jsonDataQrCode: String = qrData!!.split("/")[1]
                    val convertedDataQR = String(HexEncoder.decode(jsonDataQrCode), Charsets.UTF_8)
                    val dataWC = JsonRequestBody(convertedDataQR)

                    if (dataWC.has("type")) {
                        // The register action asks the server for the hash first
                        // (sabteManRegister). The sign action already carries the hash, so it
                        // builds signData directly and opens the signing dialog.
                        if (dataWC.getString("type") == PdfSigner.getRegisterAction()) {
                            val userId = dataWC.getString("user_id")!!
                            val pdfId = dataWC.getString("pdf_id")!!
                            val url = dataWC.getString("url")!!
                            sabteManRegister(userId, pdfId, url)
                        } else if (dataWC.getString("type") == PdfSigner.getSignAction()) {
                            DebugLog.log("6")
                            val userId = dataWC.getString("user_id")
                            val pdfId = dataWC.getString("pdf_id")
                            val dataHash = dataWC.getString("hash")
                            val uuid = dataWC.getString("uuid")
                            val url = dataWC.getString("url")

                            signData = RegisterSabteManResponse(dataHash,pdfId,userId,uuid,url)

                            showDialogSignHash(signData)
                        }
                    }


                } catch (ex: Exception) {
                    // Any parse or decode failure in the payload ends here with a generic server
                    // error toast, and no dialog is shown.
                    ToastUtils.showError(this, getString(R.string.server_error))
                }


            } else {
                // A plain QR session is marked connected before the connect call, so the connected
                // title appears at once.
                onConnected()
                walletConnect = WalletConnect.getInstance(this)
                walletConnect?.connect(qrData ?: "", AppUtils.getCurrentPublicKey(), this)

            }
        } else //dapps requests
        {
            // Page scripts reach the wallet through the object named "AndroidFunction". The !!
            // throws if getInstance returned null.
            walletConnect = WalletConnect.getInstance(this)
            dapps_wevbview?.addJavascriptInterface(
                    walletConnect?.createJsInterface(
                            this,
                            AppUtils.getCurrentPublicKey()
                    )!!, "AndroidFunction")

            // dappsModel comes from newIntent. The fixed URL is used when no model or no URL was
            // given.
            val url = dappsModel?.url ?: "https://dapps.example"
            dapps_wevbview?.loadUrl(url)
            dapps_wevbview?.setListener(this, object : AdvancedWebView.Listener {

                override fun onPageStarted(url: String?, favicon: Bitmap?) {
                    dapps_wevbview?.visibility = View.VISIBLE
                }

                override fun onPageError(errorCode: Int, description: String?, failingUrl: String?) {

                }

                override fun onDownloadRequested(url: String?, suggestedFilename: String?, mimeType: String?, contentLength: Long, contentDisposition: String?, userAgent: String?) {
                }

                override fun onExternalPageRequest(url: String?) {
                }

                override fun onPageFinished(url: String?) {

                    // Handler() binds to the main looper because it is created inside
                    // runOnUiThread. Three seconds after each page finishes, the page gets
                    // window.wallet = true, so every reload schedules the flag again.
                    this@DAppsActivity.runOnUiThread {
                        Handler().postDelayed({
                            dapps_wevbview?.loadUrl("javascript:window.wallet = true")
                        }, 3000)
                    }

                }
            })
        }

    }

    //fetch user certificate and signature image, then start connecting
    private fun getCertificateRequest() {
        // Both the success and the failure path end in startConnecting. A failed or empty lookup
        // only means connecting without a certificate or signature image.
        waiting_cert_progress_bar?.visibility = View.VISIBLE
        WalletApiClient.getInstance(this).getUserCertificate(object : CertListener {
            override fun onResult(isSuccess: Boolean, request: GetCertRequest?, message: String?) {
                runOnUiThread {
                    // The result is dropped if context was never set.
                    if (context != null) {
                        if (isSuccess) {
                            waiting_cert_progress_bar.visibility = View.GONE
                            DebugLog.log("cert A")

                            // Empty or null fields leave the previous value, which is null on a
                            // new instance.
                            if (!request?.data?.certificate.isNullOrEmpty()) {
                                certificate = request?.data?.certificate
                                DebugLog.log("cert B")
                            }

                            if (!request?.data?.signatureImage.isNullOrEmpty()) {
                                DebugLog.log("cert C")
                                signatureImage = request?.data?.signatureImage
                            }

                            startConnecting()

                        } else {
                            waiting_cert_progress_bar.visibility = View.GONE

                            startConnecting()

                        }
                    }
                }
            }

        })
    }

    //parse the connection data of the qr code and connect
    private fun startConnecting() {
        val data = qrData ?: return
        walletConnect = WalletConnect.getInstance(this)
        val jsonData = String(Base64Utils.decodeBase64(data.split("//")[1].toByteArray(Charsets.UTF_8)), Charsets.UTF_8)
        val jsonObject = JsonRequestBody(jsonData)
        // Written to the companion url, which the request dialogs and the connected title display.
        url = jsonObject.getJSONObject("meta").getString("url")
        DebugLog.log("certificate : $certificate")
        walletConnect?.connectWithCertificate(data, AppUtils.getCurrentPublicKey(), this, certificate)
    }

    //for sign data from qr scan
    private fun isFromSabteman(): Boolean {
        // Returns true only when the hex segment after the first "/" decodes to JSON whose type is
        // the register or sign action. Any failure along the way (missing segment, bad hex, bad
        // JSON) returns false. setup and every onActivityResult call this, so the payload is
        // parsed again each time.
        var result = false
        try {
            val metaData = qrData!!.split("/")[1]
            val convertedMetaData = String(HexEncoder.decode(metaData), Charsets.UTF_8)
            DebugLog.log(convertedMetaData)
            val dataWC = JsonRequestBody(
                String(
                    HexEncoder.decode(qrData!!.split("/")[1]),
                    Charsets.UTF_8
                )
            )
            if (dataWC.has("type")) {
                if (dataWC.getString("type") == PdfSigner.getRegisterAction() || dataWC.getString("type") == PdfSigner.getSignAction()) {
                    result = true
                }
            }

        } catch (e: Exception) {
            DebugLog.log(e.message)
        }


        return result
    }

    //first step of Sabteman: register the pdf and show its hash for signing
    private fun sabteManRegister(userId: String, pdfId: String, url: String) {
        // Shows the progress bar, then asks PdfSigner to register the PDF. The response supplies
        // the hash, uuid and ids that sabteManSend later needs.
        waiting_cert_progress_bar.visibility = View.VISIBLE
        activity?.let {
            PdfSigner.registerPdf(it,pdfId,userId) {success,response,message ->
                if (success){
                    runOnUiThread {
                        if (context != null) {
                            waiting_cert_progress_bar.visibility = View.GONE
                            // The url from the QR payload overwrites the one in the response, so
                            // the dialog shows where the request came from.
                            signData = response

                            signData?.url = url

                            showDialogSignHash(signData)

                        }
                    }
                }else{
                    // On failure only an error toast appears, and no signing dialog opens.
                    activity?.runOnUiThread {
                        activity?.let { ToastUtils.showError(it,message ) }
                    }
                }


            }
        }



    }

    //second step of Sabteman: send the signature of the pdf hash
    private fun sabteManSend(signature:String){
        // Requires signData with pdf_id, user_id and uuid set, because the !! operators throw
        // otherwise. signature is the result of signing the hex-decoded hash in onActivityResult.
        waiting_cert_progress_bar.visibility = View.VISIBLE
        activity?.let {
            PdfSigner.signPdf(it,
                signData?.pdf_id!!,signData?.user_id!!,signData?.uuid!!,signature
            ) { success, response, message ->
                if (success){
                    activity?.runOnUiThread {
                        activity?.let { it1 ->
                            waiting_cert_progress_bar.visibility = View.GONE
                            ToastUtils.showSuccess(it1, getString(R.string.pdf_signed))
                            dialogSign?.dismiss()
                            // After a successful upload the screen is left through onBackPressed,
                            // which first tries the WebView history.
                            it1.onBackPressed()

                        }
                    }
                }else{
                    activity?.runOnUiThread {
                        activity?.let {activity->
                            waiting_cert_progress_bar.visibility = View.GONE
                            ToastUtils.showError(activity,message)
                            dialogSign?.dismiss()
                        }

                    }
                }
            }
        }


    }


    /**
     * Fills the shared non-transaction layout according to action_type. Only sign-data and
     * curve-decrypt get an active allow button leading to the PIN screen, while deny replies
     * "fail" for every listed request type.
     */
    private fun showDialogSign() {
        runOnUiThread {
            // A request arriving while this dialog is open shows nothing new, but action_type and
            // the request data have already been overwritten by onRequestListener.
            if (dialogSign?.isShowing == true) {
                return@runOnUiThread
            }
            val alertDialogBuilder = AlertDialog.Builder(this)
            val inflater = this.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            rootViewDialogSign = inflater.inflate(R.layout.dialog_dapps_request_not_transaction, null)
            alertDialogBuilder.setView(rootViewDialogSign)
            alertDialogBuilder.create()
            dialogSign = alertDialogBuilder.show()
            dialogSign!!.setCancelable(true)
            dialogSign!!.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            rootViewDialogSign!!.findViewById<TextView>(R.id.tv_dialog_request_url).text = url
            rootViewDialogSign!!.findViewById<TextView>(R.id.tv_dialog_request_data).movementMethod = ScrollingMovementMethod()

            // Unlisted action types keep the layout's default texts.
            when (action_type) {
                "pki-sign-cms", "pki-sign-pdf" -> {
                    rootViewDialogSign!!.findViewById<TextView>(R.id.tv_dialog_request_title).text =
                            getString(R.string.request_sign_cms)
                    rootViewDialogSign!!.findViewById<TextView>(R.id.tv_dialog_request_risk).text =
                            getString(R.string.high_risk)
                    rootViewDialogSign!!.findViewById<TextView>(R.id.tv_dialog_request_desc).text =
                            getString(R.string.request_sign_cms_desc)
                    rootViewDialogSign!!.findViewById<TextView>(R.id.tv_dialog_request_data).text =
                            resources.getString(R.string.data_cms) +
                                    "\n" + hash
                }

                "sign-data" -> {
                    rootViewDialogSign!!.findViewById<TextView>(R.id.tv_dialog_request_title).text =
                            getString(R.string.request_sign_data)
                    rootViewDialogSign!!.findViewById<TextView>(R.id.tv_dialog_request_risk).text = getString(R.string.risk_medium)
                    rootViewDialogSign!!.findViewById<TextView>(R.id.tv_dialog_request_desc).text =
                            getString(R.string.request_sign_data_desc)
                    rootViewDialogSign!!.findViewById<TextView>(R.id.tv_dialog_request_data).text =
                            resources.getString(R.string.data_to_be_sign) +
                                    "\n" + dataToBeSigned
                }

                "curve-decrypt" -> {
                    rootViewDialogSign!!.findViewById<TextView>(R.id.tv_dialog_request_title).text =
                            getString(R.string.request_decrypt)
                    rootViewDialogSign!!.findViewById<TextView>(R.id.tv_dialog_request_risk).text = getString(R.string.risk_medium)
                    rootViewDialogSign!!.findViewById<TextView>(R.id.tv_dialog_request_desc).text =
                            getString(R.string.request_decrypt_desc)

                    rootViewDialogSign!!.findViewById<TextView>(R.id.tv_dialog_request_data).text =
                            resources.getString(R.string.data_to_decrypt) +
                                    "\n" + cipher_text
                }

            }

            val view = rootViewDialogSign!!.findViewById<Button>(R.id.btn_dialog_allow)
            view.setOnClickListener {
                // The button stays disabled with a spinner until the matching onActivityResult
                // branch re-enables it. The request code chosen here tells that branch whether to
                // sign or decrypt.
                if (action_type == "sign-data" || action_type == "curve-decrypt") {
                    rootViewDialogSign!!.findViewById<Button>(R.id.btn_dialog_allow).isEnabled = false
                    rootViewDialogSign!!.findViewById<ProgressBar>(R.id.pb_dialog_loading).visibility = View.VISIBLE
                    startActivityForResult(
                            WalletManagerActivity.newPinIntent(this),
                            if (action_type == "sign-data") REQUEST_PIN_SIGN_DATA else REQUEST_PIN_DECRYPT
                    )
                }
            }

            val viewCenter = rootViewDialogSign!!.findViewById<Button>(R.id.btn_dialog_deny)
            viewCenter.setOnClickListener {
                // A denial replies with null data and status "fail" for the current project and
                // action.
                when (action_type) {
                    "sign-data",
                    "curve-decrypt",
                    "pki-sign-pdf",
                    "pki-sign-cms", "buy-token" -> {
                        dialogSign?.dismiss()
                        action_type?.let { send(project_id ?: "", null, it, "fail", isSuccess = false) }
                    }
                }
            }
        }
    }

    /**
     * Uses its own dialog field and is not cancellable, so the user must choose allow or deny.
     * Allow starts the PIN screen and closes the dialog at once, and deny closes it without
     * telling the server.
     */
    private fun showDialogSignHash(signHash: RegisterSabteManResponse?) {

        activity?.let { activity ->

            val alertDialogBuilder = AlertDialog.Builder(activity)
            val inflater = activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            val rootView = inflater.inflate(R.layout.dialog_dapps_request_not_transaction, null)
            alertDialogBuilder.setView(rootView)
            alertDialogBuilder.create()
            dialogSignSabteman = alertDialogBuilder.show()
            dialogSignSabteman!!.setCancelable(false)
            dialogSignSabteman!!.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

            // signHash.url is the QR-provided url in both the register and the sign paths.
            rootView?.findViewById<TextView>(R.id.tv_dialog_request_url)?.text = signHash?.url ?: ""
            rootView?.findViewById<TextView>(R.id.tv_dialog_request_data)?.movementMethod = ScrollingMovementMethod()

            rootView?.findViewById<TextView>(R.id.tv_dialog_request_title)?.text =
                getString(R.string.request_sign_data)
            rootView?.findViewById<TextView>(R.id.tv_dialog_request_risk)?.text = getString(R.string.risk_medium)
            rootView?.findViewById<TextView>(R.id.tv_dialog_request_desc)?.text =
                getString(R.string.request_sign_data_desc)

            rootView?.findViewById<TextView>(R.id.tv_dialog_request_data)?.text =
                resources.getString(R.string.data_to_be_sign) +
                        "\n" + signHash?.hash

            val view = rootView?.findViewById<Button>(R.id.btn_dialog_allow)
            view?.setOnClickListener {
                startActivityForResult(
                    WalletManagerActivity.newPinIntent(activity),
                    REQUEST_PIN_SIGN_DATA_SABTEMAN
                )

                dialogSignSabteman?.dismiss()
            }

            val viewCenter = rootView?.findViewById<Button>(R.id.btn_dialog_deny)
            viewCenter?.setOnClickListener {
                dialogSignSabteman?.dismiss()
            }

        }


    }


    /**
     * Shows the transaction confirmation dialog for payment, change-trust and sign-xdr. It is not
     * cancellable, so the user must allow, which asks for the PIN, or deny, which replies "fail".
     */
    @SuppressLint("SetTextI18n")
    private fun showDialogTransaction(transaction: Transaction) {
        runOnUiThread {
            // Keeps a second transaction request from opening another dialog while one is visible.
            if (dialogTransaction?.isShowing == true) {
                return@runOnUiThread
            }
            val alertDialogBuilder = AlertDialog.Builder(this)
            val inflater = this.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            rootViewTransaction = inflater.inflate(R.layout.dialog_dapps_request, null)
            alertDialogBuilder.setView(rootViewTransaction)
            alertDialogBuilder.create()
            dialogTransaction = alertDialogBuilder.show()
            dialogTransaction!!.setCancelable(false)
            dialogTransaction!!.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            rootViewTransaction!!.findViewById<TextView>(R.id.tv_dialog_trx_url).text = url

            when (action_type) {
                "payment" -> {
                    rootViewTransaction!!.findViewById<TextView>(R.id.tv_dialog_trx_title).text =
                            getString(R.string.request_send_token)
                    rootViewTransaction!!.findViewById<TextView>(R.id.tv_dialog_trx_risk).text =
                            getString(R.string.high_risk)
                    rootViewTransaction!!.findViewById<TextView>(R.id.tv_dialog_trx_desc).text =
                            getString(R.string.request_send_token_desc)
                }

                "change-trust" -> {
                    rootViewTransaction!!.findViewById<TextView>(R.id.tv_dialog_trx_title).text =
                            getString(R.string.request_change_trust)
                    rootViewTransaction!!.findViewById<TextView>(R.id.tv_dialog_trx_risk).text =
                            getString(R.string.high_risk)
                    rootViewTransaction!!.findViewById<TextView>(R.id.tv_dialog_trx_desc).text =
                            getString(R.string.request_change_trust_desc)
                }

                "sign-xdr" -> {
                    rootViewTransaction!!.findViewById<TextView>(R.id.tv_dialog_trx_title).text =
                            getString(R.string.request_sign_trx)
                    rootViewTransaction!!.findViewById<TextView>(R.id.tv_dialog_trx_risk).text =
                            getString(R.string.high_risk)
                    rootViewTransaction!!.findViewById<TextView>(R.id.tv_dialog_trx_desc).text =
                            getString(R.string.reques_sign_desc)
                }

            }


            //print data to be signed
            val transactionDescription = TransactionDescription(transaction)
            // The call order fixes the text order: all operations first, then source account, fee,
            // memo, time bounds and sequence number.
            transactionDescription.appendOperations()
            transactionDescription.appendSourceAccount()
            transactionDescription.appendFee()
            transactionDescription.appendMemo()
            transactionDescription.appendMinTime()
            transactionDescription.appendMaxTime()
            transactionDescription.appendSequenceNumber()
            rootViewTransaction!!.findViewById<TextView>(R.id.tv_dialog_trx_data).movementMethod = ScrollingMovementMethod()
            rootViewTransaction!!.findViewById<TextView>(R.id.tv_dialog_trx_data).text =
                    transactionDescription.getDescription()

            // The allow button starts the PIN screen. Signing and sending happen in the
            // REQUEST_PIN_TRX branch of onActivityResult, which reads the transaction field rather
            // than this parameter.
            rootViewTransaction!!.findViewById<Button>(R.id.btn_dialog_trx_allow)
                    .setOnClickListener { startActivityForResult(WalletManagerActivity.newPinIntent(this), REQUEST_PIN_TRX) }

            rootViewTransaction!!.findViewById<Button>(R.id.btn_dialog_trx_deny).setOnClickListener {
                // Only the three transaction action types send a "fail" reply, and any other value
                // leaves the dialog open.
                when (action_type) {
                    "sign-xdr", "payment", "change-trust" -> {
                        dialogTransaction?.dismiss()
                        action_type?.let { send(project_id ?: "", null, it, "fail", isSuccess = false) }
                    }
                }
            }
        }
    }

    /**
     * Before handling the result, restores the views for the current mode, since the PIN and PKI
     * screens returned on top of this one. It then branches on the request code, acting only on
     * RESULT_OK except for the 245 and Sabteman cases.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        this.runOnUiThread {
            // The connected-session view takes precedence, then the Sabteman view, and otherwise
            // the browser is shown.
            if (isFromQR && isConnected) {
                dapps_wevbview?.visibility = View.GONE
                ll_wc_connected_title?.visibility = View.VISIBLE
                tv_wc_connected_url?.text = resources.getString(R.string.dapps_connected_to, url)
                tv_wc_status?.text =
                        getString(R.string.waiting_for_request)
                tv_wc_status?.setTextColor(resources.getColor(R.color.green))
            } else if (isFromSabteman()) {
                dapps_wevbview?.visibility = View.GONE
                ll_wc_connected_title?.visibility = View.VISIBLE
            } else {
                dapps_wevbview?.visibility = View.VISIBLE
                ll_wc_connected_title?.visibility = View.GONE
            }
        }

        if (requestCode == REQUEST_PIN_TRX && resultCode == Activity.RESULT_OK) {
            // The key pair is rebuilt from the decrypted seed for each approval, and transaction
            // is signed in place, so later reads of transaction include this signature.
            val keypair = KeyPair.fromSecretSeed(AccountKeys.getDecryptedSeed(this))
            transaction?.sign(keypair)
            rootViewTransaction?.findViewById<ProgressBar>(R.id.pb_dialog_trx_loading)?.visibility = View.VISIBLE
            rootViewTransaction?.findViewById<Button>(R.id.btn_dialog_trx_allow)?.isEnabled = false

            // a signed xdr is returned to the dapp instead of being submitted
            if (action_type == "sign-xdr") {
                // The reply carries the signed envelope as base64 XDR plus the network, and the
                // transaction is not submitted.
                val jsonResponse = createJsonResponse(action_type)
                send(
                    project_id ?: "",
                    jsonResponse,
                    action_type ?: "",
                    status = "success",
                    isSuccess = true
                )
                rootViewTransaction?.findViewById<Button>(R.id.btn_dialog_trx_allow)?.isEnabled = true
                rootViewTransaction?.findViewById<ProgressBar>(R.id.pb_dialog_trx_loading)?.visibility =
                    View.INVISIBLE
                dialogTransaction?.dismiss()
            } else {
                // payment and change-trust are submitted first. submitTransaction sends the reply
                // only after the network accepts the transaction.
                submitTransaction(transaction!!)
            }
        } else if (requestCode == REQUEST_PIN_SIGN_DATA && resultCode == Activity.RESULT_OK) {
            // Base64 input is decoded to raw bytes, and plain text is signed as its UTF-8 bytes.
            // The reply contains the public key and the signature from MessageSigner.
            dataToBeSigned?.let {
                val byte: ByteArray = if (isBase64)
                    Base64Utils.decodeBase64(it.toByteArray(Charsets.UTF_8))
                else
                    it.toByteArray(Charsets.UTF_8)
                val signature: String = MessageSigner.signBytes(this, byte)
                val jsonResponse = createSignDataJson(AppUtils.getCurrentPublicKey(), signature)
                send(
                    project_id ?: "",
                    jsonResponse,
                    action_type ?: "",
                    status = "success",
                    isSuccess = true
                )
                rootViewDialogSign?.findViewById<Button>(R.id.btn_dialog_allow)?.isEnabled = true
                rootViewDialogSign?.findViewById<ProgressBar>(R.id.pb_dialog_loading)?.visibility =
                    View.INVISIBLE
                dialogSign?.dismiss()
            }
        } else if (requestCode == REQUEST_PIN_DECRYPT && resultCode == Activity.RESULT_OK) {

            // Derives the plaintext from the current public key, the ciphertext and the first
            // key-store alias. first() throws if the key store has no alias.
            val randomKeyDecryption = AccountKeys.getDecryptedSeed(this)
            DebugLog.log("encryptedString $cipher_text")
            val exchange = WebViewKeyExchange.getInstance(this)
            val alias = KeyStoreHelper(this).listAliases().first()
            val signedText = exchange.deriveKeys(AppUtils.getCurrentPublicKey(), cipher_text ?: "", alias)
            val jsonResponse = createCurveDecryptJson(AppUtils.getCurrentPublicKey(), signedText)

            dialogSign?.dismiss()
            send(project_id ?: "", jsonResponse, type = action_type ?: "", status = "success", isSuccess = true)
            rootViewDialogSign?.findViewById<Button>(R.id.btn_dialog_allow)?.isEnabled = true
            rootViewDialogSign?.findViewById<ProgressBar>(R.id.pb_dialog_loading)?.visibility =
                View.INVISIBLE
        } else if (requestCode == REQUEST_SIGN_CMS && resultCode == Activity.RESULT_OK) {
            // PkiContractDetailActivity returns the CMS signature in the "cms" extra. The reply
            // carries an empty status string.
            val cms = data?.getStringExtra("cms")
            val json = JsonRequestBody().apply {
                put("public", AppUtils.getCurrentPublicKey())
                put("signature", cms)
            }
            send(project_id ?: "", json, "pki-sign-cms", "", isSuccess = true)
        } else if (requestCode == REQUEST_SIGN_PDF_IPFS && resultCode == Activity.RESULT_OK) {
            // The PDF flow returns an IPFS hash, which is sent back under "ipfs_hash".
            val ipfsHash = data?.getStringExtra("ipfs_hash")
            val json = JsonRequestBody().apply {
                put("public", AppUtils.getCurrentPublicKey())
                put("ipfs_hash", ipfsHash)
            }
            send(project_id ?: "", json, "pki-sign-pdf-ipfs", "", isSuccess = true)
        } else if (resultCode == 245) {
            dialogSign?.dismiss()
            showDialogErrorSign()
        } else if (resultCode == 245) {
            dialogSign?.dismiss()
            showDialogErrorSign()
        }else if (requestCode == REQUEST_PIN_SIGN_DATA_SABTEMAN){
            if (resultCode==Activity.RESULT_OK){
                // The hash is hex text and is signed as raw bytes. For example, "ab01" becomes the
                // two bytes 0xAB and 0x01 before signBytes.
                signData?.hash?.let { hash ->
                    context?.let {context->
                        sabteManSend(MessageSigner.signBytes(context, HexEncoder.decode(hash)))
                    }


                }

            }else{
                // A cancelled or failed PIN shows an error, and no signature is sent.
                context?.let { ToastUtils.showError(it,getString(R.string.server_error)) }
            }




        }else if (requestCode == REQUEST_IDENTITY_CODE && resultCode == Activity.RESULT_OK) {
            // Each profile field falls back to an empty string when nothing is stored, so the
            // reply always has all seven keys.
            val json = JsonRequestBody()

            json.apply {
                put("first_name",memory.loadFirstName()?:"")
                put("last_name",memory.loadFamily()?:"")
                put("iban",memory.loadIban()?:"")
                put("national_id",memory.loadNationalCode()?:"")
                put("birthdate",memory.loadBirthDate()?:"")
                put("phone_number",memory.loadPhoneNumber()?:"")
                put("card_number",memory.loadCardNumber()?:"")
            }

            send(project_id ?: "", json, "fetch-identity", "", isSuccess = true)
        }
    }

    /**
     * Builds a report dialog from PkiSignActivity's static flags. A true flag shows the fail icon,
     * false shows the success icon, and null leaves the layout's default for that row. Closing
     * resets the flags to null.
     */
    private fun showDialogErrorSign() {

        val alertDialogBuilder = AlertDialog.Builder(this)
        val inflater = this.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val root = inflater.inflate(R.layout.dialog_error_sign, null)
        alertDialogBuilder.setView(root)
        alertDialogBuilder.create()
        val dialog = alertDialogBuilder.show()
        dialog.setCancelable(false)
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        root.findViewById<ImageView>(R.id.iv_dialogErrorSign_close).let {
            it.visibility = View.VISIBLE

            it.setOnClickListener {
                // Clearing the flags here keeps results from one signing attempt out of the next
                // report.
                PkiSignActivity.crlCheck = null
                PkiSignActivity.ocsp = null
                PkiSignActivity.certPath = null
                PkiSignActivity.keyUsage = null
                PkiSignActivity.validity = null
                PkiSignActivity.isSelfSign = null
                PkiSignActivity.verifyEndEntityCertificate = null
                PkiSignActivity.basicCostraints = null


                dialog.dismiss()
            }
        }


        // The CRL row is made visible explicitly whenever its flag is set. The other rows rely on
        // their layout visibility.
        if (PkiSignActivity.crlCheck != null) {
            if (PkiSignActivity.crlCheck!!) {
                root?.findViewById<LinearLayout>(R.id.ll_dialogErrorSign_verifyCRL)?.visibility = View.VISIBLE
                root?.findViewById<ImageView>(R.id.iv_errorSign_verifyCRL_status)?.setImageResource(R.drawable.sign_fail)
            } else {
                root?.findViewById<LinearLayout>(R.id.ll_dialogErrorSign_verifyCRL)?.visibility = View.VISIBLE
                root?.findViewById<ImageView>(R.id.iv_errorSign_verifyCRL_status)?.setImageResource(R.drawable.sign_success)
            }
        }
        if (PkiSignActivity.ocsp != null) {
            if (PkiSignActivity.ocsp!!) {
                root?.findViewById<ImageView>(R.id.iv_errorSign_OCSP_status)?.setImageResource(R.drawable.sign_fail)
            } else {
                root?.findViewById<ImageView>(R.id.iv_errorSign_OCSP_status)?.setImageResource(R.drawable.sign_success)
            }
        }
        if (PkiSignActivity.certPath != null) {
            if (PkiSignActivity.certPath!!) {
                root?.findViewById<ImageView>(R.id.iv_dialogErrorSign_verifyCertPath_status)?.setImageResource(R.drawable.sign_fail)
            } else {
                root?.findViewById<ImageView>(R.id.iv_dialogErrorSign_verifyCertPath_status)?.setImageResource(R.drawable.sign_success)
            }
        }
        if (PkiSignActivity.keyUsage != null) {
            if (PkiSignActivity.keyUsage!!) {
                root?.findViewById<ImageView>(R.id.iv_errorSign_checkKeyUsage_status)?.setImageResource(R.drawable.sign_fail)
            } else {
                root?.findViewById<ImageView>(R.id.iv_errorSign_checkKeyUsage_status)?.setImageResource(R.drawable.sign_success)
            }
        }
        if (PkiSignActivity.validity != null) {
            if (PkiSignActivity.validity!!) {
                root?.findViewById<ImageView>(R.id.iv_errorSign_checkValidity_status)?.setImageResource(R.drawable.sign_fail)
            } else {
                root?.findViewById<ImageView>(R.id.iv_errorSign_checkValidity_status)?.setImageResource(R.drawable.sign_success)
            }
        }
        if (PkiSignActivity.verifyEndEntityCertificate != null) {
            if (PkiSignActivity.verifyEndEntityCertificate!!) {
                root?.findViewById<ImageView>(R.id.iv_errorSign_verifyEndEntityCertificate_status)?.setImageResource(R.drawable.sign_fail)
            } else {
                root?.findViewById<ImageView>(R.id.iv_errorSign_verifyEndEntityCertificate_status)?.setImageResource(R.drawable.sign_success)
            }
        }
        if (PkiSignActivity.isSelfSign != null) {
            if (PkiSignActivity.isSelfSign!!) {
                root?.findViewById<ImageView>(R.id.iv_errorSign_isSelfSign_status)?.setImageResource(R.drawable.sign_fail)
            } else {
                root?.findViewById<ImageView>(R.id.iv_errorSign_isSelfSign_status)?.setImageResource(R.drawable.sign_success)
            }
        }
        // When basic constraints passed, the icon depends on keyCertSignExtension instead. If that
        // is null, the row keeps its default image.
        if (PkiSignActivity.basicCostraints != null) {
            if (PkiSignActivity.basicCostraints!!) {
                root?.findViewById<ImageView>(R.id.iv_errorSign_basicConstraints_status)?.setImageResource(R.drawable.sign_fail)
            } else if (PkiSignActivity.keyCertSignExtension != null) {
                if (PkiSignActivity.keyCertSignExtension!!) {
                    root?.findViewById<ImageView>(R.id.iv_errorSign_basicConstraints_status)?.setImageResource(R.drawable.sign_fail)
                } else {
                    root?.findViewById<ImageView>(R.id.iv_errorSign_basicConstraints_status)?.setImageResource(R.drawable.sign_success)
                }
            }
        }
    }

    /**
     * Up navigation shares the back logic, so it also walks the WebView history first.
     */
    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }

    /**
     * Returns to the previous dapp page when there is one, and only closes the screen after that.
     */
    override fun onBackPressed() {
        if (dapps_wevbview?.canGoBack() == true) {
            dapps_wevbview.goBack()
            return
        }
        super.onBackPressed()
    }

    /**
     * checkDeepLink runs before setup because it may change qrData, isFromQR and
     * isConnectionRequest, which setup reads to pick its mode.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_dapps)
        checkDeepLink()
        setup()
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    /**
     * Entry point for every dapp request. When the screen is not resumed, the request is stored
     * and replayed by onResume. Otherwise action_type selects how data (a JSON string for most
     * types) is parsed and which dialog or screen follows.
     */
    override fun onRequestListener(projectId: String, actionType: String, data: Any, network: String?) {

        if (isActivityAlive) {

            DebugLog.log("A")
            this.project_id = projectId
            this.action_type = actionType
            this.network = network

            Log.i("MyError", "data : $data    $actionType    $projectId")
            // Without a current public key the request is dropped and no reply is sent.
            if (!AppUtils.getCurrentPublicKey().isNullOrEmpty()) {
                //parse data to json
                when (action_type) {
                    "sign-data" -> {
                        // The outer JSON holds a "data" string that may itself be JSON. For
                        // example, data_type "text" with data "hello" gives isBase64 false and
                        // dataToBeSigned "hello". Non-JSON inner text is signed as given.
                        val jsonData =
                                JsonRequestBody(data as String).getString("data") ?: ""
                        isBase64 = false
                        try {
                            val formatDataJson = JsonRequestBody(jsonData)
                            if (formatDataJson.getString("data_type") == "base64") {
                                isBase64 = true
                                dataToBeSigned = formatDataJson.getString("data")
                            } else if (formatDataJson.getString("data_type") == "text") {
                                dataToBeSigned = formatDataJson.getString("data")
                            }
                        } catch (e: Exception) {

                            dataToBeSigned = jsonData
                        }


                        showDialogSign()
                    }

                    "sign-xdr" -> {
                        // All three transaction types go through createTransaction, which either
                        // parses or builds the transaction and then shows the confirmation dialog.
                        createTransaction(JsonRequestBody(data as String), network)
                    }

                    "payment" -> {
                        //create transaction
                        createTransaction(JsonRequestBody(data as String), network)
                    }

                    "change-trust" -> {
                        //create transaction
                        createTransaction(JsonRequestBody(data as String), network)
                    }

                    "buy-token" -> {
                        // amount and asset_code come from the request. The reply to the dapp is a
                        // payment link obtained from the token endpoint.
                        val dataRequest = JsonRequestBody(data as String)
                        val amount: Double = dataRequest.getDouble("amount")
                        val assetCode: String = dataRequest.getString("asset_code") ?: ""
                        //Buy Token
                        //collect data for create payload
                        //Random Mobile Number
                        val mRandomNumber = (Math.random() * 900000000).toInt().toString()
                        var assetIssuer = ""
                        try {
                            // If the registry lookup throws, the issuer stays empty and the
                            // request continues.
                            AssetRegistry.getInstance().getIssuer2(assetCode)?.let { assetIssuer = it }
                        } catch (e: Exception) {
                        }
                        //getting token for payment
                        WalletApiClient.getInstance(this).getTokenForMpl(
                                amount.toString(), null, mRandomNumber, "", assetIssuer,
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
                                        hash: String?
                                    ) {

                                        // The reply is sent only when the call succeeds and
                                        // returns a non-empty token. link must then be non-null
                                        // because of the !!.
                                        if (isOk) {
                                            this@DAppsActivity.runOnUiThread {
                                                if (!token.isNullOrEmpty()) {
                                                    waiting_cert_progress_bar.visibility = View.GONE
                                                    val json: JsonRequestBody =
                                                            createBuyTokenJson(link!!)
                                                    send(
                                                        project_id ?: "",
                                                        json,
                                                        action_type ?: "",
                                                        "success",
                                                        isSuccess = true
                                                    )
                                                    dialogSign?.dismiss()
                                                }
                                            }
                                        } else {
                                            this@DAppsActivity.runOnUiThread {
                                                ToastUtils.showError(
                                                    this@DAppsActivity,
                                                    errorMessage
                                                )
                                                waiting_cert_progress_bar.visibility = View.GONE

                                            }
                                        }
                                    }
                                },
                                assetCode
                        )

                    }
                    "ping" -> {
                        //sending ping response
                        send(project_id ?: "", JsonRequestBody(), action_type ?: "", status = "success", isSuccess = true)
                    }
                    "curve-decrypt" -> {
                        // A missing cipher_text becomes an empty string. The value is shown in the
                        // dialog and decrypted after the PIN.
                        val dataRequest = JsonRequestBody(data as String)
                        cipher_text = dataRequest.getString("cipher_text") ?: ""
                        showDialogSign()
                    }

                    "fetch-identity" -> {
                        showDialogIdentity()
                    }

                    "pki-sign-cms" -> {
                        // The CMS flow skips the confirmation dialog and goes straight to
                        // PkiContractDetailActivity, whose result arrives under REQUEST_SIGN_CMS.
                        val dataRequest = JsonRequestBody(data as String)
                        hash = dataRequest.getString("hash")
                        startActivityForResult(
                                PkiContractDetailActivity.createWalletConnectIntent(
                                        this, hash
                                        ?: "",
                                        action_type ?: "", "", isPdf = false
                                ),
                                REQUEST_SIGN_CMS
                        )
                        //send cms
                    }
                    "pki-sign-pdf" -> {
                        // Only records the hash.
                        val dataRequest = JsonRequestBody(data as String)
                        hash = dataRequest.getString("hash")
                    }
                    "pki-sign-pdf-ipfs" -> {
                        // The IPFS hash is passed as the file argument with isPdf true, and the
                        // result arrives under REQUEST_SIGN_PDF_IPFS.
                        val dataRequest = JsonRequestBody(data as String)
                        val ipfsHash = dataRequest.getString("hash")
                        hash = ipfsHash

                        startActivityForResult(
                                PkiContractDetailActivity.createWalletConnectIntent(
                                        this, "", action_type
                                        ?: "", ipfsHash ?: "", isPdf = true
                                ), REQUEST_SIGN_PDF_IPFS
                        )
                        //send hash
                    }
                    "create-account" -> {
                    }

                    "disconnect" -> {
                        // Only the session flag changes here, and no view is updated.
                        isConnected = false
                    }
                    "wallet-connect-request" -> {
                    }
                    else -> {
                        DebugLog.logWithTag("SocketResponse", "Error Request Not Handled")
                    }
                }
            }
        } else {
            // There is a single slot, so a newer request received while paused replaces an older
            // unreplayed one.
            projectId_reloaded = projectId
            actionType_reloaded = actionType
            data_reloaded = data
            network_reloaded = network ?: ""
        }
    }

    /**
     * Asks before sharing stored profile data. It shares dialogSign and rootViewDialogSign with
     * showDialogSign, so the two never show together. Allow requires the PIN before anything is
     * sent.
     */
    private fun showDialogIdentity(){
        runOnUiThread {

            if (dialogSign?.isShowing == true) {

                return@runOnUiThread
            }
            val alertDialogBuilder = AlertDialog.Builder(this)
            val inflater = this.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            rootViewDialogSign = inflater.inflate(R.layout.dialog_dapps_request_not_transaction, null)
            alertDialogBuilder.setView(rootViewDialogSign)
            alertDialogBuilder.create()
            dialogSign = alertDialogBuilder.show()
            dialogSign!!.setCancelable(true)
            dialogSign!!.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            rootViewDialogSign!!.findViewById<TextView>(R.id.tv_dialog_request_url).text = url
            rootViewDialogSign!!.findViewById<TextView>(R.id.tv_dialog_request_data).movementMethod = ScrollingMovementMethod()

            rootViewDialogSign!!.findViewById<TextView>(R.id.tv_dialog_request_title).text =
                getString(R.string.request_title_identity)
            rootViewDialogSign!!.findViewById<TextView>(R.id.tv_dialog_request_risk).text =
                getString(R.string.risk_medium)
            rootViewDialogSign!!.findViewById<TextView>(R.id.tv_dialog_request_desc).text =
                getString(R.string.request_identity_desc)
            // The identity request has no payload to display, so the data area is hidden.
            rootViewDialogSign!!.findViewById<TextView>(R.id.tv_dialog_request_data).visibility =
                View.GONE


            val publicButton = rootViewDialogSign?.findViewById<Button>(R.id.btn_dialog_allow)
            publicButton?.setOnClickListener {
                dialogSign?.dismiss()
                startActivityForResult(WalletManagerActivity.newPinIntent(this),REQUEST_IDENTITY_CODE)
            }

            val privateButton = rootViewDialogSign?.findViewById<Button>(R.id.btn_dialog_deny)
            privateButton?.setOnClickListener {
                dialogSign?.dismiss()
                // A denial replies "fail" under the fixed type "fetch-identity".
                send(project_id ?: "", null, "fetch-identity", "fail", isSuccess = false)
            }


        }
    }

    /**
     * Marks the screen alive before replaying the parked request, so onRequestListener takes the
     * live path instead of parking it again. The slot is cleared afterwards so the request runs
     * once.
     */
    override fun onResume() {
        super.onResume()
        isActivityAlive = true
        if (data_reloaded != null && projectId_reloaded.isNotEmpty()) {
            onRequestListener(projectId_reloaded, actionType_reloaded, data_reloaded!!, network_reloaded)
            projectId_reloaded = ""
            actionType_reloaded = ""
            network_reloaded = ""
            data_reloaded = null
        }
    }

    /**
     * From here until onResume, incoming requests are parked instead of shown.
     */
    override fun onPause() {
        super.onPause()
        isActivityAlive = false
    }

    /**
     * Called when the session opens. Only QR mode shows the connected title and the dapp url.
     */
    override fun onConnected() {
        isConnected = true
        if (isFromQR) {
            this@DAppsActivity.runOnUiThread {
                dapps_wevbview?.visibility = View.GONE
                ll_wc_connected_title?.visibility = View.VISIBLE
                tv_wc_connected_url?.text = resources.getString(R.string.dapps_connected_to, url)
                tv_wc_status?.text =
                        getString(R.string.waiting_for_request)
                tv_wc_status?.setTextColor(resources.getColor(R.color.green))
            }
        }
    }

    /**
     * QR mode keeps the status panel and shows the disconnected message in red. WebView mode
     * returns to the browser.
     */
    override fun onDisconnected() {
        isConnected = false
        this@DAppsActivity.runOnUiThread {
            if (isFromQR) {
                dapps_wevbview.visibility = View.GONE
                ll_wc_connected_title.visibility = View.VISIBLE
                tv_wc_connected_url.text = ""
                tv_wc_status.text =
                        getString(R.string.dapps_disconnected)
                tv_wc_status.setTextColor(resources.getColor(R.color.red))
            } else {
                dapps_wevbview.visibility = View.VISIBLE
                ll_wc_connected_title.visibility = View.GONE
            }
        }
    }

    //parse deep link data and extract type of request
    private fun checkDeepLink() {
        // Reads the path of a launching deep link. A path containing "connect" marks a connection
        // request. Any exception is logged and leaves the launch state as it was.
        try {
            val intentLink = intent?.data
            if (!intentLink?.path.isNullOrEmpty()) {
                DebugLog.log("deeplink content :" + intentLink?.path)

                //check if request is coming from connection request
                val data = intentLink?.path.toString()
                // The check matches "connect" anywhere in the path.
                if (data.contains("connect")) {
                    DebugLog.log("connection request")
                    isConnectionRequest = true
                    DebugLog.log(data)
                } else {
                    isConnectionRequest = false
                }
                //if user scan the previous scanned qr data, avoid re-scanning the qr data by resetting qr data
                if (qrData == data) {
                    qrData = ""
                    launchWallet()
                } else {
                    // Storing the path also switches the screen into QR mode.
                    setQrData(data)
                }

            }
        } catch (e: Exception) {
            DebugLog.log("error: " + e.message)
        }
    }

    /**
     * These values are static, so they outlive a single activity instance and are shared by every
     * DAppsActivity in the process. Whoever launches the screen sets them first, and the activity
     * reads them in checkDeepLink, setup and the connection callbacks.
     */
    companion object {
        private var dappsModel: DappsModel? = null
        /**
         * Chooses between the WebView mode and the QR/WalletConnect modes in setup,
         * onActivityResult and the connection callbacks.
         */
        private var isFromQR = false

        //whether a wallet connect session is active
        private var isConnected = false

        // remember if this request is from connection request or payment request
        private var isConnectionRequest = true

        //scanned data if is qr
        private var qrData: String? = ""

        //url of the connected dapp
        private var url = ""

        /**
         * Parking slot for one request received while paused. onResume replays it only when data
         * is non-null and the project id is non-empty, then clears it.
         */
        private var projectId_reloaded = ""
        private var actionType_reloaded = ""
        private var data_reloaded: Any? = null
        private var network_reloaded = ""


        /**
         * Sets the static launch state before returning the Intent, so the new instance opens the
         * given dapp in the WebView. qrData is left unchanged.
         */
        fun newIntent(context: Context, data: DappsModel?): Intent {
            isFromQR = false
            dappsModel = data
            return Intent(context, DAppsActivity::class.java)
        }

        /**
         * Stores the scanned text and switches to QR mode before returning the Intent.
         */
        fun newQrIntent(context: Context, qrData: String?): Intent {
            isFromQR = true
            this.qrData = qrData
            return Intent(context, DAppsActivity::class.java)
        }


        /**
         * Used by checkDeepLink to treat a deep link path like scanned QR data.
         */
        fun setQrData(qrData: String) {
            this.qrData = qrData
            this.isFromQR = true
        }

    }

    /**
     * Only the exact string "public" selects the first passphrase. For example, a null request
     * network is passed as "" and selects the second.
     */
    fun getNetwork(network: String): Network {
        if (network == "public")
            return Network("Calrerex Foundation, Feb 2019")
        return Network("Calrerex-NET")
    }

    /**
     * Uses the fields of the current request. sign-xdr parses the given envelope, while payment
     * and change-trust fetch the account and build a new transaction. Each path ends in
     * showDialogTransaction.
     */
    private fun createTransaction(json: JsonRequestBody, network: String?) {
        when (action_type) {
            "sign-xdr" -> {
                // The envelope is decoded against the passphrase of the requested network, and the
                // result is stored for signing after the PIN.
                transaction = AbstractTransaction.fromEnvelopeXdr(
                    json.getString("xdr") ?: "", getNetwork(network ?: "")
                ) as Transaction

                showDialogTransaction(transaction!!)
            }

            "payment" -> {
                createPaymentTransaction(
                    project_id ?: "", json.getString("destination") ?: "",
                    network ?: "", json.getString("memo") ?: "", json.getString("asset_code") ?: "",
                    json.getDouble("amount"), json.getString("asset_issuer") ?: "",
                    action_type ?: ""
                )
            }

            "change-trust" -> {
                val type = json.getString("type") ?: ""
                val assetCode = json.getString("asset_code") ?: ""
                val assetIssuer = json.getString("asset_issuer") ?: ""
                val assetImageUrl = if (json.has("asset_image_url")) json.getString("asset_image_url") ?: "" else ""
                val limit: Double = json.getDouble("limit")
                // A "Remove" request forces a zero limit. For example, type "Remove" with limit
                // 1000 gives "0.0", while any other type with 1000 gives "1000.0".
                val limitValue = if (type == "Remove") 0.00 else limit

                createChangeTrustTransaction(
                    project_id ?: "",
                    type,
                    assetCode,
                    assetIssuer,
                    network,
                    assetImageUrl,
                    limitValue.toString()
                )
            }
        }
    }

    /**
     * Fetches the current account so the builder gets its sequence number. It then builds a single
     * change-trust operation, stores the result in transaction and shows it for approval. A failed
     * lookup only shows an error toast and sends no reply.
     */
    private fun createChangeTrustTransaction(
        projectId: String,
        type: String,
        assetCode: String,
        assetIssuer: String,
        network: String?,
        assetImageUrl: String?,
        limit: String?
    ) {

        WalletApiClient.getInstance(this).getAccountInfo(AppUtils.getCurrentPublicKey(), object : AccountCallback {
            override fun onResult(
                response: AccountResponse?,
                success: Boolean,
                message: String?,
                errorCode: Int
            ) {
                if (success) {
                    val transactionBuilder = Transaction.Builder(response, getNetwork(network!!))
                    // Both builders use the same fixed base fee and timeout.
                    transactionBuilder.setBaseFee(50000)
                    transactionBuilder.setTimeout(10800)

                    val asset = ChangeTrustAsset.create(
                            Asset.createNonNativeAsset(
                                    assetCode,
                                    assetIssuer
                            )
                    )
                    transactionBuilder.addOperation(
                            ChangeTrustOperation.Builder(
                                    asset,
                                    limit ?: "92233720368"
                            ).build()
                    )
                    val trxMpl = transactionBuilder.build()
                    // Stored in the field because onActivityResult signs transaction, not the
                    // dialog's argument.
                    transaction = trxMpl
                    showDialogTransaction(trxMpl)


                } else {
                    ToastUtils.showError(
                        this@DAppsActivity,
                        message ?: resources.getString(R.string.server_error)
                    )
                }
            }
        })

    }

    //create payload for change trust or add new assets
    private fun createChangeTrustJson(
            publicKey: String,
            status: String,
            hash: String
    ): JsonRequestBody {
        // Reply for an accepted change-trust: the public key, the status and the transaction hash.
        val json = JsonRequestBody()
        json.put("public", publicKey)
        json.put("status", status)
        json.put("transaction_hash", hash)
        return json
    }

    /**
     * The buy-token reply carries only the payment link.
     */
    private fun createBuyTokenJson(link: String): JsonRequestBody {
        val json = JsonRequestBody()
        json.put("link", link)
        return json
    }

    /**
     * Puts the public key and signature under "public" and "signature".
     */
    private fun createCreateAccountJson(publicKey: String, signature: String): JsonRequestBody {
        val json = JsonRequestBody()
        json.put("public", publicKey)
        json.put("signature", signature)
        return json
    }

    /**
     * Holds only the public key.
     */
    private fun createGetAccountJson(publicKey: String): JsonRequestBody {
        val json = JsonRequestBody()
        json.put("public", publicKey)
        return json
    }

    /**
     * Loads the account for its sequence number, then builds one payment operation for the native
     * or an issued asset, with an optional text memo. The result is stored in transaction for
     * approval. As with change-trust, a failed lookup only shows a toast.
     */
    private fun createPaymentTransaction(
            projectId: String,
            destination: String,
            network: String,
            memo: String?,
            assetCode: String,
            amount: Double,
            assetIssuer: String,
            actionType: String
    ) {


        //get account sequence number

        WalletApiClient.getInstance(this).getAccountInfo(AppUtils.getCurrentPublicKey(), object : AccountCallback {
            override fun onResult(
                response: AccountResponse?,
                success: Boolean,
                message: String?,
                errorCode: Int
            ) {
                if (success) {

                    val transactionBuilder = Transaction.Builder(response, getNetwork(network))

                    transactionBuilder.setBaseFee(50000)
                    transactionBuilder.setTimeout(10800)
                    // Null or empty memos add no memo to the transaction.
                    if (!memo.isNullOrEmpty()) {
                        transactionBuilder.addMemo(Memo.text(memo))
                    }
                    // The code "PMN" is paid as the native asset, and every other code as an
                    // issued asset.
                    if (assetCode == "PMN") {
                        transactionBuilder.addOperation(
                                PaymentOperation.Builder(
                                        destination,
                                        AssetTypeNative(),
                                        amount.toString()
                                ).build()
                        )
                    } else {
                        // An empty issuer falls back to the registry. For example, asset_issuer ""
                        // becomes null through ifEmpty, and getIssuer2(assetCode) supplies the
                        // value.
                        val isuuer = assetIssuer.ifEmpty { null } ?: AssetRegistry.getInstance().getIssuer2(assetCode)
                        transactionBuilder.addOperation(
                                PaymentOperation.Builder(
                                        destination,
                                        Asset.createNonNativeAsset(
                                                assetCode,
                                                isuuer
                                        ), amount.toString()
                                ).build()
                        )
                    }

                    val trxMpl = transactionBuilder.build()
                    transaction = trxMpl
                    showDialogTransaction(trxMpl)
                } else {
                    ToastUtils.showError(
                            this@DAppsActivity,
                            message ?: resources.getString(R.string.server_error)
                    )

                }
            }
        })

    }

    /**
     * Reply for curve-decrypt: the public key and the text returned by deriveKeys.
     */
    private fun createCurveDecryptJson(publicKey: String, decryptedData: String): JsonRequestBody {
        val json = JsonRequestBody()
        json.put("public", publicKey)
        json.put("plain_text", decryptedData)
        return json
    }

    /**
     * Builds the reply from the transaction field when it is called, which is after signing. The
     * sign-xdr envelope and the hashes therefore come from the signed transaction. Any other
     * action type yields null.
     */
    private fun createJsonResponse(action_type: String?): JsonRequestBody? {
        return when (action_type) {
            "sign-xdr" -> createSignXdrJson(
                    AppUtils.getCurrentPublicKey(),
                    transaction?.toEnvelopeXdrBase64() ?: "",
                    network ?: ""
            )
            "payment" -> createPaymentJson(
                    AppUtils.getCurrentPublicKey(),
                    network ?: "",
                    "success",
                    transaction?.hashHex() ?: ""
            )
            "change-trust" -> createChangeTrustJson(
                    AppUtils.getCurrentPublicKey(),
                    "success",
                    transaction?.hashHex() ?: ""
            )
            else -> null
        }
    }

    //create payload for payment result
    private fun createPaymentJson(
            publicKey: String,
            network: String,
            status: String,
            hash: String
    ): JsonRequestBody {
        val json = JsonRequestBody()
        json.put("public", publicKey)
        json.put("network", network)
        json.put("status", status)
        json.put("transaction_hash", hash)
        return json
    }

    private fun createSignDataJson(publicKey: String, data: String): JsonRequestBody {
        val json = JsonRequestBody()
        json.put("public", publicKey)
        json.put("signature", data)
        return json
    }

    /**
     * The "xdr" value is the whole signed envelope in base64, not a bare signature.
     */
    private fun createSignXdrJson(publicKey: String, signature: String, network: String): JsonRequestBody {
        val json = JsonRequestBody()
        json.put("public", publicKey)
        json.put("xdr", signature)
        json.put("network", network)

        return json
    }

    /**
     * Every reply to the dapp goes through here. The WalletConnect instance handles delivery.
     */
    private fun send(projectId: String, data: JsonRequestBody?, type: String, status: String, isSuccess: Boolean) {
        walletConnect?.sendMessage(projectId, data, type, status, isSuccess, this)
    }

    /**
     * Submits the signed transaction through HorizonClient. On success it sends the reply for the
     * current action and closes the dialog. On failure, and for any message other than "empty", it
     * only re-enables the allow button.
     */
    private fun submitTransaction(transaction: Transaction) {
        HorizonClient.newSubmitTransactionTask(
                object : SubmitTransactionListener {
                    override fun onFailure() {
                        this@DAppsActivity.runOnUiThread {
                            rootViewTransaction?.findViewById<Button>(R.id.btn_dialog_trx_allow)?.isEnabled = true
                            rootViewTransaction?.findViewById<ProgressBar>(R.id.pb_dialog_trx_loading)?.visibility = View.INVISIBLE
                            DebugLog.log("onErrorSubmitTransaction")
                        }
                    }

                    override fun onSuccess() {
                        this@DAppsActivity.runOnUiThread {

                            val jsonResponse = createJsonResponse(action_type)
                            send(project_id ?: "", jsonResponse, action_type ?: "", status = "success", isSuccess = true)
                            rootViewTransaction?.findViewById<Button>(R.id.btn_dialog_trx_allow)?.isEnabled = true
                            rootViewTransaction?.findViewById<ProgressBar>(R.id.pb_dialog_trx_loading)?.visibility = View.INVISIBLE
                            dialogTransaction?.dismiss()
                        }
                    }

                }, { _, message ->
            this@DAppsActivity.runOnUiThread {
                // Messages that are null, empty or exactly "empty" produce no toast and leave the
                // spinner as it is.
                if (!message.isNullOrEmpty() && message != "empty") {
                    runOnUiThread {
                        rootViewTransaction?.findViewById<Button>(R.id.btn_dialog_trx_allow)?.isEnabled = true
                        rootViewTransaction?.findViewById<ProgressBar>(R.id.pb_dialog_trx_loading)?.visibility = View.INVISIBLE

                        ToastUtils.showWithIcon(context, message, R.drawable.info_white)
                    }
                }
            }
        }
                , memory, transaction
        ).execute()
    }


    //load image bytes in background
    private fun getImageBytes(url: String, callBack: ImageCallback) {
        // Runs ImageLoader with the callback on Dispatchers.Default, so the work stays off the
        // main thread. Each call opens a new scope.
        CoroutineScope(Dispatchers.Default).launch { ImageLoader(callBack, url) }
    }

    //rebuild the account key pair from the stored encrypted secrets
    private fun getKeypair(): KeyPair {
        // Decrypts the stored secrets with the key pair under the first key-store alias. It then
        // derives the account key pair from the decrypted phrase and the passphrase, which is
        // decrypted when one is stored. It throws if no alias exists or no encrypted seed is
        // stored for the current account.
        val keyStorePair = AccountKeys.loadKeyPair(applicationContext, KeyStoreHelper(this).listAliases().first())
        val seed = AccountKeys.decryptPhrase(
            WalletApplication.accountStore().getEncryptedSeed(AppUtils.getCurrentPublicKey())!!,
            keyStorePair!!
        )
        val mnemonic = WalletApplication.accountStore().getEncryptedSeed(AppUtils.getCurrentPublicKey())
            ?.let { AccountKeys.decryptPhrase(it, keyStorePair) }
        return AccountKeys.deriveStellarKeyPair(
            mnemonic ?: seed,
            WalletApplication.accountStore().getPassphrase(AppUtils.getCurrentPublicKey())
                ?.let { AccountKeys.decryptPhrase(it, keyStorePair) }
        )
    }


    /**
     * Builds the readable text shown in the transaction dialog. Each append call adds
     * newline-prefixed lines to description, and getDescription returns everything appended so
     * far.
     */
    private class TransactionDescription(var transaction: Transaction) {

        private var description: String = ""

        fun getDescription(): String {
            return description
        }

        fun appendOperations() {
            // Each operation is tested against every supported type with separate if blocks. A
            // type not listed here adds nothing to the text.
            for (operation in transaction.operations) {
                if (operation is PaymentOperation) {

                    description += "\noperation type : PaymentOperation"
                    description += "\namount : " + operation.amount
                    description += "\nasset : " + AssetUtil.getCode(operation.asset)
                    description += "\ndestination : " + operation.destination
                    if (operation.sourceAccount != null)
                        description += "\nsourceAccount : " + operation.sourceAccount
                }
                if (operation is PathPaymentStrictSendOperation) {
                    description += "\noperation type : PathPaymentStrictSendOperation"
                    if (operation.sourceAccount != null)
                        description += "\nsourceAccount : " + operation.sourceAccount
                    description += "\nsendAsset : " + AssetUtil.getCode(operation.sendAsset)
                    description += "\nsendAmount : " + operation.sendAmount
                    description += "\ndestAsset : " + AssetUtil.getCode(operation.destAsset)
                    description += "\ndestMin : " + operation.destMin
                    description += "\ndestination : " + operation.destination

                }
                if (operation is PathPaymentStrictReceiveOperation) {
                    description += "\noperation type : PathPaymentStrictReceiveOperation"
                    description += "\ndestAmount : " + operation.destAmount
                    description += "\ndestAsset : " + AssetUtil.getCode(operation.destAsset)
                    description += "\ndestination : " + operation.destination
                    description += "\nsendAsset : " + AssetUtil.getCode(operation.sendAsset)
                    description += "\nsendMax : " + operation.sendMax

                    if (operation.sourceAccount != null)
                        description += "\nsourceAccount : " + operation.sourceAccount
                }
                if (operation is ManageSellOfferOperation) {
                    description += "\noperation type : ManageSellOfferOperation"
                    description += "\namount : " + operation.amount
                    description += "\nbuying : " + AssetUtil.getCode(operation.buying)
                    description += "\nselling : " + AssetUtil.getCode(operation.selling)
                    description += "\nprice : " + operation.price
                    description += "\nofferId : " + operation.offerId
                    if (operation.sourceAccount != null)
                        description += "\nsourceAccount : " + operation.sourceAccount
                }
                if (operation is ManageBuyOfferOperation) {
                    description += "\noperation type : ManageBuyOfferOperation"
                    description += "\namount : " + operation.amount
                    description += "\nbuying : " + AssetUtil.getCode(operation.buying)
                    description += "\nselling : " + AssetUtil.getCode(operation.selling)
                    description += "\nprice : " + operation.price
                    description += "\nofferId : " + operation.offerId
                    if (operation.sourceAccount != null)
                        description += "\nsourceAccount : " + operation.sourceAccount
                }
                if (operation is CreatePassiveSellOfferOperation) {
                    description += "\noperation type : CreatePassiveSellOfferOperation"
                    description += "\namount : " + operation.amount
                    description += "\nbuying : " + AssetUtil.getCode(operation.buying)
                    description += "\nselling : " + AssetUtil.getCode(operation.selling)
                    description += "\nprice : " + operation.price
                    if (operation.sourceAccount != null)
                        description += "\nsourceAccount : " + operation.sourceAccount
                }
                if (operation is SetOptionsOperation) {
                    description += "\noperation type : SetOptionsOperation"
                    if (operation.sourceAccount != null)
                        description += "\nsourceAccount : " + operation.sourceAccount
                    if (operation.signerWeight != null)
                        // Signer and master weights are printed as plain integers through toInt.
                        description += "\nsignerWeight : " + operation.signerWeight!!.toInt()

                    if (operation.masterKeyWeight != null)
                        description += "\nmasterKeyWeight : " + operation.masterKeyWeight!!.toInt()
                    if (operation.homeDomain != null)
                        description += "\nhomeDomain : " + operation.homeDomain
                    if (operation.inflationDestination != null)
                        description += "\ninflationDestination : " + operation.inflationDestination
                    if (operation.lowThreshold != null)
                        // Thresholds are printed with toInt as well, and only when the operation
                        // sets them.
                        description += "\nlowThreshold : " + operation.lowThreshold!!.toInt()
                    if (operation.highThreshold != null)
                        description += "\nhighThreshold : " + operation.highThreshold!!.toInt()
                }
                if (operation is ChangeTrustOperation) {
                    description += "\noperation type : ChangeTrustOperation"
                    description += "\nasset : " + AssetUtil.getCode(operation.asset)
                    if (operation.limit != null)
                        description += "\nlimit : " + operation.limit
                    if (operation.sourceAccount != null)
                        description += "\nsourceAccount : " + operation.sourceAccount
                }
                if (operation is AllowTrustOperation) {
                    description += "\noperation type : AllowTrustOperation"
                    description += "\nassetCode : " + operation.assetCode
                    description += "\nauthorize : " + operation.authorize
                    if (operation.sourceAccount != null)
                        description += "\nsourceAccount : " + operation.sourceAccount
                }
                if (operation is AccountMergeOperation) {
                    description += "\noperation type : AccountMergeOperation"
                    if (operation.sourceAccount != null)
                        description += "\nsourceAccount : " + operation.sourceAccount
                    description += "\ndestination : " + operation.destination
                }
                if (operation is ManageDataOperation) {
                    description += "\noperation type : ManageDataOperation"
                    if (operation.sourceAccount != null)
                        description += "\nsourceAccount : " + operation.sourceAccount
                    description += "\nname : " + operation.name
                    // A ManageDataOperation without a value prints only its name.
                    if (operation.value != null)
                        description += "\nvalue : " + operation.value
                }
                if (operation is BumpSequenceOperation) {
                    description += "\noperation type : BumpSequenceOperation"
                    if (operation.sourceAccount != null)
                        description += "\nsourceAccount : " + operation.sourceAccount
                    description += "\nbumpTo : " + operation.bumpTo
                }
            }
        }


        /**
         * Transaction-level lines start with "\n " (an extra space), which sets them apart from
         * the operation lines above.
         */
        fun appendSourceAccount() {
            if (transaction.sourceAccount != null)
                description += "\n sourceAccount : " + transaction.sourceAccount
        }

        fun appendFee() {
            description += "\n fee : " + transaction.fee
        }

        fun appendMemo() {
            if (transaction.memo != null)
                description += "\n memo : " + transaction.memo
        }

        /**
         * When the transaction has no time bounds, the ?. chain gives null and no line is added,
         * and the same holds for max time.
         */
        fun appendMinTime() {
            if (transaction.timeBounds?.minTime != null)
                description += "\n min time : " + transaction.timeBounds?.minTime
        }

        fun appendMaxTime() {
            if (transaction.timeBounds?.maxTime != null)
                description += "\n max time : " + transaction.timeBounds?.maxTime
        }


        /**
         * Shows the sequence number stored in the transaction, which for built transactions comes
         * from the account fetched before building.
         */
        fun appendSequenceNumber() {
            description += "\n sequenceNumber : " + transaction.sequenceNumber
        }


    }
}
