/*
 * Shows the details of an Ed25519 X.509 certificate and lets the user save it or revoke it. On
 * creation it fetches the user's certificate from WalletApiClient, parses it with
 * CertificateChecker into endEntityCertificate and fills the read-only fields through
 * bindDataToViews. The user can instead import a .crt file, through FilePicker below API 30 or a
 * document-tree picker from API 30 on; an import replaces endEntityCertificate but not pemCert.
 * Saving writes pemCert through CertificateSaver, after a storage permission check on older APIs.
 * Revoking first loads the reason list from the server, shows it in a dialog, and sends the chosen
 * code with endEntityCertificate re-encoded as PEM.
 */
package io.calrerex.messenger.activities

import androidx.documentfile.provider.DocumentFile
import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.Spinner
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.core.app.ActivityCompat

import org.bouncycastle.asn1.ASN1InputStream
import org.bouncycastle.asn1.DEROctetString

import org.bouncycastle.asn1.x509.Extension
import org.bouncycastle.asn1.x509.KeyUsage
import org.bouncycastle.openssl.jcajce.JcaPEMWriter

import net.i2p.crypto.eddsa.EdDSAPublicKey

import interfaces.CertListener
import callbacks.FileSelectionCallback
import interfaces.RevokeCertificateCallback
import api.RevokeReasonsCallback

import io.calrerex.messenger.R
import io.calrerex.messenger.helpers.DebugLog
import io.calrerex.messenger.helpers.FilePickerDialog
import io.calrerex.messenger.models.certificate.GetCertRequest
import io.calrerex.messenger.models.revokeCert.RevokeCertData
import io.calrerex.messenger.models.revokeReasons.RevokeReasonsRequest
import io.calrerex.messenger.views.MyEditText
import io.calrerex.messenger.views.ToastUtils

import app.certificate.CertificateChecker
import app.network.WalletApiClient
import certificate.CertificateSaver
import filepicker.FilePicker

import java.io.BufferedReader
import java.io.ByteArrayInputStream
import java.io.File
import java.io.FileReader
import java.io.IOException
import java.io.InputStream
import java.io.InputStreamReader
import java.io.StringWriter
import java.nio.charset.Charset
import java.nio.charset.StandardCharsets
import java.security.cert.Certificate
import java.security.cert.X509Certificate
import java.security.spec.X509EncodedKeySpec

import org.calrerex.sdk.StrKey

class ShowCertificateDetailsActivity : BaseActivity() {
    /**
     * Request code passed to FilePicker; onActivityResult tests it first and then reads the chosen
     * path from the "result_file_path" extra.
     */
    private var fileRequestCode = 25
    /**
     * Request code for the read-storage permission that leads to browser(); the save path also
     * passes it to checkPermission, which replaces it with saveCertRequestCode there.
     */
    private val rcPermission = 154
    /**
     * Permission request code whose grant leads to saveCertificate() in
     * onRequestPermissionsResult.
     */
    private var saveCertRequestCode = 83

    /**
     * Base64 body of the server certificate, without header lines. It is set only in
     * getCertificateRequest, so saveCertificate writes the server copy even after a file import,
     * and does nothing while this is null.
     */
    private var pemCert: String? = null
    /**
     * Certificate that is shown and sent on revoke; it is set by the server response or by an
     * imported file, whichever came last.
     */
    private var endEntityCertificate: X509Certificate? = null

    /**
     * Request code for the document-tree picker. It starts at 0 and can be changed through the
     * accessor pair at the end of the class; because onActivityResult tests fileRequestCode first,
     * a value of 25 here would route tree results into the file-path branch.
     */
    private var REQUEST_CODE_ACCESS_FOLDER: Int = 0

    private var revokeReasonsCodes = arrayListOf<Int>()
    private var revokeReasonsTitles = arrayListOf<String>()
    /**
     * Reason items from the server. revokeReasonsTitles feeds the spinner by position, and
     * revokeReasonsCodes holds the matching codes at the same positions.
     */
    private var revokeReasons = arrayListOf<RevokeReasonsRequest.RevokeReasonsRequestItem>()
    /**
     * Code of the reason picked in the dialog; it is null until the spinner reports a selection.
     * Being a field, a value from an earlier dialog stays until a new selection replaces it.
     */
    private var reason: Int? = null

    companion object {
        /**
         * Builds an explicit intent for this activity; no extras are read by it.
         */
        fun createIntent(context: Context): Intent {
            return Intent(context, io.calrerex.messenger.activities.ShowCertificateDetailsActivity::class.java)
        }

        private var isGetPermissionFromSetting = false
    }

    /**
     * The layout is set first because getCertificateRequest and setUp both look up views by ID.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_show_certificate_details)

        getCertificateRequest()
        setUp()
    }

    /**
     * Handles two picker results. For fileRequestCode the extra holds a file path; for
     * REQUEST_CODE_ACCESS_FOLDER the data URI is a document tree whose files are listed in
     * FilePickerDialog. Both branches accept a file only by a name ending in "crt", rebuild a PEM
     * string and keep the certificate only when its key algorithm is Ed25519.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK && requestCode == fileRequestCode) {
            val file_path = data?.getStringExtra("result_file_path")
            // Takes the last three characters as the extension, for example
            // "/sdcard/Download/user.crt" gives "crt".
            val file_path_ext = file_path?.substring(file_path.length - 3, file_path.length)
            if (file_path_ext.equals("crt")) {
                var fileData = FileReader(File(file_path)).use { it.readText() }
                // Header lines and newlines are stripped so that a body with or without headers
                // ends up the same, then the one-line Base64 body gets fresh header lines before
                // parsing.
                fileData = fileData.replace("-----BEGIN CERTIFICATE-----", "")
                fileData = fileData.replace("-----END CERTIFICATE-----", "")
                fileData = fileData.replace("\n", "")
                DebugLog.log("cert :: $fileData")
                val certParser =
                    CertificateChecker(this@ShowCertificateDetailsActivity)
                endEntityCertificate =
                    certParser.parsePemCertificate("-----BEGIN CERTIFICATE-----\n$fileData\n-----END CERTIFICATE-----")

                // The name is compared against the OID and three spellings, since the string
                // getAlgorithm returns depends on the provider that parsed the key.
                val publicKeyAlgorithm = endEntityCertificate?.publicKey?.algorithm
                // 1.3.101.112 is the object identifier of Ed25519
                if (publicKeyAlgorithm.equals("1.3.101.112") || publicKeyAlgorithm.equals(
                        "ED25519"
                    ) || publicKeyAlgorithm.equals(
                        "ed25519"
                    ) || publicKeyAlgorithm.equals("Ed25519")
                ) {
                    // The shown file name is the segment after the last slash, for example
                    // "user.crt" from "/sdcard/Download/user.crt".
                    val fName = file_path?.split("/")
                    val myEditText = findViewById<MyEditText>(R.id.file_name)
                    myEditText.setText(fName?.last())
                    // Only revoke is enabled here; the save button keeps the state set by
                    // getCertificateRequest, because saving uses pemCert, which an import leaves
                    // unchanged.
                    findViewById<Button>(R.id.revoke_btn).isEnabled = true
                    bindDataToViews()
                } else {
                    ToastUtils.showError(
                        this@ShowCertificateDetailsActivity,
                        this@ShowCertificateDetailsActivity.resources.getString(R.string.cert_is_not_ed)
                    )
                }
            } else {
                ToastUtils.showError(
                    this@ShowCertificateDetailsActivity,
                    getString(R.string.import_crt)
                )
            }
        } else if (requestCode == REQUEST_CODE_ACCESS_FOLDER && resultCode == Activity.RESULT_OK) {
            val treeUri: Uri? = data!!.data
            if (treeUri != null) {
                val pickedDir: DocumentFile? = DocumentFile.fromTreeUri(
                    this,
                    treeUri
                )

                // The dialog lists the top-level files of the chosen tree; the callback dismisses
                // it before reading the picked file.
                FilePickerDialog.getInstance()
                    ?.show(this, pickedDir?.listFiles(), object : FileSelectionCallback {
                        override fun onFileSelected(file: DocumentFile, index: Int) {
                            DebugLog.log("name :" + file.name)
                            FilePickerDialog.getInstance()?.dismiss()

                            // Same "crt" suffix rule as the path branch, checked on the document's
                            // display name; a null name fails the check.
                            if (file.name?.endsWith("crt") == true) {
                                val iStream: InputStream? = contentResolver.openInputStream(file.uri)
                                val textBuilder = StringBuilder()
                                val buffer: BufferedReader =
                                    BufferedReader(
                                        InputStreamReader(
                                            iStream,
                                            Charset.forName(StandardCharsets.UTF_8.name())
                                        )
                                    )
                                // Reads one character at a time into textBuilder; use closes the
                                // reader, and with it the input stream, when the loop ends or
                                // throws.
                                var data: Int = 0

                                buffer.use { reader ->
                                    while (reader.read().also({ data = it }) != -1) {
                                        textBuilder.append(data.toChar())
                                    }
                                }

                                // Same header stripping and rewrapping as the path branch, so both
                                // import routes parse identical PEM text.
                                var fileData = textBuilder.toString()
                                fileData =
                                    fileData.replace("-----BEGIN CERTIFICATE-----", "")
                                fileData =
                                    fileData.replace("-----END CERTIFICATE-----", "")
                                fileData = fileData.replace("\n", "")
                                DebugLog.log("cert : $fileData")
                                val certParser =
                                    CertificateChecker(this@ShowCertificateDetailsActivity)
                                endEntityCertificate =
                                    certParser.parsePemCertificate("-----BEGIN CERTIFICATE-----\n$fileData\n-----END CERTIFICATE-----")

                                val publicKeyAlgorithm =
                                    endEntityCertificate?.publicKey?.algorithm
                                if (publicKeyAlgorithm.equals("1.3.101.112") || publicKeyAlgorithm.equals(
                                        "ED25519"
                                    ) || publicKeyAlgorithm.equals(
                                        "ed25519"
                                    ) || publicKeyAlgorithm.equals("Ed25519")
                                ) {
                                    val myEditText =
                                        findViewById<MyEditText>(R.id.file_name)
                                    myEditText.setText(file.name ?: "")
                                    findViewById<Button>(R.id.revoke_btn).isEnabled = true
                                    bindDataToViews()
                                } else {
                                    ToastUtils.showError(
                                        this@ShowCertificateDetailsActivity,
                                        this@ShowCertificateDetailsActivity.resources.getString(R.string.cert_is_not_ed)
                                    )
                                }
                            } else {
                                ToastUtils.showError(
                                    this@ShowCertificateDetailsActivity,
                                    getString(R.string.import_crt)
                                )
                            }
                        }
                    })
            }
        }
    }

    /**
     * Only the first result is read because each request asks for one permission; a denial does
     * nothing further.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == rcPermission) {
            if (grantResults.isNotEmpty()) {
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    browser()
                }
            }
        } else if (requestCode == saveCertRequestCode) {
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                saveCertificate()
            }
        }
    }

    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }

    private fun setUp() {
        // The light status bar flag exists only from API 23, hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        }
        setSupportActionBar(findViewById(R.id.toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        // Home icon and title are hidden, leaving only the up arrow, which onSupportNavigateUp
        // maps to back.
        supportActionBar?.setDisplayShowHomeEnabled(false)
        supportActionBar?.setDisplayShowTitleEnabled(false)
        listener()
    }

    private fun listener() {
        // From API 30 the system tree picker is used; below that the read-storage permission is
        // checked before browser() runs.
        findViewById<ImageView>(R.id.browse_btn).setOnClickListener {
            if (Build.VERSION.SDK_INT >= 30) {
                getAccessToOneFolder()
            } else {
                checkPermission(
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    rcPermission,
                    false
                )
            }
        }

        // Revoke acts only when a certificate is loaded; the reasons are fetched on each tap and
        // the dialog opens only after they arrive.
        findViewById<Button>(R.id.revoke_btn).setOnClickListener {
            if (endEntityCertificate != null) {
                getRevokeReasons()
            }
        }

        findViewById<Button>(R.id.save_btn).setOnClickListener {
            // From API 30 the file is saved without a runtime permission request; below that
            // WRITE_EXTERNAL_STORAGE is checked first, and isSave makes checkPermission use
            // saveCertRequestCode.
            if (Build.VERSION.SDK_INT >= 30) {
                saveCertificate()
            } else {
                checkPermission(
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    rcPermission,
                    true
                )
            }

        }
    }

    /**
     * Launches FilePicker at the external storage root showing files and folders; its result
     * returns through onActivityResult with fileRequestCode. Any exception while starting shows
     * the generic server error message.
     */
    private fun browser() {
        try {
            FilePicker().withContext(this).setRequestCode(fileRequestCode).showFiles(true).showFolders(true)
                .setRootPath(Environment.getExternalStorageDirectory().absolutePath).start()
        } catch (e: Exception) {
            ToastUtils.showError(this, getString(R.string.server_error))
        }
    }

    /**
     * The encoded public key is an X.509 SubjectPublicKeyInfo; EdDSAPublicKey unwraps it to the
     * raw key bytes in abyte, which StrKey.encodeStellarAccountId turns into the string shown in
     * public_key_info. endEntityCertificate must be set before this runs, since the key-usage step
     * dereferences it with !!.
     */
    private fun bindDataToViews() {

        val publicKeyBytes = endEntityCertificate?.publicKey?.encoded
        val keySpec = X509EncodedKeySpec(publicKeyBytes)
        val publicKey = StrKey.encodeStellarAccountId(
            EdDSAPublicKey(keySpec).abyte
        )
        findViewById<MyEditText>(R.id.public_key_info).setText(publicKey)
        findViewById<MyEditText>(R.id.version_info).setText(
            endEntityCertificate?.version?.toString()
        )
        findViewById<MyEditText>(R.id.serial_info).setText(
            endEntityCertificate?.serialNumber.toString()
        )
        // Subject and issuer are shown in the RFC 2253 form that X500Principal.getName returns.
        findViewById<MyEditText>(R.id.owner_info).setText(
            endEntityCertificate?.subjectX500Principal?.name
        )
        findViewById<MyEditText>(R.id.issuer_info).setText(
            endEntityCertificate?.issuerX500Principal?.name
        )
        findViewById<MyEditText>(R.id.creator_date_info).setText(
            endEntityCertificate?.notBefore?.toString()
        )
        findViewById<MyEditText>(R.id.expire_date_info).setText(
            endEntityCertificate?.notAfter?.toString()
        )
        // key_usage is written only when the digitalSignature bit is set; otherwise the field
        // keeps its earlier text, such as that of a previously shown certificate.
        if (checkKeyUsage(this.endEntityCertificate!!)) {
            findViewById<MyEditText>(R.id.key_usage).setText("Digital Signature")
        }
    }

    /**
     * Shows the progress bar until the callback runs. On success a non-empty meta description
     * appears in the info card, and a non-empty certificate body is wrapped in header lines,
     * parsed and shown; without a body only save is disabled and revoke keeps its state.
     */
    private fun getCertificateRequest() {
        findViewById<ProgressBar>(R.id.progressBar).visibility = View.VISIBLE
        val apiClient = WalletApiClient.getInstance(this)
        apiClient.getUserCertificate(object : CertListener {
            override fun onResult(success: Boolean, response: GetCertRequest?, message: String?) {
                if (success) {
                    findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
                    val description = response?.meta?.description
                    if (!description.isNullOrEmpty()) {
                        findViewById<CardView>(R.id.info_layout).visibility =
                            View.VISIBLE
                        val certDesc = findViewById<TextView>(R.id.message)
                        certDesc.setText(description)
                    }
                    if (!response?.data?.certificate.isNullOrEmpty()) {
                        pemCert = response?.data?.certificate

                        val certParser =
                            CertificateChecker(this@ShowCertificateDetailsActivity)
                        endEntityCertificate = certParser.parsePemCertificate(
                            "-----BEGIN CERTIFICATE-----\n${response?.data?.certificate}\n-----END CERTIFICATE-----"
                        )
                        findViewById<Button>(R.id.revoke_btn).isEnabled =
                            true
                        findViewById<Button>(R.id.save_btn).isEnabled =
                            true

                        bindDataToViews()
                    } else {
                        findViewById<Button>(R.id.save_btn).isEnabled = false
                    }
                } else {
                    findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
                }
            }
        })

    }

    /**
     * Fetches the reasons each time and opens the dialog only for a successful response with a
     * non-null list; a failure shows the server error message.
     */
    private fun getRevokeReasons() {
        val apiClient = WalletApiClient.getInstance(this)
        apiClient.getRevokeReasons(object : RevokeReasonsCallback {
            override fun onResult(
                success: Boolean,
                list: List<RevokeReasonsRequest.RevokeReasonsRequestItem>?,
                message: String?
            ) {
                if (success) {
                    if (list != null) {
                        // The lists are refilled from the response, and the titles and codes
                        // stay index-aligned with revokeReasons.
                        this@ShowCertificateDetailsActivity.revokeReasons.clear()
                        this@ShowCertificateDetailsActivity.revokeReasonsCodes.clear()
                        this@ShowCertificateDetailsActivity.revokeReasonsTitles.clear()
                        this@ShowCertificateDetailsActivity.revokeReasons.addAll(list)
                        // Every item must carry a code and a title; a null in either throws here,
                        // before the dialog opens.
                        this@ShowCertificateDetailsActivity.revokeReasons.forEach {
                            this@ShowCertificateDetailsActivity.revokeReasonsCodes.add(
                                it.code!!
                            )
                            this@ShowCertificateDetailsActivity.revokeReasonsTitles.add(
                                it.title!!
                            )
                        }
                        showDialogRevoke()
                    }
                } else {
                    ToastUtils.showError(
                        this@ShowCertificateDetailsActivity,
                        this@ShowCertificateDetailsActivity.resources.getString(R.string.server_error)
                    )
                }
            }
        })
    }

    /**
     * When the permission is missing it is requested, under saveCertRequestCode for saving or
     * requestCodeValue otherwise, and onRequestPermissionsResult resumes the action; when already
     * held the action runs at once.
     */
    private fun checkPermission(
        permission: String,
        requestCodeValue: Int,
        isSave: Boolean
    ) {
        if (checkHasePermission(permission)) {
            if (isSave) {
                requestPermission(permission, saveCertRequestCode)
            } else {
                requestPermission(permission, requestCodeValue)
            }
        } else {
            if (isSave) saveCertificate() else browser()
        }
    }

    /**
     * Returns true when the permission is denied, so true means it still has to be requested.
     */
    private fun checkHasePermission(permission: String): Boolean {
        val result = androidx.core.content.ContextCompat.checkSelfPermission(this, permission)
        val state = result == PackageManager.PERMISSION_DENIED

        return state
    }

    private fun requestPermission(
        permission: String,
        requestCodeValue: Int
    ) {
        ActivityCompat.requestPermissions(
            this,
            arrayOf<String>(permission),
            requestCodeValue
        )
    }

    /**
     * Returns true only when the keyUsage extension is present and has the digitalSignature bit;
     * without the extension it returns false. A malformed value makes the parse or the cast throw
     * instead.
     */
    @Throws(IOException::class)
    private fun checkKeyUsage(
        x509Certificate: X509Certificate
    ): Boolean {
        if (x509Certificate.getExtensionValue(Extension.keyUsage.id) != null) {
            val extensionValue = x509Certificate.getExtensionValue(Extension.keyUsage.id)
            // The extension value is an octet string that wraps the encoded key usage
            val octetString = ASN1InputStream(ByteArrayInputStream(extensionValue)).readObject() as DEROctetString
            // The inner octets hold the DER BIT STRING that KeyUsage.getInstance reads.
            val keyUsage =
                KeyUsage.getInstance(
                    ASN1InputStream(ByteArrayInputStream(octetString.octets)).readObject()
                )
            if (keyUsage.hasUsages(KeyUsage.digitalSignature)
            ) {
                return true
            }
        }
        return false
    }

    /**
     * Called by the save button and by a granted save permission; no message is shown when
     * CertificateSaver reports failure.
     */
    fun saveCertificate() {
        if (pemCert != null) {
            val certificateChecker =
                CertificateSaver(this@ShowCertificateDetailsActivity)
            val isSaved =
                certificateChecker.saveCertificate("-----BEGIN CERTIFICATE-----\n${pemCert}\n-----END CERTIFICATE-----")
            if (isSaved) ToastUtils.showMessage(
                this,
                getString(R.string.saved_cert)
            )
        }
    }

    /**
     * Builds a non-cancelable dialog whose window background is transparent, so only the inflated
     * layout is drawn. The spinner shows revokeReasonsTitles by position.
     */
    private fun showDialogRevoke() {
        var dialog: AlertDialog? = null
        val builder = AlertDialog.Builder(this@ShowCertificateDetailsActivity)
        var inflater =
            (this@ShowCertificateDetailsActivity.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE
            ) as LayoutInflater)
        val dialogView: View = inflater.inflate(R.layout.dialog_revoke_cert, null)
        builder.setView(dialogView)
        builder.create()
        builder.setCancelable(false)
        dialog = builder.show()
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT));

        val spinnerAdapter = FontArrayAdapter(
            this,
            android.R.layout.simple_spinner_item,
            revokeReasonsTitles
        )
        spinnerAdapter.setDropDownViewResource(
            android.R.layout.simple_spinner_dropdown_item
        )
        dialogView.findViewById<Spinner>(R.id.spinner_revoke).adapter = spinnerAdapter
        dialogView.findViewById<Spinner>(R.id.spinner_revoke).onItemSelectedListener =
            object : AdapterView.OnItemSelectedListener {
                override fun onItemSelected(
                    p0: AdapterView<*>?,
                    p1: View?,
                    p2: Int,
                    p3: Long
                ) {
                    // Maps the selected title back to its code by scanning revokeReasons; with
                    // duplicate titles the last match wins. For titles ["A","B"] with codes [1,4],
                    // position 1 sets reason to 4.
                    this@ShowCertificateDetailsActivity.revokeReasonsTitles.get(p2)
                        .run {
                            this@ShowCertificateDetailsActivity.revokeReasons.forEach {
                                if (it.title.equals(this)) {
                                    reason = it.code
                                }
                            }
                        }
                }

                override fun onNothingSelected(p0: AdapterView<*>?) {

                }
            }
        // Cancel only closes the dialog; reason keeps its last value.
        dialogView.findViewById<Button>(R.id.cancel).setOnClickListener {
            dialog.dismiss()
        }
        // Agree closes the dialog and starts the revoke only once a reason is set; taps while it
        // is null do nothing.
        dialogView.findViewById<Button>(R.id.agree).setOnClickListener {
            if (reason != null) {
                reason?.run {
                    dialog.dismiss()
                    revokeCertificateRequest(
                        this
                    )
                }
            }
        }
    }

    /**
     * Sends endEntityCertificate re-encoded as PEM with the chosen reason code. On success it
     * shows the server's message and finishes the activity; on failure it shows the callback
     * message and stays.
     */
    fun revokeCertificateRequest(value: Int) {
        findViewById<ProgressBar>(R.id.progressBar).visibility = View.VISIBLE

        val apiClient = WalletApiClient.getInstance(this)
        val convertedPemCert = convertToBase64PEMString(endEntityCertificate)
        apiClient.revokeCertificate(convertedPemCert, value, object : RevokeCertificateCallback {
            override fun onResult(
                success: Boolean,
                response: RevokeCertData?,
                message: String?
            ) {
                if (success) {
                    findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
                    ToastUtils.showMessage(
                        this@ShowCertificateDetailsActivity,
                        response?.message
                    )
                    this@ShowCertificateDetailsActivity.finish()
                } else {
                    findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
                    ToastUtils.showError(
                        this@ShowCertificateDetailsActivity,
                        message
                    )
                }
            }
        })

    }

    /**
     * JcaPEMWriter is a buffered writer, so use must close and flush it before toString reads the
     * output, which holds BEGIN and END CERTIFICATE lines around the Base64 body.
     */
    @Throws(IOException::class)
    fun convertToBase64PEMString(x509Cert: Certificate?): String? {
        val stringWriter = StringWriter()
        val pemWriter = JcaPEMWriter(stringWriter)
        pemWriter.use { w ->
            w.writeObject(x509Cert)
        }
        return stringWriter.toString()
    }

     /**
      * Opens the system tree picker; its result is handled in onActivityResult under
      * REQUEST_CODE_ACCESS_FOLDER.
      */
     fun getAccessToOneFolder() {

        val i: Intent = Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
        startActivityForResult(i, REQUEST_CODE_ACCESS_FOLDER);
    }

    /**
     * Applies the font asset, 16sp text and a maximum width to both the collapsed view and the
     * drop-down rows. setPadding takes raw pixels, so rows get 15 px vertical padding and the
     * collapsed view 8 px.
     */
    private class FontArrayAdapter(
        context: Context,
        resource: Int,
        items: List<String>
    ) :
        ArrayAdapter<String>(context, resource, items) {
        /**
         * The font is loaded once per adapter, so once each time the revoke dialog opens.
         */
        private val typeface =
            Typeface.createFromAsset(context.assets, "fonts/iran_light.ttf")

        override fun getDropDownView(
            position: Int,
            convertView: View?,
            parent: ViewGroup
        ): View {
            val view =
                super.getDropDownView(position, convertView, parent) as TextView
            view.setTypeface(typeface, Typeface.NORMAL)
            view.textSize = 16f
            view.maxWidth = context.resources.getDimensionPixelSize(R.dimen._240sdp)
            //--- Adding padding for dropDown items -----
            view.setPadding(12, 15, 12, 15)
            return view
        }

        override fun getView(
            position: Int,
            convertView: View?,
            parent: ViewGroup
        ): View {
            val view = super.getView(position, convertView, parent) as TextView
            view.setTypeface(typeface, Typeface.NORMAL)
            view.maxWidth = context.resources.getDimensionPixelSize(R.dimen._240sdp)
            view.textSize = 16f
            view.setPadding(12, 8, 12, 8)
            return view
        }
    }

    /**
     * getAccessToOneFolder and onActivityResult both read this code, so a new value applies to the
     * next tree request and its result.
     */
    public fun getREQUEST_CODE_ACCESS_FOLDER(): Int {
        return REQUEST_CODE_ACCESS_FOLDER
    }

    public fun setREQUEST_CODE_ACCESS_FOLDER(setValue:Int) {
        this.REQUEST_CODE_ACCESS_FOLDER = setValue
    }

}
