/*
 * Shows one document for signing. It lets the user import an Ed25519 certificate, sign a hash or a
 * PDF, and check existing CMS signatures. The companion factories set a static mode and data
 * before the activity starts. setup then either loads contract details from the server or fills
 * the views from the stored title and hash. Signing runs as a chain of activity results: the PIN
 * screen returns to onActivityResult, which loads the key pair and starts PkiSignActivity. Its
 * result is then submitted to the server, returned to the calling screen, or posted as a self
 * sign, and certificate-check failures come back as result code 245 and open an error dialog.
 */
package io.calrerex.messenger.activities.pki

import androidx.documentfile.provider.DocumentFile
import pki.contract.ContractDetailRequest
import pki.contract.ContractDetailResponseData
import pki.contract.ContractDetailResponseData.Signer
import pki.contract.SubmitContractDetail
import android.app.Activity
import android.app.AlertDialog
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import encoding.Base64Utils
import app.webbridge.MessageSigner
import app.ui.AccountKeys
import dg.EdPublicKeyReader
import json.JsonRequestBody
import app.upload.FileUploader
import interfaces.CertListener
import hb.ContractCallback
import callbacks.FileSelectionCallback
import hb.ImageBytesListener
import hb.PdfBytesListener
import api.SubmitContractCallback
import io.calrerex.messenger.R
import io.calrerex.messenger.WalletApplication
import io.calrerex.messenger.activities.BaseActivity
import io.calrerex.messenger.activities.WalletManagerActivity
import io.calrerex.messenger.activities.WebViewActivity
import io.calrerex.messenger.activities.dapps.DAppsActivity
import io.calrerex.messenger.helpers.AnalyticsLogger
import io.calrerex.messenger.helpers.DebugLog
import io.calrerex.messenger.helpers.FilePickerDialog
import io.calrerex.messenger.helpers.ca
import io.calrerex.messenger.models.SharedPreferencesHandler
import io.calrerex.messenger.models.certificate.GetCertRequest
import io.calrerex.messenger.models.selfSign.SkycReqLayer
import io.calrerex.messenger.models.selfSign.SubmitSelfSign
import io.calrerex.messenger.uid.pki.adapter.PkiContractDetailsAdapter
import io.calrerex.messenger.views.ToastUtils
import kotlinx.android.synthetic.main.activity_pki_contract_detail.*
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import filepicker.FilePicker
import org.bouncycastle.asn1.edec.EdECObjectIdentifiers
import org.bouncycastle.asn1.x509.AlgorithmIdentifier
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo
import org.bouncycastle.asn1.x509.X509Name
import org.bouncycastle.cert.X509CertificateHolder
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter
import org.bouncycastle.cms.CMSException
import org.bouncycastle.cms.CMSProcessableByteArray
import org.bouncycastle.cms.CMSSignedData
import org.bouncycastle.cms.CMSSignerDigestMismatchException
import org.bouncycastle.cms.SignerInformation
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoVerifierBuilder
import org.bouncycastle.jce.PrincipalUtil
import org.bouncycastle.jce.provider.BouncyCastleProvider
import org.bouncycastle.operator.OperatorCreationException
import org.bouncycastle.util.Selector
import org.calrerex.sdk.KeyPair
import org.calrerex.sdk.StrKey
import pp.NetworkConfig
import pp.NetworkProvider
import app.network.WalletApiClient
import app.signing.PdfSigner
import sa.HashUtils
import app.certificate.CertificateChecker
import security.crypto.KeyStoreHelper
import java.io.BufferedReader
import java.io.File
import java.io.FileReader
import java.io.IOException
import java.io.InputStreamReader
import java.nio.charset.Charset
import java.nio.charset.StandardCharsets
import java.security.KeyFactory
import java.security.NoSuchAlgorithmException
import java.security.PublicKey
import java.security.Security
import java.security.cert.X509Certificate
import java.security.spec.InvalidKeySpecException
import java.security.spec.X509EncodedKeySpec

/**
 * Also serves as the adapter's VerifyListener, so tapping a signer row reaches onVerifyListen and
 * opens the verification dialog.
 */
class PkiContractDetailActivity : BaseActivity(), PkiContractDetailsAdapter.VerifyListener {

    /**
     * Request code for the PIN screen before hash signing. onActivityResult tests the picker,
     * SIGN_PKI_CODE, SIGN_PDF_CODE and 245 branches first, so any of those that matches wins over
     * this one.
     */
    private var REQUEST_PIN_SIGN_CMS = 0

    /**
     * The adapter receives this same list instance. Every bind method therefore mutates it in
     * place and then calls notifyDataSetChanged instead of replacing it.
     */
    private val contractMembersList = arrayListOf<Signer>()

    /**
     * Filled only by getContractDetailRequest in MODE_DEFAULT. In the other modes it stays null,
     * and every reader below falls back through its safe calls.
     */
    private var contractDetailModel: ContractDetailRequest? = null
    /**
     * Holds the last payload built for submitContractDetails, whether a real signature with status
     * 0 or a negative failure status from the error dialog.
     */
    private var submitDetailToServerModel: SubmitContractDetail? = null
    private var submitSignatureModel: ContractDetailResponseData? = null

    private var adapter: PkiContractDetailsAdapter? = null
    /**
     * Non-null reference to the activity, used as the Context by the network callbacks and the
     * clipboard helper.
     */
    private val context: Context = this
    /**
     * Request code for the storage permission prompt. onRequestPermissionsResult compares against
     * it before opening the file browser.
     */
    private val rcPermission = 154
    /**
     * Request code handed to FilePicker. The matching result carries the chosen path in the
     * "result_file_path" extra.
     */
    private var fileRequestCode = 25
    private val REQUEST_PIN_SIGN_PDF = 125
    /**
     * Certificate used for signing. It comes either from the server in getCertificateRequest or
     * from an imported .crt file. Both PIN branches refuse to start signing while it is null and
     * show import_cert_warn instead.
     */
    private var endEntityCertificate: X509Certificate? = null
    /**
     * Filled from the server certificate response. When it is non-empty, PDF signing first fetches
     * the image bytes for this hash and passes them to PkiSignActivity.
     */
    private var signature_image_hash: String? = null

    /**
     * Request code for the folder-tree picker used on Android 11 and later in place of the storage
     * permission path.
     */
    var REQUEST_CODE_ACCESS_FOLDER = 124

    /**
     * Preferences store read only by lang, to pick the language tag.
     */
    private val memory = SharedPreferencesHandler(null)

    /**
     * The state here is static so the factory methods can set it before any instance exists. It
     * also outlives each screen, which is why every factory writes mode again.
     */
    companion object {
        // Only createDetailIntent writes this. getContractDetailRequest sends it to the server.
        private var contractId: String? = null
        // Only the self-sign and wallet-connect factories set this. createDetailIntent leaves the
        // previous value, so default mode decides PDF handling from contentType instead.
        private var isPDF = false
        // Read when SIGN_PDF_CODE returns and set back to null after a successful submit with
        // vibrate set. Nothing in this class assigns them non-null values.
        var pdf_signed: ByteArray? = null
        var pdf_signature: ByteArray? = null

        // The returned intent carries no extras. The contract id travels only through the static
        // field, so the target screen reads whatever the latest factory call stored.
        fun createDetailIntent(context: Context, id: String): Intent {
            mode = MODE_DEFAULT
            contractId = id
            return Intent(context, PkiContractDetailActivity::class.java)
        }

        // Request codes for the two PkiSignActivity flows: the CMS signature over a hash, and the
        // signed PDF.
        private const val SIGN_PKI_CODE = 467
        private const val SIGN_PDF_CODE = 468

        // Public and static. setup, the click listeners and every onActivityResult branch switch
        // on it, so it must be set by a factory before the screen is created.
        var mode = MODE_DEFAULT
        private const val MODE_DEFAULT = "default"
        private const val MODE_WALLET_CONNECT = "wallet_connect"
        private const val MODE_SELF_SIGN = "self_sign"

        /*
        * Wallet connect and self sign modes have no contractId,
        * so their data is kept here.
        * **/
        private var skyc_hash = ""
        private var skyc_title = ""
        private var skyc_raw = ""
        private var skyc_layer_id = ""
        // PDF address used for signing, verification and viewing in the non-default modes. Wallet
        // connect sets it directly, while self sign fills it later in
        // getLatestIpfsHashForSelfSign.
        private var ipfs_hash = ""
        // Fallback address for self sign, used when the segment lookup finds no newer address for
        // the layer.
        private var ipfs_hash_holder = ""

        // Stores the raw data and layer id that the self-sign submission in onActivityResult later
        // signs and sends. ipfs_hash is not set here; it is resolved after the screen opens.
        fun createSelfSignIntent(context: Context, hash: String, title: String, raw: String, layerId: String, ipfs_Hash: String, isPdf: Boolean): Intent {
            mode = MODE_SELF_SIGN
            skyc_hash = hash
            skyc_title = title
            skyc_raw = raw
            skyc_layer_id = layerId
            isPDF = isPdf
            ipfs_hash_holder = ipfs_Hash
            return Intent(context, PkiContractDetailActivity::class.java)
        }

        // Leaves skyc_raw and skyc_layer_id as the previous factory call left them. Only the
        // self-sign branch reads them.
        fun createWalletConnectIntent(context: Context, hash: String, title: String, ipfs_Hash: String, isPdf: Boolean): Intent {
            mode = MODE_WALLET_CONNECT
            skyc_hash = hash
            skyc_title = title
            isPDF = isPdf
            ipfs_hash = ipfs_Hash
            return Intent(context, PkiContractDetailActivity::class.java)
        }
    }

    /**
     * The adapter must exist before any bind call, because the bind methods notify it. The
     * mode-specific load comes next, and the certificate request runs in every mode.
     */
    private fun setup() {
        // Dark status-bar icons exist only from API 23, so older versions skip the flag.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            window.decorView
                .systemUiVisibility =
                View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        }
        setSupportActionBar(toolbar_ContractMember)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(false)
        supportActionBar?.setDisplayShowTitleEnabled(false)

        // The adapter is built with the shared member list, so later clears and adds show up after
        // notify.
        adapter = PkiContractDetailsAdapter(this, contractMembersList, this)
        rv_ContractMember.layoutManager = LinearLayoutManager(this)
        rv_ContractMember.adapter = adapter

        when(mode) {
            MODE_DEFAULT -> {
                // Runs asynchronously. The views are bound once the server answers.
                getContractDetailRequest()
            }

            MODE_WALLET_CONNECT -> {
                bindDataToViewsFromSKYC(skyc_title, skyc_hash , isPDF)
                // Wallet-connect already has ipfs_hash from its factory, so no lookup is awaited.
                btnAddSign_ContractMember.isEnabled = true
            }
            // The lookup is asynchronous and re-enables the sign button on the UI thread. It
            // therefore lands after the bind call below has disabled the button for a PDF.
            MODE_SELF_SIGN -> {
                getLatestIpfsHashForSelfSign(skyc_layer_id, ipfs_hash_holder)
                bindDataToViewsFromSKYC(skyc_title, skyc_hash, isPDF)

            }
        }
        // Requested in every mode, so a server-held certificate and signature image are ready
        // before the user reaches the PIN step.
        getCertificateRequest()


        listeners()
    }

    private fun listeners() {
        // Wallet-connect mode has no branch here, so tapping the file name does nothing in that
        // mode.
        btn_fileName.setOnClickListener {
            when(mode) {
                MODE_DEFAULT -> {
                    getContent(contractDetailModel?.data?.fileName ?: "")
                }
                MODE_SELF_SIGN-> {
                    getContent(ipfs_hash)
                }
            }

        }

        // API 30 and later use the system folder-tree picker, which needs no storage permission.
        // Older versions ask for READ_EXTERNAL_STORAGE and then open FilePicker.
        btn_file_picker.setOnClickListener {
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.R) {
                getAccessToOneFolder()
            } else {
                checkPermission(
                        android.Manifest.permission.READ_EXTERNAL_STORAGE,
                        rcPermission
                )
            }


        }

        // Both paths first open the PIN screen. Its request code decides whether the PDF or the
        // hash flow continues in onActivityResult.
        btnAddSign_ContractMember.setOnClickListener {
            when(mode) {
                MODE_DEFAULT -> {
                    // With a null contentType, the safe call yields null, equals("pdf") is false
                    // and signHash runs. "PDF" becomes "pdf" and takes the PDF path.
                    if (contractDetailModel?.data?.contentType?.lowercase().equals("pdf")){
                        signPDF()
                    }else{
                        signHash()
                    }
                }

                // A PDF without a known ipfs_hash is ignored here, because there would be no file
                // to fetch for signing.
                MODE_WALLET_CONNECT -> {
                    if (isPDF) {
                        if (ipfs_hash.isNotEmpty()) {
                            signPDF()
                        }
                    }else{
                        signHash()
                    }
                }

                MODE_SELF_SIGN -> {
                    if (isPDF) signPDF()
                    else signHash()
                }
            }

        }
        // The help page address embeds the running app version.
        ivHelp_ContractMember.setOnClickListener {
            startActivity(
                WebViewActivity.newIntent(
                    this, getString(R.string.contract_title_pki),
                    "https://wallet-app.example/help/android_v${WalletApplication.appVersion}_pki_detail/"
                )
            )
        }

        // Returning true consumes the long press, so no normal click fires after the copy.
        tv_publicKey_ContractMember.setOnLongClickListener {
            copyAddressToClipBoard(
                tv_publicKey_ContractMember.text.toString(),
                ""
            )
            true
        }
    }



    /**
     * FilePicker starts at the external storage root and reports back through fileRequestCode. Any
     * exception while starting it shows a generic server_error toast.
     */
    private fun browser(){
        try {
            FilePicker()
                .withActivity(this)
                .withRequestCode(fileRequestCode)
                .withHiddenFiles(true)
                .withCloseMenu(true)
                .withRootPath(Environment.getExternalStorageDirectory().absolutePath)
                .start()
        }catch (e: Exception){
            ToastUtils.showError(this, getString(R.string.server_error))
        }
    }

    /**
     * Returns true when the permission is currently denied. checkPermission then requests it, and
     * opens the browser directly otherwise.
     */
    private fun checkHasePermission(permission: String): Boolean {
        return ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_DENIED
    }

    private fun checkPermission(permission: String, requestCode: Int) {
        if (checkHasePermission(permission)) {
            requestPermission(permission, requestCode)
        } else {
            browser()
        }
    }

    private fun requestPermission(permission: String, requestCode: Int) {
        ActivityCompat.requestPermissions(this, arrayOf(permission), requestCode)
    }

    /**
     * Only one permission is ever requested, so only the first grant result is checked. A denial
     * leaves the screen unchanged.
     */
    override fun onRequestPermissionsResult(
            requestCode: Int,
            permissions: Array<String>,
            grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == rcPermission) {
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                browser()
            }
        }
    }

    /**
     * A failed call changes nothing. signature_image_hash is only overwritten when the response
     * carries a non-null value.
     */
    private fun getCertificateRequest() {
        val client: WalletApiClient = WalletApiClient.getInstance(this)
        client.getUserCertificate(object : CertListener {
            override fun onResult(success:Boolean, body: GetCertRequest? , errStr: String?) {
                if (success){
                    if (!body?.data?.certificate.isNullOrEmpty()){
                        // The server returns the base64 body alone. It is wrapped in BEGIN and END
                        // CERTIFICATE lines before PEM parsing.
                        endEntityCertificate = CertificateChecker(this@PkiContractDetailActivity).parsePemCertificate("-----BEGIN CERTIFICATE-----\n${body?.data?.certificate}\n-----END CERTIFICATE-----")
                    }

                    body?.data?.signatureImageHash?.let {
                        signature_image_hash = it
                    }
                }
            }
        })
    }


    /**
     * Default-mode binder. The signer list must be non-null, because the !! throws otherwise. It
     * also hides the progress bar started by getContractDetailRequest.
     */
    private fun bindDataToViews(contractDetailRequest: ContractDetailRequest?) {
        ed_title_ContractMember.setText(contractDetailRequest?.data?.title ?: "")
        if (contractDetailRequest?.data?.description.isNullOrEmpty()) {
            ed_desc_ContractMember.setText(resources.getString(R.string.no_description_provided))
        } else {
            ed_desc_ContractMember.setText(contractDetailRequest?.data?.description)
        }

        contractMembersList.clear()
        contractMembersList.addAll(contractDetailRequest?.data?.signers!!)
        adapter?.notifyDataSetChanged()

        tv_publicKey_ContractMember.text = contractDetailRequest?.data?.hash ?: ""
        pb_ContractMember.visibility = View.GONE

        // For PDF contracts the hash/file row is hidden, since their content is the PDF rather
        // than a hash to show.
        if (contractDetailRequest?.data?.contentType?.lowercase().equals("pdf")){
            linear_file_ContractMember.visibility = View.GONE
        }else{
            linear_file_ContractMember.visibility = View.VISIBLE
        }
    }

    /**
     * Binder for the modes without a contract. It shows the title, a placeholder description and
     * one synthetic signer row, and shows desc as the hash only for non-PDF data.
     */
    private fun bindDataToViewsFromSKYC(title: String , desc: String , isPdf: Boolean) {

        ed_title_ContractMember.setText(title)
        ed_desc_ContractMember.setText(resources.getString(R.string.no_description_provided))


        contractMembersList.clear()
        // The single row is built from ca(), with both remaining fields null.
        val signers = Signer(ca(), null, null)
        contractMembersList.add(signers)
        adapter?.notifyDataSetChanged()

        if (isPdf){
            linear_file_ContractMember.visibility = View.GONE
            // A PDF cannot be signed until ipfs_hash is known, so the button starts disabled.
            // Wallet connect re-enables it straight after in setup, and self sign after the
            // lookup.
            btnAddSign_ContractMember.isEnabled = false
        }else {
            linear_file_ContractMember.visibility = View.VISIBLE
            tv_publicKey_ContractMember.text = desc
        }
    }

    /**
     * Fetches the contract by the static contractId and, on the UI thread, stores it, sets the
     * sign controls and binds the views. On failure it hides progress and shows the server error.
     */
    private fun getContractDetailRequest() {
        pb_ContractMember.visibility = View.VISIBLE
        WalletApiClient.getInstance(this).getContractDetails(contractId, object : ContractCallback {
            override fun onResult(success:Boolean, body: ContractDetailRequest? , errStr: String?) {
                if (success) {
                    if (context != null) {
                        runOnUiThread {
                            // A success with a null body throws here.
                            contractDetailModel = body!!
                            submitSignatureModel = contractDetailModel?.data
                            contractDetailModel?.data?.signers?.let { signers ->
                                for (item in signers) {

                                    // Only the row whose signerPublic equals ca() controls the
                                    // sign UI. If no row matches, the timer and button keep their
                                    // layout visibility.
                                    if (item.signerPublic.equals(ca())){

                                        // An empty or null signedHash means this signer has not
                                        // signed yet. The three-minute timer and sign button are
                                        // then shown; otherwise they are hidden.
                                        if (item.signedHash.isNullOrEmpty()) {
                                            linear_Timer_ContractMember.visibility = View.VISIBLE
                                            updateTimer()

                                            btnAddSign_ContractMember.visibility = View.VISIBLE
                                            linear_ButtonSign_ContractMember.visibility =
                                                View.VISIBLE
                                        } else {
                                            linear_Timer_ContractMember.visibility = View.GONE
                                            btnAddSign_ContractMember.visibility = View.GONE
                                            linear_ButtonSign_ContractMember.visibility =
                                                View.GONE
                                        }
                                    }
                                }
                            }
                            bindDataToViews(contractDetailModel)
                        }
                    }
                } else {
                    if (context != null) {
                        runOnUiThread {
                            pb_ContractMember.visibility = View.GONE
                            ToastUtils.showError(this@PkiContractDetailActivity, errStr)
                        }
                    }
                }
            }
        })
    }

    private fun updateTimer() {
        try {
            // 180000 ms is three minutes. When the countdown ends, onBackPressed closes the
            // screen, and any error setting up the timer is ignored.
            tv_timer_ContractMember.start(180000L)
            tv_timer_ContractMember.setOnCountdownEndListener {
                onBackPressed()
            }
        } catch (e: Exception) {

        }
    }

    /**
     * The label argument is passed through as the clip description. The caller passes an empty
     * string.
     */
    private fun copyAddressToClipBoard(address: String, copyLabel: String) {
        val clipboard = context.getSystemService(CLIPBOARD_SERVICE) as ClipboardManager
        val clip = ClipData.newPlainText(copyLabel, address)
        clipboard.primaryClip = clip
        ToastUtils.showWithIcon(this, context.getString(R.string.copied), R.drawable.copy_success)
    }


    /**
     * The dialog is shown first and filled afterwards, because extractCertificate writes into its
     * inflated views. cms must be non-null, or the !! throws.
     */
    private fun showDialogVerify(cms: String?, hash: String?) {
        val builder = AlertDialog.Builder(this)
        val inflater = getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val rootView = inflater.inflate(R.layout.dialog_pki_verify_status, null)
        builder.setView(rootView)

        builder.create()
        val dialog: AlertDialog = builder.show()
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        extractCertificate(cms!!, rootView, hash)
    }

    /**
     * Parses the base64 CMS and, for each signer, writes the certificate's subject and issuer
     * fields into the dialog. It then verifies the signature of the contract signer whose stored
     * signedHash equals this CMS.
     */
    private fun extractCertificate(cms: String, view: View, hash: String?) {
        val bCMS: ByteArray = Base64Utils.decodeBase64(cms.toByteArray())
        val st = CMSSignedData(bCMS)

        val certStore = st.certificates

        val signers = st.signerInfos?.signers


        val c = signers?.iterator()

        // A CMS with no signer info makes c null, and the !! throws before any field is filled.
        while (c?.hasNext()!!) {
            val signer = c?.next() as SignerInformation
            // Takes the first certificate whose issuer and serial match the signer id. With no
            // match, next() throws.
            val certCollection = certStore.getMatches(signer.sid as Selector<X509CertificateHolder>)
            val certIt = certCollection?.iterator()

            val endEntityCert = certIt?.next() as X509CertificateHolder

            val cert = JcaX509CertificateConverter().getCertificate(endEntityCert)

            val subjectDN1 = PrincipalUtil.getSubjectX509Principal(cert)
            val issuerDN1 = PrincipalUtil.getIssuerX509Principal(cert)

            try {
                // Each field has its own try because getValues returns an empty vector for an
                // absent attribute, and [0] then throws. A missing attribute leaves that TextView
                // as the layout had it. With several signers, the last one's values remain.
                view.findViewById<TextView>(R.id.tv_c_name).text = subjectDN1.getValues(X509Name.CN)[0].toString()
            } catch (_: Exception) {

            }
            try {
                view.findViewById<TextView>(R.id.tv_c_org).text = subjectDN1.getValues(X509Name.O)[0].toString()
            } catch (_: Exception) {

            }
            try {
                view.findViewById<TextView>(R.id.tv_c_org_unit).text = subjectDN1.getValues(X509Name.OU)[0].toString()
            } catch (_: Exception) {

            }
            try {
                view.findViewById<TextView>(R.id.tv_c_country).text = subjectDN1.getValues(X509Name.C)[0].toString()
            } catch (_: Exception) {

            }
            try {
                view.findViewById<TextView>(R.id.tv_c_local).text = subjectDN1.getValues(X509Name.L)[0].toString()
            } catch (_: Exception) {

            }
            try {
                view.findViewById<TextView>(R.id.tv_c_city).text = subjectDN1.getValues(X509Name.ST)[0].toString()
            } catch (_: Exception) {

            }
            try {
                view.findViewById<TextView>(R.id.tv_c_email).text = subjectDN1.getValues(X509Name.EmailAddress)[0].toString()
            } catch (_: Exception) {

            }

            try {
                view.findViewById<TextView>(R.id.tv_c_issuer).text = issuerDN1.getValues(X509Name.CN)[0].toString()
            } catch (_: Exception) {

            }


            try {
                view.findViewById<TextView>(R.id.tv_c_valid_to).text = cert.notAfter.toString()
            } catch (_: Exception) {

            }

        }

        // contractDetailModel exists only in default mode, so in the other modes no verification
        // status is set.
        contractDetailModel?.data?.signers?.let { signerList ->
            for (item in signerList) {

                // Compares the full base64 text, so only the contract signer whose stored
                // signature is exactly this CMS is checked.
                if (cms.equals(item.signedHash)) {
                    var signerResult = "false"
                    try {
                        // PDF signatures are checked against the downloaded file, asynchronously.
                        // continue skips the hash check, and the status is set later from the
                        // callback.
                        if (contractDetailModel?.data?.contentType?.lowercase().equals("pdf")) {
                            verifyPdfSignature(hash, object : PdfVerifyListener {
                                override fun onVerifyResult(result: String) {
                                    signerResult = result
                                    updateVerifyStatusUi(signerResult, view)
                                }

                            })
                            continue
                        }
                        // Hash contracts are verified against the contract hash string's UTF-8
                        // bytes as detached content. The resulting string picks one of three UI
                        // states.
                        signerResult = verify(cms, contractDetailModel?.data?.hash?.toByteArray()!!)!!
                        updateVerifyStatusUi(signerResult, view)

                    } catch (_: Exception) {
                        // Any exception from verify, such as a missing certificate or a malformed
                        // CMS, is shown as not verified with signature_invalid as the cause.
                        view.findViewById<LinearLayout>(R.id.ly_cause).visibility = View.VISIBLE
                        view.findViewById<TextView>(R.id.tv_verify_status).text =
                                resources.getString(R.string.not_verified_pki_sign)
                        view.findViewById<TextView>(R.id.tv_verify_status).setTextColor(
                                resources.getColor(
                                        R.color.red
                                )
                        )
                        view.findViewById<TextView>(R.id.tv_cause).text = resources.getString(
                                R.string.signature_invalid
                        )
                    }
                }
            }
        }
    }


    interface PdfVerifyListener {
        fun onVerifyResult(result: String)
    }

    /**
     * Checks a PDF signature with a public key rebuilt from an account id, and reports "true" or
     * "false" through the callback. The PDF is fetched by the contract fileName, so outside
     * default mode the fetch uses an empty hash.
     */
    private fun verifyPdfSignature(sSignedData: String?, callback: PdfVerifyListener) {

        var result = "false"


        DebugLog.logWithTag("MyLog" ,"ipfs : ${contractDetailModel?.data?.fileName}" )
        val ipfs = contractDetailModel?.data?.fileName ?: ""
        getPdfBytes(ipfs) { pdfBytes ->
            Security.removeProvider("BC")
            // The "BC" provider is removed and then added again, so the provider registered under
            // that name is this library's own class.
            Security.addProvider(org.bouncycastle.jce.provider.BouncyCastleProvider())

            // The account id string yields raw key bytes. Wrapping them in a SubjectPublicKeyInfo
            // with the Ed25519 algorithm id gives the X.509 encoding that KeyFactory expects.
            val pair = KeyPair.fromAccountId(sSignedData)
            val publicKeyInfo = SubjectPublicKeyInfo(AlgorithmIdentifier(EdECObjectIdentifiers.id_Ed25519), pair.publicKey)
            val pubKeySpec = X509EncodedKeySpec(publicKeyInfo.encoded)
            val keyFactory = KeyFactory.getInstance("ED25519", BouncyCastleProvider())
            val pk: PublicKey = keyFactory.generatePublic(pubKeySpec)

            // verifyModified receives the whole downloaded PDF and the rebuilt key. Its boolean
            // becomes the "true"/"false" string that updateVerifyStatusUi tests.
            val boolean = PdfSigner().verifyModified(pdfBytes, pk)

            DebugLog.logWithTag("MyLog" ,"verify--- : $boolean" )
            result = boolean.toString()

            DebugLog.logWithTag("MyLog" ,"verif----y--- : $result" )

            callback.onVerifyResult(result)
        }
    }


    /**
     * Verifies the CMS signature against the signed data.
     * Returns "true", "false" or "message_digest_error" for the last signer.
     * Returns "false" if a signer key does not belong to the listed contract signer.
     */
    @Throws(
        OperatorCreationException::class,
        IOException::class,
        NoSuchAlgorithmException::class,
        InvalidKeySpecException::class,
        CMSException::class
    )
    private fun verify(pkcs7Signature: String, signedData: ByteArray): String? {
        // Security.addProvider does nothing when a provider with the same name is already
        // installed, so repeated calls add nothing.
        Security.addProvider(BouncyCastleProvider())
        val bCMS = Base64Utils.decodeBase64(pkcs7Signature.toByteArray())

        var result = "false"


        // The expected signer is the contract row whose stored signature equals this one. Without
        // such a row, for example outside default mode, the loop returns "false" at its first
        // signer.
        val expectedSigner = contractDetailModel?.data?.signers
            ?.firstOrNull { pkcs7Signature == it.signedHash }
            ?.signerPublic

        // The data is passed as detached content, so a mismatch between the digest signed inside
        // the CMS and these bytes shows up in signer.verify.
        val ch = CMSSignedData(CMSProcessableByteArray(signedData), bCMS)

        val st = ch.certificates

        val signers = ch.signerInfos?.signers


        val collectionIterator = signers?.iterator()
        // A CMS with zero signers skips the loop and returns the initial "false".
        while (collectionIterator?.hasNext()!!) {

            val signer = collectionIterator?.next() as SignerInformation
            val certCollection = st?.getMatches(signer.sid as Selector<X509CertificateHolder>)
            val certIterator = certCollection?.iterator()


            val endEntityCert = certIterator?.next() as X509CertificateHolder
            // The certificate's Ed25519 key is reduced to raw bytes and encoded as an account id.
            // A different key in the CMS, even one that validates, returns "false" before any
            // signature check.
            val signerAccountId = StrKey.encodeStellarAccountId(EdPublicKeyReader(X509EncodedKeySpec(endEntityCert.subjectPublicKeyInfo.encoded)).rawKeyBytes())
            if (expectedSigner == null || signerAccountId != expectedSigner) {
                return "false"
            }
            val pubKeySpec = X509EncodedKeySpec(endEntityCert.subjectPublicKeyInfo.encoded)
            val keyFactory = KeyFactory.getInstance("ED25519", BouncyCastleProvider())
            val pk = keyFactory.generatePublic(pubKeySpec) as PublicKey

            val builder = JcaSimpleSignerInfoVerifierBuilder().setProvider(BouncyCastleProvider())
            val key = builder.build(pk)

            try {
                // signer.verify checks both the signature and the signed message digest. Other
                // exceptions leave this method and reach the catch in extractCertificate.
                result = if (signer.verify(key)) {
                    "true"
                } else {
                    "false"
                }
            } catch (bce: CMSSignerDigestMismatchException) {
                // A digest mismatch is reported separately, so the dialog can show
                // message_digest_error as the cause instead of a generic failure.
                result = "message_digest_error"
            }

        }
        return result
    }


    /**
     * Posts to the UI thread because the PDF path calls it from the bytes callback. "true" shows
     * green; "message_digest_error" shows red with its cause; anything else, null included, shows
     * red and makes the cause row visible without setting tv_cause.
     */
    fun updateVerifyStatusUi(result: String?, view: View) {
        if (context != null) {
            runOnUiThread {
                if (result.equals("true")) {
                    view.findViewById<LinearLayout>(R.id.ly_cause).visibility = View.GONE
                    view.findViewById<TextView>(R.id.tv_verify_status).text =
                            resources.getString(R.string.verified_pki_sign)
                    view.findViewById<TextView>(R.id.tv_verify_status)
                            .setTextColor(
                                    resources.getColor(
                                            R.color.green
                                    )
                            )
                } else if (result.equals("message_digest_error")){
                    view.findViewById<LinearLayout>(R.id.ly_cause).visibility = View.VISIBLE
                    view.findViewById<TextView>(R.id.tv_verify_status).text =
                            resources.getString(R.string.not_verified_pki_sign)
                    view.findViewById<TextView>(R.id.tv_verify_status).setTextColor(
                            resources.getColor(
                                    R.color.red
                            )
                    )
                    view.findViewById<TextView>(R.id.tv_cause).text =
                            resources.getString(R.string.message_digest_error)
                } else {
                    view.findViewById<LinearLayout>(R.id.ly_cause).visibility = View.VISIBLE
                    view.findViewById<TextView>(R.id.tv_verify_status).text =
                            resources.getString(R.string.not_verified_pki_sign)
                    view.findViewById<TextView>(R.id.tv_verify_status)
                            .setTextColor(
                                    resources.getColor(
                                            R.color.red
                                    )
                            )
                }
            }
        }
    }


    /**
     * Opens the system picker for selecting a folder.
     */
    fun getAccessToOneFolder() {
        // The chosen tree comes back under REQUEST_CODE_ACCESS_FOLDER and is listed in
        // FilePickerDialog in onActivityResult.
        var intent = Intent(Intent.ACTION_OPEN_DOCUMENT_TREE)
        startActivityForResult(intent, REQUEST_CODE_ACCESS_FOLDER)
    }

    /**
     * "fa-IR" when the stored preference says Persian, otherwise "en-US".
     */
    val lang: String
        get() = if (memory.isFa) "fa-IR" else "en-US"

    /**
     * Branches are tested in order and the first match wins. Result code 245 reaches the error
     * dialog whatever the request code, as long as no earlier OK branch matched.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Certificate import from FilePicker. The file must end in "crt", parse as PEM, match the
        // account through matchesAccount and carry an Ed25519 key before its name is shown.
        if (resultCode == RESULT_OK && (requestCode == fileRequestCode)) {
            val path = data?.getStringExtra("result_file_path")
            // Takes the last three characters: "/sdcard/me.crt" gives "crt", and "/sdcard/me.pem"
            // gives "pem", which leads to the import_crt toast. A null path makes validater null,
            // and equals then returns false.
            val validater = path?.substring(path.length - 3, path.length)
            if (validater.equals("crt")) {
                val targetReader = FileReader(File("$path"))
                val fullString = targetReader.use { it.readText() }

                val cert = CertificateChecker(this).parsePemCertificate(fullString)
                // A certificate is accepted only when matchesAccount ties it to the current account.
                // Its key algorithm must then be one of the listed names before the file name is
                // shown.
                if (CertificateChecker(this).matchesAccount(cert!!, ca())) {
                    endEntityCertificate = CertificateChecker(this).parsePemCertificate(fullString)
                    val algorithmName = endEntityCertificate?.publicKey?.algorithm
                    // Accepts the dotted identifier or any of three spellings of the Ed25519 name,
                    // since the provider may report the algorithm in any of these forms.
                    if (algorithmName.equals("1.3.101.112") || algorithmName.equals("ED25519") || algorithmName.equals("ed25519") || algorithmName.equals("Ed25519")){
                        // Shows only the last path segment: "/sdcard/certs/me.crt" becomes
                        // "me.crt".
                        val myFileName = path?.split("/")
                        ed_nc_RegisterCsr.setText(myFileName?.get(myFileName.size - 1))
                    } else {
                        ToastUtils.showError(this, resources.getString(R.string.cert_is_not_ed))
                    }
                } else {
                    ToastUtils.showError(this, resources.getString(R.string.cert_not_belong_to_you))
                }
            } else {
                ToastUtils.showError(this, getString(R.string.import_crt))

            }
        } else if (resultCode == RESULT_OK && requestCode == SIGN_PKI_CODE)
        {
            // Result of the CMS signing. The signature text arrives in the "cms" extra. Each mode
            // then submits it, hands it back, or wraps it into a self-sign request.
            pb_ContractMember.visibility = View.VISIBLE

            val cms = data?.getStringExtra("cms")
            DebugLog.log(cms?:"???")
            // Launched on the Main dispatcher, so the body runs after this callback returns, still
            // on the UI thread.
            CoroutineScope(Dispatchers.Main).launch {
                pb_ContractMember.visibility = View.GONE
                when (mode) {
                    MODE_DEFAULT -> {
                        contractDetailModel?.data?.signers?.let { signers ->
                            for (item in signers) {
                                // Submits once for each contract row whose signerPublic equals
                                // ca(). Status 0 and vibrate true make a successful submit close
                                // the screen.
                                if (item.signerPublic!! == ca()) {
                                    submitDetailToServerModel = SubmitContractDetail(
                                        contractDetailModel?.data?.id?.toInt()!!,
                                        ca(),
                                        cms,
                                        0,
                                        null,
                                        null
                                    )
                                    submitSignatureToServer(submitDetailToServerModel!! , true)
                                }
                            }
                        }
                    }
                    // Wallet connect sends the CMS back to the caller as the activity result and
                    // closes.
                    MODE_WALLET_CONNECT -> {
                        val intent = Intent(this@PkiContractDetailActivity, DAppsActivity::class.java)
                        intent.putExtra("cms",cms)

                        setResult(Activity.RESULT_OK, intent)
                        finish()
                    }
                    MODE_SELF_SIGN -> {
                        // The current UTC time in epoch seconds, as a string, is both appended to
                        // the signed data and sent as a field of the request.
                        val public = NetworkProvider.now(NetworkConfig.UTC).toEpochSecond().toString()
                        // Backslashes are stripped after joining: raw a\b with seconds 123 gives
                        // "ab.123". The SHA-256 of those UTF-8 bytes is what MessageSigner signs.
                        val dataForSign = (skyc_raw + "." + public).replace("\\","")
                        val sha256 = HashUtils.sha256(dataForSign.toByteArray())
                        val signature = MessageSigner.signBytes(context, sha256)
                        // One layer entry holding the raw data, the CMS (or an empty string when
                        // none came back), the layer id and the signature over raw plus timestamp.
                        val skyc = SkycReqLayer(skyc_raw, cms ?: "", skyc_layer_id, signature)

                        // ca() fills both of the first two fields, followed by the same timestamp
                        // string that went into the signed data.
                        val submitSelfSign = SubmitSelfSign(
                            ca(),
                            ca(),
                            public,
                            arrayListOf(skyc),
                            null,
                            null
                        )

                        postSelfSign(submitSelfSign)
                    }
                }
            }

        } else if (resultCode == RESULT_OK && requestCode == SIGN_PDF_CODE ){
            // Both static buffers must be non-null. The signature is base64 encoded, turned into a
            // UTF-8 string and uploaded together with the signed PDF. If either is missing, only
            // the progress bar is hidden.
            pb_ContractMember.visibility = View.VISIBLE
            CoroutineScope(Dispatchers.Main).launch {
                pb_ContractMember.visibility = View.GONE

                pdf_signature?.let { signature ->
                    pdf_signed?.let {  signed ->

                        Base64Utils.encodeBase64(signature).apply {
                            uploadPDF(toString(Charsets.UTF_8), signed)
                        }
                    }
                }
            }

        } else if (resultCode == 245) {
            // Result 245 means one or more certificate checks failed in PkiSignActivity. The
            // dialog reads that activity's static flags.
            DebugLog.log("" + PkiSignActivity.ocsp)
            DebugLog.log("" + PkiSignActivity.basicCostraints);
            showDialogErrorSign()

        } else if (requestCode == REQUEST_PIN_SIGN_CMS && resultCode == RESULT_OK) {
            // Hash signing after a correct PIN. The button is disabled while signing runs, and
            // getKeypair may throw if no seed is stored.
            if (endEntityCertificate == null) ToastUtils.showError(
                    this,
                    resources.getString(R.string.import_cert_warn)
            )
            else {

                pb_ContractMember.visibility = View.VISIBLE
                btnAddSign_ContractMember.isEnabled = false
                //get keyPair for sign
                val keyPairNew = getKeypair()

                // The signed bytes are the UTF-8 contract hash in default mode and skyc_hash in
                // both other modes.
                var cmsData = ""
                when (mode) {
                    MODE_DEFAULT -> {
                        cmsData = contractDetailModel?.data?.hash ?: ""
                    }
                    MODE_WALLET_CONNECT -> {
                        cmsData = skyc_hash
                    }
                    MODE_SELF_SIGN -> {
                        cmsData = skyc_hash
                    }
                }

                // The signer certificate and the freshly derived key pair go to PkiSignActivity.
                // Its answer returns as SIGN_PKI_CODE or as result 245.
                startActivityForResult(
                        PkiSignActivity.createSignIntent(
                                this,
                                cmsData.toByteArray(Charsets.UTF_8), endEntityCertificate!!,
                                keyPairNew
                        ), SIGN_PKI_CODE
                )

            }
        } else if (requestCode == REQUEST_PIN_SIGN_PDF && resultCode == RESULT_OK) {
            // PDF signing after a correct PIN. The PDF is fetched by address first, and then the
            // signature image too when one is known.
            if (endEntityCertificate == null) ToastUtils.showError(
                this,
                resources.getString(R.string.import_cert_warn)
            )
            else {

                pb_ContractMember.visibility = View.VISIBLE
                btnAddSign_ContractMember.isEnabled = false
                //get keyPair for sign
                val keyPairNew = getKeypair()

                // Default mode signs the contract fileName, and both other modes use ipfs_hash.
                var pdfPath = ""
                when (mode) {
                    MODE_DEFAULT -> {
                        pdfPath = contractDetailModel?.data?.fileName ?: ""
                    }
                    MODE_WALLET_CONNECT -> {
                        pdfPath = ipfs_hash
                    }
                    MODE_SELF_SIGN -> {
                        pdfPath = ipfs_hash
                    }

                }

                getPdfBytes(pdfPath) { pdfBytes ->

                    if (pdfBytes != null) {
                        // Without a signature image, PkiSignActivity gets null for the image
                        // argument.
                        if (signature_image_hash.isNullOrEmpty()) {
                            DebugLog.logWithTag("MyLog", "no image")

                            startActivityForResult(
                                PkiSignActivity.createSignPdfIntent(
                                    this@PkiContractDetailActivity,
                                    pdfBytes, endEntityCertificate!!,
                                    keyPairNew,
                                    null
                                ), SIGN_PDF_CODE
                            )


                        } else {

                            DebugLog.logWithTag("MyLog", "image : $signature_image_hash")

                            // The image is fetched by the hash from the server certificate
                            // response, and the signing intent starts inside that callback.
                            getImageBytes(signature_image_hash ?: "") { imageBytes ->

                                DebugLog.logWithTag("MyLog", "image size : ${imageBytes.size}")

                                startActivityForResult(
                                    PkiSignActivity.createSignPdfIntent(
                                        this@PkiContractDetailActivity,
                                        pdfBytes, endEntityCertificate!!,
                                        keyPairNew,
                                        imageBytes
                                    ), SIGN_PDF_CODE
                                )
                            }
                        }
                    }
                }

            }
        } else if (requestCode == REQUEST_CODE_ACCESS_FOLDER && resultCode == RESULT_OK) {
            // Certificate import through the folder tree. The chosen tree is listed in a picker
            // dialog, and the selected file goes through the same name, parse, account and
            // algorithm checks as the FilePicker branch.
            val treeUri = data!!.data
            val documentFile: DocumentFile?
            if (treeUri != null) {
                // DocumentFile.fromTreeUri wraps the granted tree so its direct children can be
                // listed without file paths.
                documentFile = this?.let { DocumentFile.fromTreeUri(it, treeUri) }
                FilePickerDialog.getInstance()?.show(
                    this,
                    documentFile?.listFiles(), object : FileSelectionCallback {
                        override fun onFileSelected(file: DocumentFile, position: Int) {
                            DebugLog.log("name :" + file.name)
                            FilePickerDialog.getInstance()?.dismiss()
                            val name = file.name
                            // Only names ending in "crt" are read, and a null name takes the
                            // import_crt toast.
                            if (name != null && name.endsWith("crt")) {
                                // The document is read through the content resolver, because a
                                // tree URI gives no file path for FileReader.
                                val inputStream = contentResolver.openInputStream(file.uri)
                                val textBuilder = StringBuilder()
                                BufferedReader(
                                    InputStreamReader(
                                        inputStream,
                                        Charset.forName(StandardCharsets.UTF_8.name())
                                    )
                                ).use { reader ->
                                    var line: Int = reader.read()
                                    // read() returns one char as an Int, or -1 at the end of the
                                    // stream. Each value is appended as a Char until then.
                                    while (line != -1) {
                                        textBuilder.append(line.toChar())
                                        line = reader.read()
                                    }
                                }


                                val cert =
                                    CertificateChecker(this@PkiContractDetailActivity).parsePemCertificate(
                                        textBuilder.toString()
                                    )
                                // matchesAccount ties the certificate to ca(). A certificate for
                                // another account shows cert_not_belong_to_you and leaves
                                // endEntityCertificate unchanged.
                                if (CertificateChecker(this@PkiContractDetailActivity).matchesAccount(cert!!, ca())) {
                                    endEntityCertificate = CertificateChecker(this@PkiContractDetailActivity).parsePemCertificate(textBuilder.toString())
                                    val algorithmName = endEntityCertificate?.publicKey?.algorithm

                                    if (algorithmName.equals("1.3.101.112") || algorithmName.equals("ED25519") || algorithmName.equals("ed25519") || algorithmName.equals("Ed25519")){
                                        ed_nc_RegisterCsr.setText(file.name)
                                    } else {
                                        ToastUtils.showError(this@PkiContractDetailActivity , resources.getString(R.string.cert_is_not_ed))
                                    }
                                } else {
                                    ToastUtils.showError(this@PkiContractDetailActivity , resources.getString(R.string.cert_not_belong_to_you))
                                }

                            } else {
                                ToastUtils.showError(this@PkiContractDetailActivity , getString(R.string.import_crt))
                            }
                        }
                    })
            }
        }
    }

    /**
     * Reports each certificate check from PkiSignActivity. A null flag leaves its icon as in the
     * layout, true shows a failure icon and false shows a success icon. The dialog cannot be
     * cancelled; only the error icon closes it together with the screen.
     */
    private fun showDialogErrorSign() {
        val builder = AlertDialog.Builder(this)
        val inflater = getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val dialogView = inflater.inflate(R.layout.dialog_error_sign, null)
        builder.setView(dialogView)

        builder.create()
        val dialog: AlertDialog = builder.show()
        dialog.setCancelable(false)
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))


        // Resets the listed PkiSignActivity flags before finishing, so the next signing attempt
        // does not start from these results.
        dialogView.findViewById<ImageView>(R.id.iv_error).visibility = View.VISIBLE;
        dialogView.findViewById<ImageView>(R.id.iv_error).setOnClickListener {
            PkiSignActivity.oldIpfsAddress = null
            PkiSignActivity.isSelfSign = null
            PkiSignActivity.certPath = null
            PkiSignActivity.keyUsage = null
            PkiSignActivity.validity = null
            PkiSignActivity.ocsp = null
            PkiSignActivity.verifyEndEntityCertificate = null
            PkiSignActivity.basicCostraints = null
            dialog.dismiss()
            finish()
        }

        // Only the CRL branch makes ly_message visible, whether the check passed or failed.
        if (PkiSignActivity.crlCheck != null) {
            if (PkiSignActivity.crlCheck!!) {
                dialogView.findViewById<LinearLayout>(R.id.ly_message).visibility = View.VISIBLE;
                dialogView.findViewById<ImageView>(R.id.icon_crl).setImageResource(R.drawable.sign_fail)
                // Each failed check submits a negative status for the matching signer. The CRL
                // failure sends -7. In the other modes contractDetailModel is null, so nothing is
                // submitted.
                contractDetailModel?.data?.signers?.forEach { item ->
                    if (item.signerPublic!! == WalletApplication.accountStore().getPublicAddress(ca())) {
                        // vibrate false means a successful submit only hides progress, and the
                        // dialog stays open.
                        submitDetailToServerModel = SubmitContractDetail(contractDetailModel?.data?.id?.toInt()!!, ca(), null, -7, null, null)
                        submitSignatureToServer(submitDetailToServerModel!!, false)
                    }
                }
            } else {
                dialogView.findViewById<LinearLayout>(R.id.ly_message).visibility = View.VISIBLE;
                dialogView.findViewById<ImageView>(R.id.icon_crl)
                    .setImageResource(R.drawable.sign_success)
            }
        }

        // An OCSP failure sends status -6.
        if (PkiSignActivity.ocsp != null) {
            if (PkiSignActivity.ocsp!!) {
                dialogView.findViewById<ImageView>(R.id.icon_ocsp)
                    .setImageResource(R.drawable.sign_fail)
                contractDetailModel?.data?.signers?.forEach { item ->
                    if (item.signerPublic!! == WalletApplication.accountStore().getPublicAddress(ca())) {
                        submitDetailToServerModel = SubmitContractDetail(contractDetailModel?.data?.id?.toInt()!!,
                            ca(), null, -6, null, null)
                        submitSignatureToServer(submitDetailToServerModel!!, false)
                    }
                }
            } else dialogView.findViewById<ImageView>(R.id.icon_ocsp)
                .setImageResource(R.drawable.sign_success)
        }

        // A key-cert-sign extension failure sends status -9.
        if (PkiSignActivity.keyCertSignExtension != null) {
            if (PkiSignActivity.keyCertSignExtension!!) {
                dialogView.findViewById<ImageView>(R.id.icon_keycert)
                    .setImageResource(R.drawable.sign_fail)
                contractDetailModel?.data?.signers?.forEach { item ->
                    if (item.signerPublic!! == WalletApplication.accountStore().getPublicAddress(ca())) {
                        submitDetailToServerModel = SubmitContractDetail(contractDetailModel?.data?.id?.toInt()!!, ca(), null, -9, null, null)
                        submitSignatureToServer(submitDetailToServerModel!!, false)
                    }
                }
            } else dialogView.findViewById<ImageView>(R.id.icon_keycert)
                .setImageResource(R.drawable.sign_success)
        }

        // A key usage failure sends status -4.
        if (PkiSignActivity.keyUsage != null) {
            if (PkiSignActivity.keyUsage!!) {
                dialogView.findViewById<ImageView>(R.id.icon_keyusage)
                    .setImageResource(R.drawable.sign_fail)
                contractDetailModel?.data?.signers?.forEach { item ->
                    if (item.signerPublic!! == WalletApplication.accountStore().getPublicAddress(ca())) {
                        submitDetailToServerModel = SubmitContractDetail(contractDetailModel?.data?.id?.toInt()!!, ca(), null, -4, null, null)
                        submitSignatureToServer(submitDetailToServerModel!!, false)
                    }
                }
            } else dialogView.findViewById<ImageView>(R.id.icon_keyusage)
                .setImageResource(R.drawable.sign_success)
        }

        // A validity failure sends status -3.
        if (PkiSignActivity.validity != null) {
            if (PkiSignActivity.validity!!) {
                dialogView.findViewById<ImageView>(R.id.icon_validity)
                    .setImageResource(R.drawable.sign_fail)
                contractDetailModel?.data?.signers?.forEach { item ->
                    if (item.signerPublic!! == WalletApplication.accountStore().getPublicAddress(ca())) {
                        submitDetailToServerModel = SubmitContractDetail(contractDetailModel?.data?.id?.toInt()!!, ca(), null, -3, null, null)
                        submitSignatureToServer(submitDetailToServerModel!!, false)
                    }
                }
            } else dialogView.findViewById<ImageView>(R.id.icon_validity)
                .setImageResource(R.drawable.sign_success)
        }

        // An end-entity certificate check failure sends status -2.
        if (PkiSignActivity.verifyEndEntityCertificate != null) {
            if (PkiSignActivity.verifyEndEntityCertificate!!) {
                dialogView.findViewById<ImageView>(R.id.icon_verifyEndEntityCertificate)
                    .setImageResource(R.drawable.sign_fail)
                contractDetailModel?.data?.signers?.forEach { item ->
                    if (item.signerPublic!! == WalletApplication.accountStore().getPublicAddress(ca())) {
                        submitDetailToServerModel = SubmitContractDetail(contractDetailModel?.data?.id?.toInt()!!, ca(), null, -2, null, null)
                        submitSignatureToServer(submitDetailToServerModel!!, false)
                    }
                }
            } else dialogView.findViewById<ImageView>(R.id.icon_verifyEndEntityCertificate)
                .setImageResource(R.drawable.sign_success)
        }

        // A self-signed certificate failure sends status -5.
        if (PkiSignActivity.isSelfSign != null) {
            if (PkiSignActivity.isSelfSign!!) {
                dialogView.findViewById<ImageView>(R.id.icon_selfsigned)
                    .setImageResource(R.drawable.sign_fail)
                contractDetailModel?.data?.signers?.forEach { item ->
                    if (item.signerPublic!! == WalletApplication.accountStore().getPublicAddress(ca())) {
                        submitDetailToServerModel = SubmitContractDetail(contractDetailModel?.data?.id?.toInt()!!, ca(), null, -5, null, null)
                        submitSignatureToServer(submitDetailToServerModel!!, false)
                    }
                }
            } else dialogView.findViewById<ImageView>(R.id.icon_selfsigned)
                .setImageResource(R.drawable.sign_success)
        }


        // A basic-constraints failure sends -10. Only when that flag is false is certPath
        // consulted, sending -11 on failure and sharing the same icon. With basicCostraints null,
        // certPath is not checked.
        if (PkiSignActivity.basicCostraints != null) {
            if (PkiSignActivity.basicCostraints!!) {
                dialogView.findViewById<ImageView>(R.id.icon_basic_constraint)
                    .setImageResource(R.drawable.sign_fail)
                contractDetailModel?.data?.signers?.forEach { item ->
                    if (item.signerPublic!! == WalletApplication.accountStore().getPublicAddress(ca())) {
                        submitDetailToServerModel = SubmitContractDetail(contractDetailModel?.data?.id?.toInt()!!, ca(), null, -10, null, null)
                        submitSignatureToServer(submitDetailToServerModel!!, false)
                    }
                }
            } else if (PkiSignActivity.certPath != null) {
                if (PkiSignActivity.certPath!!) {
                    dialogView.findViewById<ImageView>(R.id.icon_basic_constraint)
                        .setImageResource(R.drawable.sign_fail)
                    contractDetailModel?.data?.signers?.forEach { item ->
                        if (item.signerPublic!! == WalletApplication.accountStore().getPublicAddress(ca())) {
                            submitDetailToServerModel = SubmitContractDetail(contractDetailModel?.data?.id?.toInt()!!, ca(), null, -11, null, null)
                            submitSignatureToServer(submitDetailToServerModel!!, false)
                        }
                    }
                } else dialogView.findViewById<ImageView>(R.id.icon_basic_constraint)
                    .setImageResource(R.drawable.sign_success)
            }
        }


    }

    /**
     * The first keystore alias yields the key that decrypts the stored seed and the optional
     * passphrase. A phrase of more than three words is derived as a mnemonic, anything else is
     * read as a secret seed. The call throws if no encrypted seed is stored for the account.
     */
    private fun getKeypair(): KeyPair {
        // Takes the first keystore alias. An empty alias list makes first() throw, and a null key
        // pair or missing seed throws at the !! below.
        val keyPair = AccountKeys.loadKeyPair(applicationContext, KeyStoreHelper(this).listAliases().first())
        val encryptedSourceSeed = WalletApplication.accountStore().getEncryptedSeed(ca())
        val sourceSeed = AccountKeys.decryptPhrase(encryptedSourceSeed!!, keyPair!!)
        val passphrase = WalletApplication.accountStore().getEncryptedPassphrase(ca())?.let {
            AccountKeys.decryptPhrase(it, keyPair)
        }
        // Word count separates the two forms: "a b c d" splits into 4 words and is treated as a
        // mnemonic, while a single seed string splits into 1 and is not.
        val isMnemonic = sourceSeed.split(" ").size > 3
        val keyPairNew = AccountKeys.toStellarKeyPair(
                sourceSeed,
                passphrase,
                isMnemonic
        )
        return keyPairNew
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout must be set before setup, because setup and the listeners reach the views
        // through the synthetic accessors.
        setContentView(R.layout.activity_pki_contract_detail)

        setup()
    }


    /**
     * PDFs and signature images are both fetched by hash (readPdf, readImage). The listener runs on
     * the IO dispatcher, not the UI thread, and gets null when the read fails.
     */
    private fun getPdfBytes(ipfsHash: String, listener: PdfBytesListener) {
        readPdf({ pdfBytes -> listener.onBytes(pdfBytes) }, ipfsHash)
    }


    private fun getImageBytes(imageHash: String, listener: ImageBytesListener) {
        readImage({ imageBytes -> listener.onBytes(imageBytes) }, imageHash)
    }

    /**
     * The PIN result returns as REQUEST_PIN_SIGN_CMS, where the hash is signed.
     */
    private fun signHash() {
        startActivityForResult(
                WalletManagerActivity.createPinIntent(this), REQUEST_PIN_SIGN_CMS
        )
    }


    /**
     * The PIN result returns as REQUEST_PIN_SIGN_PDF, where the PDF is fetched and signed.
     */
    private fun signPDF() {
        startActivityForResult(
            WalletManagerActivity.createPinIntent(this), REQUEST_PIN_SIGN_PDF
        )
    }

    /**
     * Uploads the signed PDF bytes, then acts on the new address by mode. Progress updates and
     * onFailed are ignored, and onError shows the message or "error".
     */
    private fun uploadPDF(cmsHash: String, pdfBytes: ByteArray) {
        FileUploader(pdfBytes, "pdf", this).setCallback(object : FileUploader.UploadCallback{
            override fun onProgress(progress: Int, bytesUploaded: Int, totalBytes: String?) {
            }

            override fun onSuccess(ipfsAddress: String?) {

                // Wallet connect returns only the uploaded address in "ipfs_hash" and closes,
                // without sending the signature.
                if (mode == MODE_WALLET_CONNECT) {
                    val intent = Intent(this@PkiContractDetailActivity, DAppsActivity::class.java)
                    intent.putExtra("ipfs_hash", ipfsAddress)

                    setResult(Activity.RESULT_OK, intent)
                    finish()
                } else {
                    // Submits once for each member row whose signerPublic equals ca(). The
                    // synthetic self-sign row has the same value, so its branch is reached and
                    // only logs.
                    for (item in contractMembersList) {
                        DebugLog.log("b")
                        if (item.signerPublic!! == ca()) {
                            DebugLog.log("c")
                            when (mode) {
                                MODE_DEFAULT -> {
                                    DebugLog.log("d")
                                    // Status 0 with the signature, the new PDF address and the
                                    // contract's original fileName. vibrate true closes the screen
                                    // on success.
                                    submitDetailToServerModel = SubmitContractDetail(
                                        contractDetailModel?.data?.id?.toInt()!!,
                                        ca(),
                                        cmsHash,
                                        0,
                                        ipfsAddress,
                                        contractDetailModel?.data?.fileName ?: ""
                                    )
                                    submitSignatureToServer(submitDetailToServerModel!! , true)

                                }

                                MODE_SELF_SIGN -> {
                                    DebugLog.log("e")

                                    DebugLog.log("signed data : $ipfsAddress")
                                }
                            }
                        }
                    }
                }
            }

            override fun onFailed() {}

            override fun onError(errStr: String?) {
                ToastUtils.showError(this@PkiContractDetailActivity , errStr ?: "error")
            }

        })
    }

    /**
     * Asks the server about fileName and then opens an external viewer for the same value.
     */
    private fun getContent(fileName: String) {
        // The request and the viewer URL both use the fileName argument. If the body is not valid
        // JSON, the raw IPFS URL is opened instead.
        WalletApiClient.getInstance(this).getNftXlm(fileName) { success, body, errStr ->
            if (success) {
                if (context != null) {
                    runOnUiThread {
                        // Only logged next to fileName; the URLs use the argument.
                        val contractFileName = contractDetailModel?.data?.fileName
                        DebugLog.log("fileName $fileName contract $contractFileName")
                        try {

                            // The object is built only to test the body. A constructor exception
                            // selects the raw-file URL in the catch.
                            JsonRequestBody(body)
                            val url = "https://esb.wallet-app.example/microservice/pki-viewer?data=$fileName"
                            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
                        } catch (e: Exception) {
                            val url = "https://esb.wallet-app.example/microservice/ipfs/$fileName"
                            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
                        }
                    }

                }
            } else {
                context?.let {
                    runOnUiThread {
                        ToastUtils.showError(it, errStr)
                    }
                }
            }
        }
    }

    /**
     * vibrate separates real signatures from failure reports. Only true shows success, clears the
     * static PDF buffers, vibrates and finishes, while errors always show a toast.
     */
    private fun submitSignatureToServer(submitSignature: SubmitContractDetail , vibrate: Boolean) {
        WalletApiClient.getInstance(this).submitContractDetails(submitSignature, object : SubmitContractCallback {
            override fun onResult(success: Boolean, body: ContractDetailResponseData?, errStr: String?) {
                if (success) {
                    runOnUiThread {
                        if (context != null) {
                            pb_ContractMember.visibility = View.GONE
                            // Failure statuses from the error dialog pass false, so the dialog and
                            // screen stay until the user closes them.
                            if (vibrate) {
                                ToastUtils.showSuccess(
                                        this@PkiContractDetailActivity,
                                        resources.getString(R.string.done_successfully)
                                )
                                pdf_signature = null
                                pdf_signed = null
                                AnalyticsLogger.vibrate()
                                finish()
                            }
                        }
                    }
                } else {
                    runOnUiThread {
                        if (context != null) {
                            pb_ContractMember.visibility = View.GONE
                            ToastUtils.showError(this@PkiContractDetailActivity, errStr)
                        }
                    }
                }
            }
        })
    }


    /**
     * Finds the newest PDF address for a self-sign layer in two steps: first the layers, then
     * their segment hashes. It stores the result in ipfs_hash and enables the sign button.
     */
    private fun getLatestIpfsHashForSelfSign(segmentId: String, defaultIpfsHash: String) {
        val client: WalletApiClient = WalletApiClient.getInstance(this)
        client.getLayers { success, body, errStr ->
            if (success) {
                runOnUiThread {
                    // The segment lookup uses the layer response's ipfs_issue_address, or an empty
                    // string when it is null.
                    WalletApiClient.getInstance(context).getSegmentsHash(body?.ipfs_issue_address ?: ""){
                            success2, data, errStr2 ->
                        if (success2){
                            runOnUiThread {
                                var nAdr: String? = null
                                if (data.isNotEmpty()) {
                                    for (item in data){
                                        // For each item of the given layer, the new_address of its
                                        // last auth_sign_data entry is taken. When several items
                                        // match, the last one wins.
                                        if (item.layer_id == segmentId){
                                            nAdr = item.auth_sign_data?.lastOrNull()?.new_address
                                        }
                                    }
                                }

                                // With no matching item, no entries or a null address, the address
                                // passed in from the factory is used.
                                ipfs_hash = nAdr ?: defaultIpfsHash

                                DebugLog.log("C :$ipfs_hash")
                                // On either error path the button is not re-enabled, so a PDF self
                                // sign stays blocked after a failed lookup.
                                btnAddSign_ContractMember.isEnabled = true
                            }
                        } else {
                            runOnUiThread {
                                DebugLog.log("e2")
                                ToastUtils.showError(context, errStr2)
                            }
                        }
                    }
                }
            } else {
                runOnUiThread {
                    DebugLog.log("e1")
                    ToastUtils.showError(context, errStr)
                }
            }
        }
    }

    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }

    /**
     * Called by the adapter for a signer row. The row's cms and hash go straight to the
     * verification dialog.
     */
    override fun onVerifyListen(cms: String?, hash: String?) {
        showDialogVerify(cms, hash)
    }

    /**
     * Posts the self-sign request with progress shown. Both outcomes re-enable the sign button,
     * and only success moves on through launchWallet.
     */
    private fun postSelfSign(submitSelfSign: SubmitSelfSign) {
        pb_ContractMember.visibility = View.VISIBLE
        WalletApiClient.getInstance(this).submitSelfSign(submitSelfSign) { success, errStr ->
            if (success) {
                runOnUiThread {
                    if (context != null) {
                        ToastUtils.showSuccess(this@PkiContractDetailActivity, getString(R.string.done_successfully))
                        pb_ContractMember.visibility = View.GONE
                        btnAddSign_ContractMember.isEnabled = true
                        launchWallet()
                    }
                }
            } else {
                runOnUiThread {
                    if (context != null) {
                        pb_ContractMember.visibility = View.GONE
                        ToastUtils.showError(this@PkiContractDetailActivity, errStr)
                        btnAddSign_ContractMember.isEnabled = true

                    }
                }

            }
        }
    }


}
