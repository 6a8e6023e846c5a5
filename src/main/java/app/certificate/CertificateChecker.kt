/*
 * Validates a three-level X.509 chain (end entity, intermediate, root) one property at a time, and
 * builds Ed25519 certificate requests and detached CMS signatures for the current wallet account.
 * Each check runs synchronously and reports its verdict through its own single-method callback
 * interface instead of a return value, so the caller decides the order in which the checks run.
 * The request and signing paths share one key route: the account's Ed25519 seed is wrapped in a
 * PKCS#8 PrivateKeyInfo, turned into a JCA PrivateKey and handed to Bouncy Castle builders. Both
 * paths change the app's locale through SettingsHelper, using the activity given to the
 * constructor.
 */
package app.certificate

import android.app.Activity

import org.bouncycastle.asn1.ASN1InputStream
import org.bouncycastle.asn1.ASN1OctetString
import org.bouncycastle.asn1.DEROctetString

import org.bouncycastle.asn1.x509.AuthorityKeyIdentifier
import org.bouncycastle.asn1.x509.BasicConstraints
import org.bouncycastle.asn1.x509.Extension
import org.bouncycastle.asn1.x509.KeyUsage
import org.bouncycastle.asn1.x509.SubjectKeyIdentifier
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo
import org.bouncycastle.asn1.x509.X509Name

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

import org.bouncycastle.asn1.pkcs.PrivateKeyInfo
import org.bouncycastle.asn1.edec.EdECObjectIdentifiers
import org.bouncycastle.asn1.x509.AlgorithmIdentifier
import org.bouncycastle.cert.jcajce.JcaCertStore
import org.bouncycastle.cms.CMSProcessableByteArray
import org.bouncycastle.cms.CMSSignedDataGenerator
import org.bouncycastle.cms.jcajce.JcaSignerInfoGeneratorBuilder
import org.bouncycastle.jce.PrincipalUtil
import org.bouncycastle.jce.provider.BouncyCastleProvider
import org.bouncycastle.openssl.jcajce.JcaPEMWriter
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder
import org.bouncycastle.pkcs.PKCS10CertificationRequest
import org.bouncycastle.pkcs.jcajce.JcaPKCS10CertificationRequestBuilder
import org.bouncycastle.util.encoders.Hex

import net.i2p.crypto.eddsa.EdDSAPrivateKey
import net.i2p.crypto.eddsa.EdDSAPublicKey
import net.i2p.crypto.eddsa.spec.EdDSAPrivateKeySpec

class CertificateChecker(private val context: Activity) {
    /**
     * Holds the same Activity as context; the locale changes in buildCertificateRequest and
     * signData go through it.
     */
    private val activity: Activity = context

    interface BasicConstraintsCallback {
        @Throws(IOException::class, NoSuchAlgorithmException::class, InvalidKeySpecException::class)
        fun onResult(result: Boolean)
    }

    /**
     * getExtensionValue returns a DER OCTET STRING that wraps the extension's own encoding, so the
     * bytes are read twice before BasicConstraints can parse them. The result is true only when
     * the intermediate is a CA whose pathLenConstraint is exactly 0 and the root is also marked as
     * a CA. For example, an intermediate with cA true and no path length gives a null
     * pathLenConstraint, which is not equal to 0, so the result is false. A root without the
     * extension also gives false.
     */
    fun checkBasicConstraints(intermediateCertificate: X509Certificate, rootCertificate: X509Certificate, checkBasicConstarintCallback: BasicConstraintsCallback) {
        if (intermediateCertificate.getExtensionValue(Extension.basicConstraints.id) != null) {
            val extbv = intermediateCertificate.getExtensionValue(Extension.basicConstraints.id)
            val ss1 = ASN1InputStream(ByteArrayInputStream(extbv)).readObject() as DEROctetString
            val oct1 = ASN1InputStream(ByteArrayInputStream(ss1.octets)).readObject()
            // failures while reading the constraints give a negative result
            try {
                val n1 = BasicConstraints.getInstance(oct1)
                if (n1.isCA && n1.pathLenConstraint == BigInteger("0")) {
                    if (rootCertificate.getExtensionValue(Extension.basicConstraints.id) != null) {
                        val extbv = rootCertificate.getExtensionValue(Extension.basicConstraints.id)
                        val ss1 = ASN1InputStream(ByteArrayInputStream(extbv)).readObject() as DEROctetString
                        val oct1 = ASN1InputStream(ByteArrayInputStream(ss1.octets)).readObject()
                        val nRoot = BasicConstraints.getInstance(oct1)
                        if (nRoot.isCA) {
                            checkBasicConstarintCallback.onResult(true)
                        } else {
                            checkBasicConstarintCallback.onResult(false)
                        }
                    } else {
                        checkBasicConstarintCallback.onResult(false)
                    }
                } else {
                    checkBasicConstarintCallback.onResult(false)
                }
            } catch (e: Exception) {
                checkBasicConstarintCallback.onResult(false)
            }
        }
    }

    interface CertPathCallback {
        fun onResult(result: Boolean)
    }

    /**
     * Links the end entity to the intermediate by key identifier. The keyIdentifier from the end
     * entity's authorityKeyIdentifier and the one from the intermediate's subjectKeyIdentifier are
     * both turned into hex strings and compared as text. An end entity without
     * authorityKeyIdentifier gives false. Any issuer name or serial number that the
     * authorityKeyIdentifier may carry is not consulted.
     */
    fun checkCertPath(endEntitycertificate: X509Certificate, intermediateCertificate: X509Certificate, checkCertPathCallback: CertPathCallback) {
        if (endEntitycertificate.getExtensionValue(Extension.authorityKeyIdentifier.id) != null) {
            val extbv = endEntitycertificate.getExtensionValue(Extension.authorityKeyIdentifier.id)

            // ASN1OctetString.getInstance takes the raw extension bytes directly and does in one
            // step the unwrapping that the other methods do with two ASN1InputStream reads.
            val aki = Hex.toHexString(AuthorityKeyIdentifier.getInstance(ASN1OctetString.getInstance(extbv).octets).keyIdentifier)
            val extbv2 = intermediateCertificate.getExtensionValue(Extension.subjectKeyIdentifier.id)
            val ski = Hex.toHexString(SubjectKeyIdentifier.getInstance(ASN1OctetString.getInstance(extbv2).octets).keyIdentifier)
            if (aki == ski) {
                checkCertPathCallback.onResult(true)
                return
            } else {
                checkCertPathCallback.onResult(false)
                return
            }
        } else {
            checkCertPathCallback.onResult(false)
        }
    }

    interface NamesChainCallback {
        fun onResult(result: Boolean)
    }

    /**
     * Compares the getName text of the issuerDN and subjectDN principals, so the match is exact
     * text. Two encodings of the same name that render with different spacing or attribute order
     * count as different. Both links, end entity to intermediate and intermediate to root, must
     * match for true.
     */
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
            // verify throws on any failure, whether the signature is wrong, the algorithm is
            // unsupported or no provider is found. Each such exception is reported as false and
            // not rethrown.
            subjectCertificate.verify(issuerCertificate.publicKey)
            // signature is valid
            callback.onResult(true)
        } catch (e: Exception) {
            // signature is invalid
            callback.onResult(false)
        }
    }

    /**
     * Tells whether the certificate belongs to the account. The X.509-encoded public key is parsed
     * as an EdDSA key, and its raw 32-byte public key (abyte) is encoded by StrKey as an account
     * ID. That text is then compared with currentAccount. A key that is not Ed25519 makes the
     * parse throw, and the catch rethrows that exception unchanged, so the caller gets the
     * exception rather than false.
     */
    @Throws(InvalidKeySpecException::class)
    fun matchesAccount(certificate: X509Certificate, currentAccount: String): Boolean {
        try {
            val certificatePublicKey = EdDSAPublicKey(X509EncodedKeySpec(certificate.publicKey.encoded)).abyte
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
        if (intermediateCertificate.getExtensionValue(Extension.keyUsage.id) != null) {
            val extbv = intermediateCertificate.getExtensionValue(Extension.keyUsage.id)
            val ss2 = ASN1InputStream(ByteArrayInputStream(extbv)).readObject() as DEROctetString
            val oct2 = ASN1InputStream(ByteArrayInputStream(ss2.octets)).readObject()
            val d2 = KeyUsage.getInstance(oct2)
            if (d2.hasUsages(KeyUsage.keyCertSign)) {
                if (intermediateCertificate.getExtensionValue(Extension.basicConstraints.id) != null) {
                    val extbv1 = intermediateCertificate.getExtensionValue(Extension.basicConstraints.id)
                    val ss1 = ASN1InputStream(ByteArrayInputStream(extbv1)).readObject() as DEROctetString
                    val oct1 = ASN1InputStream(ByteArrayInputStream(ss1.octets)).readObject()
                    val n1 = BasicConstraints.getInstance(oct1)
                    if (n1.isCA) {
                        checkKeyCertSignCallback.onResult(true)
                    } else {
                        checkKeyCertSignCallback.onResult(false)
                    }
                } else {
                    checkKeyCertSignCallback.onResult(false)
                }
            } else {
                checkKeyCertSignCallback.onResult(false)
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
        if (certificate.getExtensionValue(Extension.keyUsage.id) != null) {
            val extbv = certificate.getExtensionValue(Extension.keyUsage.id)
            val ss = ASN1InputStream(ByteArrayInputStream(extbv)).readObject() as DEROctetString
            val oct = ASN1InputStream(ByteArrayInputStream(ss.octets)).readObject()
            val d = KeyUsage.getInstance(oct)
            if (d.hasUsages(KeyUsage.digitalSignature)) {
                checkKeyUsageCallback.onResult(true)
                return
            } else {
                checkKeyUsageCallback.onResult(false)
                return
            }
        } else {
            checkKeyUsageCallback.onResult(true)
        }
    }

    interface ValidityCallback {
        @Throws(IOException::class)
        fun onResult(isValid: Boolean, message: String?)
    }

    /**
     * Each outcome calls the callback once. Success passes a null message. An expired certificate
     * and any other failure share one message, while a not-yet-valid certificate gets a different
     * one. The comparison uses the device's current time.
     */
    fun checkValidity(certificate: X509Certificate, validityCallback: ValidityCallback) {
        // getValues returns every CN of the subject as a list, and string concatenation puts the
        // list's toString, with square brackets, into the message. This runs before the try, so a
        // failure to read the subject is thrown to the caller rather than reported through the
        // callback.
        var name1 = PrincipalUtil.getSubjectX509Principal(certificate).getValues(X509Name.CN)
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


    /**
     * The text is passed to the X.509 CertificateFactory as UTF-8 bytes; that factory accepts PEM
     * text as well as DER. Malformed input throws CertificateException.
     */
    fun parsePemCertificate(x509PemCert: String): X509Certificate {
        val cf = CertificateFactory.getInstance("X.509")
        val der = x509PemCert.toByteArray(Charsets.UTF_8)
        return cf.generateCertificate(der.inputStream()) as X509Certificate
    }

    // escapes characters that have a meaning in distinguished names
    private fun escapeDnValue(value: String): String =
        value.replace(Regex("[,+\"\\\\<>;=#]")) { "\\" + it.value }


    /**
     * Produces a PKCS#10 request with O and OU fixed and CN set to the escaped first and last
     * names joined by a space. The escaping keeps a value with a comma from being split into extra
     * RDNs; for example, the last name "Doe, Jr" becomes "Doe\, Jr". The request is signed with
     * privateKeyNew using Ed25519, so that key must be the Ed25519 key matching publicKeyNew. Only
     * the Base64 body of the PEM is returned, with its line breaks kept, because the BEGIN and END
     * lines are removed.
     */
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


        val bcProvider: Provider = BouncyCastleProvider()
        // addProvider returns -1 and leaves the provider list unchanged when a provider with the
        // same name is already installed, so repeated calls do not stack. The signer below gets
        // its own BouncyCastleProvider instance either way.
        Security.addProvider(bcProvider)

        val w = StringWriter()

        val builder: JcaPKCS10CertificationRequestBuilder = JcaPKCS10CertificationRequestBuilder(
            X500Principal(
                "O=Unaffiliated, OU=Unaffiliated, CN=${escapeDnValue(firstNameEn)} ${escapeDnValue(lastNameEn)}"
            ), publicKeyNew
        )


        val csr: PKCS10CertificationRequest =
            builder.build(JcaContentSignerBuilder("ED25519").setProvider(BouncyCastleProvider()).build(privateKeyNew))


        val pemWriter = JcaPEMWriter(w)
        pemWriter.writeObject(csr)
        pemWriter.flush()
        // Closing the JcaPEMWriter also closes the StringWriter, which leaves its buffer readable,
        // so w.toString still returns the written PEM.
        pemWriter.close()


        var csrPEM: String = w.toString()
        csrPEM = csrPEM.replace("-----BEGIN CERTIFICATE REQUEST-----", "")
        csrPEM = csrPEM.replace("-----END CERTIFICATE REQUEST-----", "")

        return csrPEM
    }

    /**
     * Rebuilds the current account's Ed25519 key pair from stored secrets and builds a request for
     * it. The key pair loaded for the first key-store alias decrypts the stored mnemonic and, when
     * one is stored, the passphrase. AccountKeys then derives the account keys, taking into
     * account whether the account store marks the account as legacy. A key store with no aliases
     * throws NoSuchElementException from first(). A missing key pair or encrypted seed throws
     * NullPointerException through the !! operators.
     */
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


        // Only the first alias is used, so when several exist, the order that listAliases returns
        // decides which key does the decrypting.
        var keyAlias: String = aliases.first()
        val loadedKey: KeyPair? = AccountKeys.loadKeyPair(activity, keyAlias)


        // Load encrypted mnemonic from storage
        val encryptedMnemonic: String =
            WalletApplication.accountStore().getEncryptedSeed(AppUtils.currentAccount())!!

        // Decrypt mnemonic
        mnemonic = AccountKeys.decryptPhrase(
            encryptedMnemonic,
            loadedKey!!
        )


        // Decrypt the secondary mnemonic, if there is one
        val secBytes: String? =
            WalletApplication.accountStore().getEncryptedPassphrase(AppUtils.currentAccount())

        finalMnemonic = if (secBytes != null) AccountKeys.decryptPhrase(secBytes, loadedKey) else null


        // Convert mnemonics to actual account keys
        val keyPair: org.calrerex.sdk.KeyPair = AccountKeys.toStellarKeyPair(
            mnemonic, finalMnemonic,
            WalletApplication.accountStore().isLegacyAccount(
                AppUtils.currentAccount()
            )
        )


        val algorithmIdentifier = AlgorithmIdentifier(EdECObjectIdentifiers.id_Ed25519)
        // keyPair.publicKey holds the raw Ed25519 key. Wrapping it in a SubjectPublicKeyInfo with
        // the Ed25519 OID gives the X.509 encoding that KeyFactory.generatePublic expects.
        val subjectPublicKeyInfo = SubjectPublicKeyInfo(
            algorithmIdentifier,
            keyPair.publicKey
        )
        val x509EncodedKeySpec = X509EncodedKeySpec(subjectPublicKeyInfo.encoded)
        val kf = KeyFactory.getInstance("ED25519", BouncyCastleProvider())
        val publicKey: PublicKey = kf.generatePublic(x509EncodedKeySpec)


        // EdDSAPrivateKey is built here only to read back the seed that goes into the PKCS#8
        // structure below.
        val privateKeyInfo = EdDSAPrivateKey(
            EdDSAPrivateKeySpec(
                keyPair.getSecretSeedBytes(keyPair.secretSeed), org.calrerex.sdk.KeyPair.ed25519
            )
        )
        // The seed is wrapped in a DEROctetString before going into PrivateKeyInfo. This is
        // because an Ed25519 PKCS#8 key carries its seed as an OCTET STRING nested inside the
        // privateKey field.
        val privateKeyInfo2 = PrivateKeyInfo(
            AlgorithmIdentifier(EdECObjectIdentifiers.id_Ed25519),
            DEROctetString(privateKeyInfo.seed)
        )
        val pkcs8KeySpec = PKCS8EncodedKeySpec(privateKeyInfo2.encoded)
        privateKey = kf.generatePrivate(pkcs8KeySpec)


        var csrPEM: String = buildCertificateRequest(
            publicKey, privateKey, firstNameEn,
            lastNameEn
        )

        return csrPEM
    }


    /**
     * Creates a detached CMS SignedData over data. generate is called with encapsulate set to
     * false, so the output carries the end entity certificate and one Ed25519 signer info but not
     * data itself; a verifier must supply the same bytes. The signing key comes from keyPairNew's
     * seed by the same PKCS#8 route as in createCertificateRequest. It must match the
     * certificate's public key for the signature to verify. The DER result is returned as Base64
     * text.
     */
    fun signData(data: ByteArray, endEntityCertificate: X509Certificate, keyPairNew: org.calrerex.sdk.KeyPair): String {
        // switch the app's locale before signing: the CMS signing time is written with the default locale's digits
        val settingsHelper = SettingsHelper.get()
        settingsHelper.applyLocale(activity)
        // This changes the process-wide default locale, not only the activity's.
        java.util.Locale.setDefault(java.util.Locale.ENGLISH)

        val withSignatureContents: ByteArray
        val firstSignature: ByteArray
        val str1: String


        val bcProvider: Provider = BouncyCastleProvider()
        Security.addProvider(bcProvider)


        val kf = KeyFactory.getInstance("ED25519", BouncyCastleProvider())


        val privateKeyInfo = EdDSAPrivateKey(
            EdDSAPrivateKeySpec(
                keyPairNew.getSecretSeedBytes(keyPairNew.secretSeed), org.calrerex.sdk.KeyPair.ed25519
            )
        )
        val privateKeyInfo2 = PrivateKeyInfo(
            AlgorithmIdentifier(EdECObjectIdentifiers.id_Ed25519),
            DEROctetString(privateKeyInfo.seed)
        )
        val pkcs8KeySpec = PKCS8EncodedKeySpec(privateKeyInfo2.encoded)


        val key: PrivateKey = kf.generatePrivate(pkcs8KeySpec)


        // Create the certificate chain
        val certList: MutableList<X509Certificate?> = ArrayList<X509Certificate?>()
        // Only the end entity certificate is embedded in the SignedData; no intermediate or root
        // is added.
        certList.add(endEntityCertificate)
        val cmsCertStore = JcaCertStore(certList)


        // Sign the message
        run {
            val signatureGenerator = CMSSignedDataGenerator()


            val sha256Signer = JcaContentSignerBuilder("ED25519").setProvider(BouncyCastleProvider()).build(key)


            // The digest calculator provider supplies the digest for the signed attributes. The
            // end entity certificate gives the issuer and serial number that identify the signer
            // in the SignerInfo.
            signatureGenerator.addSignerInfoGenerator(
                JcaSignerInfoGeneratorBuilder(JcaDigestCalculatorProviderBuilder().build())
                    .build(sha256Signer, endEntityCertificate)
            )
            signatureGenerator.addCertificates(cmsCertStore)


            firstSignature = data

            val csr = signatureGenerator.generate(
                CMSProcessableByteArray(firstSignature),
                false
            )


            withSignatureContents = csr.encoded


            // restore the app's language from the saved preference
            val sharedPreferencesHandler =
                SharedPreferencesHandler(null)
            // The stored language preference decides whether Farsi or English is applied again
            // after signing.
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
                    encoding.Base64Utils.encodeBase64(withSignatureContents),
                    Charsets.UTF_8
                )

            // run is inline, so this return exits signData itself rather than just the lambda.
            return str1
        }
    }
}
