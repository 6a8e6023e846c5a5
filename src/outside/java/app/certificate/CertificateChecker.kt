package app.certificate

import android.app.Activity

import dh.p_2
import dh.t1_2
import dh.w_2

import gi.c0_2
import gi.i_2
import gi.j_2
import gi.l0_2
import gi.m0_2
import gi.t_2
import gi.u0_2

import app.ui.AccountKeys

import io.calrerex.messenger.WalletApplication
import io.calrerex.messenger.helpers.AppUtils
import io.calrerex.messenger.helpers.SettingsHelper
import io.calrerex.messenger.models.SharedPreferencesHandler

import security.crypto.KeyStoreHelper

import java.io.ByteArrayInputStream
import java.io.IOException
import java.io.StringWriter
import java.math.BigInteger
import java.security.KeyFactory
import java.security.KeyPair
import java.security.NoSuchAlgorithmException
import java.security.PrivateKey
import java.security.Provider
import java.security.PublicKey
import java.security.Security
import java.security.cert.CertificateFactory
import java.security.cert.X509Certificate
import java.security.spec.InvalidKeySpecException
import java.security.spec.PKCS8EncodedKeySpec
import java.security.spec.X509EncodedKeySpec
import java.util.ArrayList

import javax.security.auth.x500.X500Principal

import org.calrerex.sdk.StrKey

import yh.s_2

class CertificateChecker(private val context: Activity) {
    private val activity: Activity = context

    interface BasicConstraintsCallback {
        @Throws(IOException::class, NoSuchAlgorithmException::class, InvalidKeySpecException::class)
        fun onResult(result: Boolean)
    }

    fun checkBasicConstraints(intermediateCertificate: X509Certificate, rootCertificate: X509Certificate, checkBasicConstarintCallback: BasicConstraintsCallback) {
        if (intermediateCertificate.getExtensionValue(t_2.j.L()) != null) {
            val extbv = intermediateCertificate.getExtensionValue(t_2.j.L())
            val ss1 = p_2(ByteArrayInputStream(extbv)).G() as t1_2
            val oct1 = p_2(ByteArrayInputStream(ss1.J())).G()
            // failures while reading the constraints are ignored
            try {
                val n1 = j_2.n(oct1)
                if (n1.p() && n1.o() == BigInteger("0")) {
                    if (rootCertificate.getExtensionValue(t_2.j.L()) != null) {
                        val extbv = rootCertificate.getExtensionValue(t_2.j.L())
                        val ss1 = p_2(ByteArrayInputStream(extbv)).G() as t1_2
                        val oct1 = p_2(ByteArrayInputStream(ss1.J())).G()
                        val nRoot = j_2.n(oct1)
                        if (nRoot.p()) {
                            checkBasicConstarintCallback.onResult(true)
                        } else {
                            checkBasicConstarintCallback.onResult(false)
                        }
                    }
                } else {
                    checkBasicConstarintCallback.onResult(false)
                }
            } catch (e: Exception) {
            }
        }
    }

    interface CertPathCallback {
        fun onResult(result: Boolean)
    }

    fun checkCertPath(endEntitycertificate: X509Certificate, intermediateCertificate: X509Certificate, checkCertPathCallback: CertPathCallback) {
        if (endEntitycertificate.getExtensionValue(t_2.v.L()) != null) {
            val extbv = endEntitycertificate.getExtensionValue(t_2.v.L())

            val aki = i4.i_2.a(i_2.n(w_2.H(extbv).J()).o())
            val extbv2 = intermediateCertificate.getExtensionValue(t_2.e.L())
            val ski = i4.i_2.a(l0_2.o(w_2.H(extbv2).J()).p())
            if (aki == ski) {
                checkCertPathCallback.onResult(true)
                return
            } else {
                checkCertPathCallback.onResult(false)
                return
            }
        }
    }

    interface NamesChainCallback {
        fun onResult(result: Boolean)
    }

    fun checkNamesChain(endEntityCertificate: X509Certificate, intermediateCertificate: X509Certificate, rootCertificate: X509Certificate, checkNamesChainCallback: NamesChainCallback) {

        val endEntityIssuer = endEntityCertificate.issuerDN.name
        val intermediateSubject = intermediateCertificate.subjectDN.name

        val intermediateIssuer = intermediateCertificate.issuerDN.name
        val rootSubject = rootCertificate.subjectDN.name
        if (endEntityIssuer == intermediateSubject) {
            if (intermediateIssuer == rootSubject) {
                checkNamesChainCallback.onResult(true)
                return
            } else {
                checkNamesChainCallback.onResult(false)
                return
            }
        } else {
            checkNamesChainCallback.onResult(false)
            return
        }
    }

    interface SignatureCallback {
        @Throws(IOException::class)
        fun onResult(result: Boolean)
    }

    @Throws(IOException::class)
    fun checkSignedBy(subjectCertificate: X509Certificate, issuerCertificate: X509Certificate, callback: SignatureCallback) {
        // check if signature is signed by issuer's private key
        try {
            subjectCertificate.verify(issuerCertificate.publicKey)
            // signature is valid
            callback.onResult(true)
        } catch (e: Exception) {
            // signature is invalid
            callback.onResult(false)
        }
    }

    @Throws(InvalidKeySpecException::class)
    fun matchesAccount(certificate: X509Certificate, currentAccount: String): Boolean {
        try {
            val certificatePublicKey = dg.d_2(X509EncodedKeySpec(certificate.publicKey.encoded)).b()
            return StrKey.encodeStellarAccountId(certificatePublicKey) == currentAccount
        } catch (e: Exception) {
            throw e
        }
    }


    interface SelfSignCallback2 {
        fun onResult(result: Boolean)
    }

    fun checkSelfSigned(certificate: X509Certificate, isSelfSignCallback: SelfSignCallback2) {
        try {
            certificate.verify(certificate.publicKey)
            isSelfSignCallback.onResult(false)
            return
        } catch (e: Exception) {
            // verification with the certificate's own key failed
            if (certificate.subjectDN == certificate.issuerDN) {
                isSelfSignCallback.onResult(false)
                return
            }
            isSelfSignCallback.onResult(true)
        }
    }

    interface KeyCertSignCallback {
        @Throws(IOException::class, NoSuchAlgorithmException::class, InvalidKeySpecException::class)
        fun onResult(result: Boolean)
    }

    @Throws(IOException::class, NoSuchAlgorithmException::class, InvalidKeySpecException::class)
    fun checkKeyCertSign(intermediateCertificate: X509Certificate, checkKeyCertSignCallback: KeyCertSignCallback) {
        if (intermediateCertificate.getExtensionValue(t_2.f.L()) != null) {
            val extbv = intermediateCertificate.getExtensionValue(t_2.f.L())
            val ss2 = p_2(ByteArrayInputStream(extbv)).G() as t1_2
            val oct2 = p_2(ByteArrayInputStream(ss2.J())).G()
            val d2 = c0_2.n(oct2)
            if (d2.o(4)) {
                if (intermediateCertificate.getExtensionValue(t_2.j.L()) != null) {
                    val extbv1 = intermediateCertificate.getExtensionValue(t_2.j.L())
                    val ss1 = p_2(ByteArrayInputStream(extbv1)).G() as t1_2
                    val oct1 = p_2(ByteArrayInputStream(ss1.J())).G()
                    val n1 = j_2.n(oct1)
                    if (n1.p()) {
                        checkKeyCertSignCallback.onResult(true)
                    } else {
                        checkKeyCertSignCallback.onResult(false)
                    }
                } else {
                    checkKeyCertSignCallback.onResult(false)
                }
            } else {
                checkKeyCertSignCallback.onResult(true)
            }
        } else {
            checkKeyCertSignCallback.onResult(true)
        }
    }

    interface KeyUsageCallback {
        @Throws(IOException::class)
        fun onResult(result: Boolean)
    }

    @Throws(IOException::class)
    fun checkKeyUsage(certificate: X509Certificate, checkKeyUsageCallback: KeyUsageCallback) {
        if (certificate.getExtensionValue(t_2.f.L()) != null) {
            val extbv = certificate.getExtensionValue(t_2.f.L())
            val ss = p_2(ByteArrayInputStream(extbv)).G() as t1_2
            val oct = p_2(ByteArrayInputStream(ss.J())).G()
            val d = c0_2.n(oct)
            // 128 is the digitalSignature bit
            if (d.o(128)) {
                checkKeyUsageCallback.onResult(true)
                return
            } else {
                checkKeyUsageCallback.onResult(false)
                return
            }
        }
    }

    interface ValidityCallback {
        @Throws(IOException::class)
        fun onResult(isValid: Boolean, message: String?)
    }

    fun checkValidity(certificate: X509Certificate, validityCallback: ValidityCallback) {
        var name1 = om.b_2.b(certificate).y(u0_2.k)
        try {
            certificate.checkValidity()
            validityCallback.onResult(true, null)
        } catch (e: java.security.cert.CertificateExpiredException) {
            // Code to handle the expired certificate exception
            validityCallback.onResult(false, " گواهی متعلق به  " + name1 + " فاقد اعتبار زمانی است  ")
        } catch (e: java.security.cert.CertificateNotYetValidException) {
            // Code to handle the not yet valid certificate exception
            validityCallback.onResult(false, " گواهی متعلق به  " + name1 + "  در بازه زمانی معتبر قرار ندارد ")
        } catch (e: Exception) {
            // Code to handle other exceptions
            validityCallback.onResult(false, " گواهی متعلق به  " + name1 + " فاقد اعتبار زمانی است  ")
        }
    }


    fun parsePemCertificate(x509PemCert: String): X509Certificate {
        val cf = CertificateFactory.getInstance("X.509")
        val der = x509PemCert.toByteArray(Charsets.UTF_8)
        return cf.generateCertificate(der.inputStream()) as X509Certificate
    }

    // escapes characters that have a meaning in distinguished names
    private fun escapeDnValue(value: String): String =
        value.replace(Regex("[,+\"\\\\<>;=#]")) { "\\" + it.value }


    @Throws(Exception::class)
    fun buildCertificateRequest(
        publicKeyNew: PublicKey,
        privateKeyNew: PrivateKey,
        firstNameEn: String,
        lastNameEn: String,
    ): String {

        // switch the app's locale before building the request
        val settingsHelper = SettingsHelper.get()
        settingsHelper.applyLocale(activity)


        val bcProvider: Provider = rm.a_2()
        Security.addProvider(bcProvider)

        val w = StringWriter()

        val builder: `in`.a_2 = `in`.a_2(
            X500Principal(
                "O=Unaffiliated, OU=Unaffiliated, CN=${escapeDnValue(firstNameEn)} ${escapeDnValue(lastNameEn)}"
            ), publicKeyNew
        )


        val csr: hn.a_2 =
            builder.a(gn.a_2("ED25519").d(rm.a_2()).b(privateKeyNew))


        val pemWriter = dn.d_2(w)
        pemWriter.n(csr)
        pemWriter.flush()
        pemWriter.close()


        var csrPEM: String = w.toString()
        csrPEM = csrPEM.replace("-----BEGIN CERTIFICATE REQUEST-----", "")
        csrPEM = csrPEM.replace("-----END CERTIFICATE REQUEST-----", "")

        return csrPEM
    }

    @Throws(Exception::class)
    fun createCertificateRequest(
        firstNameEn: String,
        lastNameEn: String,
    ): String {
        var privateKey: PrivateKey

        val activity: Activity = context

        val mnemonic: String
        val finalMnemonic: String?


        // Attempt load keys
        var aliases: List<String> = KeyStoreHelper(activity).listAliases()


        var keyAlias: String = aliases.first()
        val loadedKey: KeyPair? = AccountKeys.loadKeyPair(activity, keyAlias)


        // Load encrypted mnemonic from storage
        val encryptedMnemonic: String =
            WalletApplication.accountStore().getSeedPhrase(AppUtils.currentAccount())!!

        // Decrypt mnemonic
        mnemonic = AccountKeys.decryptPhrase(
            encryptedMnemonic,
            loadedKey!!
        )


        // Decrypt the secondary mnemonic, if there is one
        val secBytes: String? =
            WalletApplication.accountStore().getSecondarySeedPhrase(AppUtils.currentAccount())

        finalMnemonic = if (secBytes != null) AccountKeys.decryptPhrase(secBytes, loadedKey) else null


        // Convert mnemonics to actual account keys
        val keyPair: org.calrerex.sdk.KeyPair = AccountKeys.toStellarKeyPair(
            mnemonic, finalMnemonic,
            WalletApplication.accountStore().isLegacyAccount(
                AppUtils.currentAccount()
            )
        )


        val algorithmIdentifier = gi.b_2(lh.a_2.d)
        val subjectPublicKeyInfo = m0_2(
            algorithmIdentifier,
            keyPair.publicKey
        )
        val x509EncodedKeySpec = X509EncodedKeySpec(subjectPublicKeyInfo.encoded)
        val kf = KeyFactory.getInstance("ED25519", rm.a_2())
        val publicKey: PublicKey = kf.generatePublic(x509EncodedKeySpec)


        val privateKeyInfo = dg.c_2(
            gg.e_2(
                keyPair.getSecretSeedBytes(keyPair.secretSeed), org.calrerex.sdk.KeyPair.ed25519
            )
        )
        val privateKeyInfo2 = s_2(
            gi.b_2(lh.a_2.d),
            t1_2(privateKeyInfo.c())
        )
        val pkcs8KeySpec = PKCS8EncodedKeySpec(privateKeyInfo2.encoded)
        privateKey = kf.generatePrivate(pkcs8KeySpec)


        var csrPEM: String = buildCertificateRequest(
            publicKey, privateKey, firstNameEn,
            lastNameEn
        )

        return csrPEM
    }


    fun signData(data: ByteArray, endEntityCertificate: X509Certificate, keyPairNew: org.calrerex.sdk.KeyPair): String {
        // switch the app's locale before signing
        val settingsHelper = SettingsHelper.get()
        settingsHelper.applyLocale(activity)

        val withSignatureContents: ByteArray
        val firstSignature: ByteArray
        val str1: String


        val bcProvider: Provider = rm.a_2()
        Security.addProvider(bcProvider)


        val kf = KeyFactory.getInstance("ED25519", rm.a_2())


        val privateKeyInfo = dg.c_2(
            gg.e_2(
                keyPairNew.getSecretSeedBytes(keyPairNew.secretSeed), org.calrerex.sdk.KeyPair.ed25519
            )
        )
        val privateKeyInfo2 = s_2(
            gi.b_2(lh.a_2.d),
            t1_2(privateKeyInfo.c())
        )
        val pkcs8KeySpec = PKCS8EncodedKeySpec(privateKeyInfo2.encoded)


        val key: PrivateKey = kf.generatePrivate(pkcs8KeySpec)


        // Create the certificate chain
        val certList: MutableList<X509Certificate?> = ArrayList<X509Certificate?>()
        certList.add(endEntityCertificate)
        val cmsCertStore = hl.c_2(certList)


        // Sign the message
        run {
            val signatureGenerator = jl.j_2()


            val sha256Signer = gn.a_2("ED25519").d(rm.a_2()).b(key)


            signatureGenerator.b(
                kl.a_2(gn.c_2().b())
                    .b(sha256Signer, endEntityCertificate)
            )
            signatureGenerator.a(cmsCertStore)


            firstSignature = data

            val csr = signatureGenerator.c(
                jl.e_2(firstSignature),
                false
            )


            withSignatureContents = csr.encoded


            // restore the app's language from the saved preference
            val sharedPreferencesHandler =
                SharedPreferencesHandler(null)
            when (sharedPreferencesHandler.isFa) {
                true -> {
                    settingsHelper.setFarsi(activity)
                }

                false -> {
                    settingsHelper.setEnglish(activity)
                }
            }


            // Base64 encode the signature
            str1 =
                String(
                    bb.a_2.c(withSignatureContents),
                    Charsets.UTF_8
                )

            return str1
        }
    }
}
