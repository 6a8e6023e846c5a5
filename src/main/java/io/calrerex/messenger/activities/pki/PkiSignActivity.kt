/*
 * Runs a chain of asynchronous certificate checks on the signer's end-entity certificate and two
 * certificates bundled as assets, then either signs a stored hash as CMS or signs a PDF, and
 * reports to PkiContractDetailActivity through the activity result. Callers first fill the
 * companion object's static fields through createSignIntent or createSignPdfIntent, then start the
 * returned Intent, which carries no extras. onCreate loads the bundled certificates and starts the
 * chain at checkIsSelfSign. Each CertificateChecker or WalletApiClient callback either calls the
 * next step or sets its companion flag to true and finishes with SIGN_RESULT_CANCELED. The order
 * is self-signed, validity, key usage, issuer signature, OCSP, name chain, cert path, basic
 * constraints and key-cert-sign, then sign or signPDF as chosen by mode.
 */
package io.calrerex.messenger.activities.pki

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import app.certificate.CertificateChecker
import app.network.WalletApiClient
import app.signing.PdfSigner
import org.bouncycastle.asn1.x509.AlgorithmIdentifier
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo
import org.bouncycastle.asn1.DEROctetString
import io.calrerex.messenger.R
import io.calrerex.messenger.helpers.DebugLog
import io.calrerex.messenger.models.SharedPreferencesHandler
import io.calrerex.messenger.views.ToastUtils
import org.calrerex.sdk.KeyPair
import org.calrerex.sdk.StrKey
import pdf.permissions.OutputSink
import pl.droidsonroids.gif.GifDrawable
import pl.droidsonroids.gif.GifImageView
import callbacks.OcspCallback
import java.io.IOException
import java.io.InputStream
import java.io.StringWriter
import java.security.KeyFactory
import java.security.PrivateKey
import java.security.Security
import java.security.cert.CertificateFactory
import java.security.cert.X509Certificate
import java.security.spec.PKCS8EncodedKeySpec
import java.security.spec.X509EncodedKeySpec
import net.i2p.crypto.eddsa.EdDSAPrivateKey
import org.bouncycastle.jce.provider.BouncyCastleProvider
import net.i2p.crypto.eddsa.spec.EdDSAPrivateKeySpec
import org.bouncycastle.asn1.edec.EdECObjectIdentifiers
import org.bouncycastle.openssl.jcajce.JcaPEMWriter
import org.bouncycastle.asn1.pkcs.PrivateKeyInfo

@Suppress("IMPLICIT_CAST_TO_ANY")
class PkiSignActivity : AppCompatActivity() {

    /**
     * Checks the basic constraints of the bundled etemad certificate against the root certificate.
     * A pass sets basicCostraints to false and moves on to checkKeyCertSignExtension, and a fail
     * cancels. Both certificates are set in onCreate, so the !! operators rely on onCreate having
     * run first.
     */
    private fun checkBasicCostraints() {
        val checker = CertificateChecker(this)
        checker.checkBasicConstraints(
            etemadCertificate!!,
            rootCertificate!!,
            object : CertificateChecker.BasicConstraintsCallback {
                override fun onResult(result: Boolean) {
                    if (result) {
                        basicCostraints = false
                        checkKeyCertSignExtension()

                    } else {
                        basicCostraints = true
                        DebugLog.log("12")
                        goToPkiContractDetailActivity()
                    }
                }

            }
        )
    }

    /**
     * Checks the path from the end-entity certificate to the etemad certificate. A pass sets
     * certPath to false and continues with checkBasicCostraints.
     */
    private fun checkCertPath() {
        val checker = CertificateChecker(this)
        checker.checkCertPath(
            endEntityCertificate!!,
            etemadCertificate!!,
            object : CertificateChecker.CertPathCallback {
                override fun onResult(result: Boolean) {
                    if (result) {
                        certPath = false
                        checkBasicCostraints()
                    } else {
                        certPath = true
                        DebugLog.log("11")
                        goToPkiContractDetailActivity()
                    }
                }

            }
        )
    }

    /**
     * Sends both certificates as PEM text to the wallet API's OCSP endpoint. It also sends the
     * end-entity serial number as a decimal string (BigInteger.toString) and the etemad subject
     * DN. Only a successful call whose data is true goes on to checkNamesChain.
     */
    private fun checkCertificateWithOCSP() {
        val cert = convertX509certToPemString(endEntityCertificate!!)
        val cert2 = convertX509certToPemString(etemadCertificate!!)
        val messageQueue = WalletApiClient.getInstance(this)
        messageQueue.checkOcspStatus(
            cert,
            cert2,
            endEntityCertificate?.serialNumber.toString(),
            etemadCertificate?.subjectDN?.name,
            object : OcspCallback {
                override fun onResult(success: Boolean, data: Boolean?, message: String?) {
                    if (success) {
                        data?.let {
                            if (it) {
                                ocsp = false
                                checkNamesChain()
                            } else {
                                ocsp = true
                                DebugLog.log("8")
                                goToPkiContractDetailActivity()
                            }
                        }
                    } else {
                        // A failed request shows the server's message, or the server_error string
                        // when the message is null, before the activity finishes as cancelled.
                        ToastUtils.show(this@PkiSignActivity, message ?: resources.getString(R.string.server_error))
                        ocsp = true
                        DebugLog.log("9")
                        goToPkiContractDetailActivity()
                    }
                }
            }
        )

    }

    /**
     * First link of the chain. The checker's true counts as a pass, so isSelfSign becomes false
     * and checkValidity runs next. False marks the certificate as self-signed and cancels.
     */
    private fun checkIsSelfSign() {
        val checker = CertificateChecker(this)
        checker.checkSelfSigned(
            endEntityCertificate!!,
            object : CertificateChecker.SelfSignCallback2 {
                override fun onResult(result: Boolean) {
                    if (result) {
                        isSelfSign = false
                        checkValidity()

                    } else {
                        isSelfSign = true
                        DebugLog.log("1")
                        goToPkiContractDetailActivity()
                    }
                }
            }
        )
    }

    /**
     * Last check before signing: the etemad certificate must carry the key-cert-sign usage.
     */
    private fun checkKeyCertSignExtension() {
        val checker = CertificateChecker(this)
        checker.checkKeyCertSign(
            etemadCertificate!!,
            object : CertificateChecker.KeyCertSignCallback {
                override fun onResult(result: Boolean) {
                    if (result) {
                        keyCertSignExtension = false
                        // mode holds the value set by whichever create…Intent call ran last. Any
                        // other value, including the initial empty string, matches neither branch,
                        // so no signing starts.
                        when (mode) {
                            "cms" -> sign()
                            "pdf" -> signPDF()
                        }

                    } else {
                        keyCertSignExtension = true
                        DebugLog.log("13")
                        goToPkiContractDetailActivity()
                    }
                }

            }
        )
    }

    /**
     * Checks the key usage of the end-entity certificate. A pass moves on to verifying its
     * signature against the etemad certificate.
     */
    private fun checkKeyUsage() {
        val checker = CertificateChecker(this)
        checker.checkKeyUsage(
            endEntityCertificate!!,
            object : CertificateChecker.KeyUsageCallback {
                override fun onResult(result: Boolean) {
                    if (result) {
                        keyUsage = false
                        verifyEndEntityCertificateByIssuer()

                    } else {
                        keyUsage = true
                        DebugLog.log("5")
                        goToPkiContractDetailActivity()
                    }
                }

            }
        )
    }

    /**
     * Checks the subject and issuer names across all three certificates. A pass calls
     * checkCertPath without setting a flag of its own, and a fail records the failure in certPath.
     */
    private fun checkNamesChain() {
        val checker = CertificateChecker(this)
        checker.checkNamesChain(
            endEntityCertificate!!,
            etemadCertificate!!,
            rootCertificate!!,
            object : CertificateChecker.NamesChainCallback {
                override fun onResult(result: Boolean) {
                    if (result) {
                        checkCertPath()
                    } else {
                        certPath = true
                        DebugLog.log("10")
                        goToPkiContractDetailActivity()
                    }
                }
            }
        )
    }

    /**
     * The checker's message is ignored; only the Boolean decides whether key usage is checked
     * next.
     */
    private fun checkValidity() {
        val checker = CertificateChecker(this)
        checker.checkValidity(
            endEntityCertificate!!,
            object : CertificateChecker.ValidityCallback {
                override fun onResult(result: Boolean, message: String?) {
                    if (result) {
                        validity = false
                        checkKeyUsage()

                    } else {
                        validity = true
                        DebugLog.log("4")
                        goToPkiContractDetailActivity()
                    }
                }

            }
        )
    }

    /**
     * Reads etemad.crt from the APK assets and parses it with an X.509 CertificateFactory. The
     * cast holds because that factory yields X509Certificate. use closes the stream even when
     * parsing throws. In PDF mode this runs twice, once in onCreate and once in signPDF.
     */
    private fun getEtemadCertificate(): X509Certificate {
        var myFile: InputStream? = null
        // AssetManager.open throws IOException for a missing asset instead of returning null, so
        // the !! on the next line cannot fail on a null stream.
        assets.also { myFile = it.open("etemad.crt") }
        val f: InputStream = myFile!!
        val cf: CertificateFactory = CertificateFactory.getInstance("X.509")

        val cert: X509Certificate = f.use { cf.generateCertificate(it) } as X509Certificate
        return cert

    }

    /**
     * Same loading steps as getEtemadCertificate, for root.crt.
     */
    private fun getRootCertificate(): X509Certificate {
        var myFile: InputStream? = null
        assets.also { myFile = it.open("root.crt") }

        val f: InputStream = myFile!!
        val cf: CertificateFactory = CertificateFactory.getInstance("X.509")

        val cert: X509Certificate = f.use { cf.generateCertificate(it) } as X509Certificate
        return cert

    }

    /**
     * setResult has to come before finish() so the caller receives SIGN_RESULT_CANCELED. Every
     * failed check, a PDF signing error and the back button end here.
     */
    private fun goToPkiContractDetailActivity() {
        // The Intent carries no extras, so the caller only learns the result code. Which step
        // failed stays in the companion flags.
        setResult(SIGN_RESULT_CANCELED, Intent(this, PkiContractDetailActivity::class.java))
        finish()
    }

    /**
     * The CMS path signs the stored hash with the end-entity certificate and returns the signed
     * data in the "cms" extra with RESULT_OK.
     */
    private fun sign() {
        // runOnUiThread runs the block at once when called on the main thread and otherwise posts
        // it, so signing and finish always happen on the main thread.
        try {
            runOnUiThread {
                // If a provider named "BC" is already installed, addProvider leaves that one in
                // place and returns -1.
                Security.addProvider(BouncyCastleProvider())
                val checker = CertificateChecker(this)
                // Needs hash and keyPairNew from createSignIntent. The signed data comes back as
                // whatever type signData returns and is put into the "cms" extra.
                val signedData = checker.signData(hash!!, endEntityCertificate!!, keyPairNew!!)
                val mainpkiActivity = Intent(this, PkiContractDetailActivity::class.java)
                mainpkiActivity.putExtra("cms", signedData)
                setResult(RESULT_OK, mainpkiActivity)
                finish()
            }
        } catch (e: Exception) {

        }
    }

    private fun signPDF() {

        // Security.addProvider ignores a provider whose name is already installed, so any
        // registered "BC" entry is removed first; otherwise this BouncyCastleProvider might never be used.
        Security.removeProvider("BC")
        Security.addProvider(BouncyCastleProvider())

        // Decodes the raw Ed25519 seed from keyPairNew's secret seed. This needs a keyPairNew that
        // holds a secret, not only a public key.
        val seed: ByteArray = StrKey.decodeStellarSecretSeed(keyPairNew?.secretSeed)
        // Binding the factory to a new BouncyCastleProvider instance makes key decoding
        // independent of which provider is registered under "BC".
        val eddsa = KeyFactory.getInstance("ED25519", BouncyCastleProvider())
        val privateKey = EdDSAPrivateKey(EdDSAPrivateKeySpec(seed, KeyPair.ed25519))
        // Wraps the seed in a PKCS#8 PrivateKeyInfo under the Ed25519 OID. This lets the JCA
        // factory turn it into a standard PrivateKey that PdfSigner can use.
        val pKey = PrivateKeyInfo(AlgorithmIdentifier(EdECObjectIdentifiers.id_Ed25519), DEROctetString(privateKey.getSeed()))
        val privatePKey: PrivateKey = eddsa.generatePrivate(
            PKCS8EncodedKeySpec(pKey.encoded)
        )

        // The public key bytes go into an X.509 SubjectPublicKeyInfo with the same OID, so the
        // same factory can decode them.
        val spki = SubjectPublicKeyInfo(AlgorithmIdentifier(EdECObjectIdentifiers.id_Ed25519), keyPairNew?.publicKey)
        val publicKey = eddsa.generatePublic(X509EncodedKeySpec(spki.encoded))
        // Fully qualified to tell the JCA KeyPair apart from the imported SDK KeyPair held in
        // keyPairNew.
        val keyPair =
            java.security.KeyPair(publicKey, privatePKey)
        // The chain runs end-entity, etemad, then root. The end-entity certificate is also passed
        // on its own as the signing certificate, and imageByteArray may be null.
        PdfSigner().signDocument(
            null, pdfByteArray, keyPair,
            arrayOf(endEntityCertificate!!, getEtemadCertificate(), getRootCertificate()), endEntityCertificate, 10, imageByteArray,
            object : OutputSink {
                // An error reported here ends the activity with SIGN_RESULT_CANCELED, as a failed
                // check does.
                override fun writeText(text: String?) {
                    Log.i("MyLog", "error pdf : $text")
                    DebugLog.log("15")
                    goToPkiContractDetailActivity()
                }

                // Stores the CMS block in PkiContractDetailActivity's static pdf_signature. This
                // callback does not finish the activity.
                override fun writeFirstBlock(block: ByteArray?) {
                    Log.i("MyLog", "cms ${block?.size}")

                    PkiContractDetailActivity.pdf_signature = block

                }

                // Only this callback reports success for the PDF path: it saves the signed PDF and
                // finishes with RESULT_OK.
                override fun writeSecondBlock(block: ByteArray?) {
                  Log.i("MyLog","pdf signed successfully")
                    PkiContractDetailActivity.pdf_signed = block
                    val mainpkiActivity = Intent(this@PkiSignActivity, PkiContractDetailActivity::class.java)
                    Log.i("MyLog","2.2")
                    setResult(RESULT_OK, mainpkiActivity)
                    finish()
                }
            })
    }

    /**
     * Verifies that the etemad certificate's key signed the end-entity certificate. A pass goes on
     * to the OCSP check.
     */
    private fun verifyEndEntityCertificateByIssuer() {
        val checker = CertificateChecker(this)
        checker.checkSignedBy(
            endEntityCertificate!!,
            etemadCertificate!!,
            object : CertificateChecker.SignatureCallback {
                override fun onResult(result: Boolean) {
                    if (result) {
                        verifyEndEntityCertificate = false
                        checkCertificateWithOCSP()
                    } else {
                        verifyEndEntityCertificate = true
                        DebugLog.log("6")
                        goToPkiContractDetailActivity()
                    }

                }

            }
        )
    }

    /**
     * Verifies the etemad certificate against the root certificate. A pass goes to the OCSP check
     * and a fail cancels, and neither outcome sets a companion flag.
     */
    private fun verifyEtemadCertificateByIssuer() {
        val checker = CertificateChecker(this)
        checker.checkSignedBy(
            etemadCertificate!!,
            rootCertificate!!,
            object : CertificateChecker.SignatureCallback {
                override fun onResult(result: Boolean) {
                    if (result) {
                        checkCertificateWithOCSP()
                    } else {
                        DebugLog.log("7")
                        goToPkiContractDetailActivity()
                    }
                }

            }
        )
    }

    /**
     * Encodes a certificate as PEM text for the OCSP request. The writer is flushed so its
     * buffered output reaches the StringWriter before the string is read.
     */
    fun convertX509certToPemString(certificate: X509Certificate): String {
        val sw = StringWriter()
        val jw = JcaPEMWriter(sw)

        jw.writeObject(certificate)
        jw.flush()
        jw.close()
        return sw.toString()
    }

    /**
     * The cancel result is set and finish is called before super runs, so pressing back during any
     * check reports SIGN_RESULT_CANCELED.
     */
    override fun onBackPressed() {
        DebugLog.log("14")
        goToPkiContractDetailActivity()
        super.onBackPressed()
    }

    /**
     * The etemad and root certificates must be loaded before checkIsSelfSign, because later checks
     * dereference them with !!.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_pki_sign)
        etemadCertificate = getEtemadCertificate()
        rootCertificate = getRootCertificate()
        // memory.isFa() chooses between two fixed wait messages for the same TextView.
        if (memory.isFa()) {
            findViewById<TextView>(R.id.pleasewaitpki3).text = "\u062f\u0631 \u062d\u0627\u0644 \u0627\u0645\u0636\u0627\u06cc \u0633\u0646\u062f\u060c\u0644\u0637\u0641\u0627 \u0634\u06a9\u06cc\u0628\u0627 \u0628\u0627\u0634\u06cc\u062f..."
        } else
            findViewById<TextView>(R.id.pleasewaitpki3).text = "signing... please be patient!"
        // A GIF that fails to load is only logged; the checks still start.
        try {
            val gifFromAssets = GifDrawable(getAssets(), "calrerex_logo.gif")
            findViewById<GifImageView>(R.id.GifImageViewSignpki).setImageDrawable(gifFromAssets)
        } catch (e: IOException) {
            e.printStackTrace()
        }

        checkIsSelfSign()
    }

    companion object {
        /**
         * Companion fields pass the inputs from the create…Intent calls to the activity instance.
         * They are never cleared, so values from an earlier launch remain; for example,
         * pdfByteArray is still set after a later createSignIntent call.
         */
        private var hash: ByteArray? = null
        private var endEntityCertificate: X509Certificate? = null
        private var rootCertificate: X509Certificate? = null
        private var etemadCertificate: X509Certificate? = null
        private var imageByteArray: ByteArray? = null

        private var keyPairNew: KeyPair? = null
        private var pdfByteArray: ByteArray? = null
        /**
         * Check flags are inverted. Each is null until its check reports, false when it passed and
         * true when it failed, and none is reset between launches.
         */
        var isSelfSign: Boolean? = null
        var validity: Boolean? = null
        var keyUsage: Boolean? = null
        var verifyEndEntityCertificate: Boolean? = null
        var ocsp: Boolean? = null
        var certPath: Boolean? = null
        var basicCostraints: Boolean? = null
        var keyCertSignExtension: Boolean? = null
        var crlCheck: Boolean? = null
        var oldIpfsAddress: String? = null
        var mode = ""
        private var memory = SharedPreferencesHandler(null)
        /**
         * Differs from RESULT_OK (-1) and RESULT_CANCELED (0), so the caller can tell this
         * activity's own cancel apart from the system default.
         */
        const val SIGN_RESULT_CANCELED = 245

        /**
         * Sets mode to "cms" and stores the inputs in static fields. Because the Intent has no
         * extras, another create…Intent call made before this activity starts overwrites them.
         */
        fun createSignIntent(
            context: Context,
            hash: ByteArray,
            endEntityCertificate: X509Certificate,
            keyPairNew: KeyPair
        ): Intent {
            mode = "cms"
            this.hash = hash
            this.endEntityCertificate = endEntityCertificate
            this.keyPairNew = keyPairNew
            return Intent(context, PkiSignActivity::class.java)
        }

        /**
         * Sets mode to "pdf". imageByteArray may be null and is passed as is to PdfSigner.
         */
        fun createSignPdfIntent(
            context: Context,
            pdfByteArray: ByteArray,
            endEntityCertificate: X509Certificate,
            keyPairNew: KeyPair,
            imageByteArray:ByteArray?
        ): Intent {
            this.imageByteArray=imageByteArray
            mode = "pdf"
            this.pdfByteArray = pdfByteArray
            this.endEntityCertificate = endEntityCertificate
            this.keyPairNew = keyPairNew
            return Intent(context, PkiSignActivity::class.java)
        }
    }

}
