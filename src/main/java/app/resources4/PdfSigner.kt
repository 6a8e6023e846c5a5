/*
 * Runs a certificate-then-sign flow for a PDF through the WalletApiClient singleton. registerPdf
 * fetches the user's certificate, and CertResponseHandler moves the result onto the activity's UI
 * thread, rewraps it as one PEM block and submits it with the pdf and user ids. signPdf is a
 * separate single call that sends a signature and uuid. Each outcome is reported through the
 * caller's SignCallback, and every local failure reports false, a null payload and the error
 * string.
 */
package app.resources4

import android.app.Activity
import app.network.WalletApiClient
import interfaces.CertListener
import interfaces.SignCallback
import io.calrerex.messenger.models.certificate.GetCertRequest

object PdfSigner {

    /**
     * Constant exposed only through getRegisterAction; nothing in this object reads it otherwise.
     */
    private val registerAction: String = "sabteman_register"
    private val signAction: String = "sabteman_sign"

    fun getRegisterAction(): String {
        return registerAction
    }

    fun getSignAction(): String {
        return signAction
    }

    private fun fetchCertificate(activity: Activity, pdf_id:String, user_id: String, callback: SignCallback) {
        val apiClient = WalletApiClient.getInstance(activity)
        apiClient.getUserCertificate(CertResponseHandler(activity, pdf_id, user_id, callback))
    }

    /**
     * Reached only from CertResponseHandler after a non-empty certificate has been normalized.
     */
    private fun signDocument(activity: Activity, pdf_id:String, user_id: String, certificate: String, callback: SignCallback) {
        val apiClient = WalletApiClient.getInstance(activity)
        apiClient.sendCertificateToSabteMan(pdf_id, user_id,certificate, callback)
    }

    private fun signWithUuid(activity: Activity, pdf_id:String, user_id: String, signature: String, uuid: String, callback: SignCallback) {
        val apiClient = WalletApiClient.getInstance(activity)
        apiClient.sendSignatureToSabteMan(pdf_id, user_id, uuid, signature, callback)
    }

    /**
     * Holds the ids and callback from registerPdf so the asynchronous certificate result can
     * continue the same request.
     */
    class CertResponseHandler(private val activity: Activity, private val pdf_id:String, private val user_id: String, private val callback: SignCallback): CertListener {
        override fun onResult(success: Boolean, request: GetCertRequest?, error: String?) {
            // Handling and the follow-up submission start on the activity's UI thread, whatever
            // thread delivered the certificate result.
            activity.runOnUiThread {
                handleCertificate(activity, success, request, pdf_id, user_id, callback, error)
            }
        }

        private fun handleCertificate(activity: Activity, success: Boolean, response: GetCertRequest?, pdf_id:String,
                                      user_id: String, callback: SignCallback, error: String?) {
            if (success) {
                // A null response, null data, or a null or empty certificate all fail this check.
                // For example, "-----BEGIN CERTIFICATE-----\nMIIB\nAB\n-----END CERTIFICATE-----"
                // becomes "-----BEGIN CERTIFICATE-----\nMIIBAB\n-----END CERTIFICATE-----". Only
                // "\n" is removed, so "\r" characters stay in the body.
                if (!response?.data?.getCertificate().isNullOrEmpty()) {

                    // Strip line breaks and PEM markers, then rewrap the body as a single PEM block
                    val certificate = "-----BEGIN CERTIFICATE-----\n" +
                            "${
                                response?.data
                                        ?.getCertificate()
                                        ?.replace("\n", "")
                                        ?.replace("-----BEGIN CERTIFICATE-----", "")
                                        ?.replace("-----END CERTIFICATE-----", "")
                            }" +
                            "\n-----END CERTIFICATE-----"

                    PdfSigner.signDocument(activity, pdf_id, user_id, certificate, callback)
                } else callback.onResult(false, null, error)
                // This runs on both the signed and the empty-certificate branches. It runs after
                // the certificate has been copied into a new String, so clearing data does not
                // change the value already passed on.
                response?.data?.clear()
            } else callback.onResult(false, null, error)
        }
    }

    /**
     * This only starts the certificate lookup; the submission happens later in
     * CertResponseHandler.
     */
    fun registerPdf(activity: Activity, pdf_id:String, user_id: String, callback: SignCallback) {
        PdfSigner.fetchCertificate(activity, pdf_id, user_id, callback)
    }

    /**
     * This takes uuid before signature, signWithUuid takes signature before uuid, and the client
     * call takes uuid before signature again. Keep the order when changing any of these
     * signatures.
     */
    fun signPdf(activity: Activity, pdf_id:String, user_id:String, uuid: String, signature: String, callback: SignCallback) {
        PdfSigner.signWithUuid(activity, pdf_id, user_id, signature, uuid, callback)
    }

}
