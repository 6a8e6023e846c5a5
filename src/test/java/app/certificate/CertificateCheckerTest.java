/*
 * Tests CertificateChecker's separate checks on Ed25519 chains built in memory, with a self-signed
 * root, an intermediate signed by the root, and end certificates signed by the intermediate. The
 * constructor builds the root and the intermediate once per test instance, and both helper methods
 * issue further certificates from them. Each check reports through a callback that appends to the
 * shared results list, so each test asserts the whole ordered list of answers at once. The order
 * of the calls therefore fixes the expected list, position for position.
 */
package app.certificate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.bouncycastle.asn1.edec.EdECObjectIdentifiers;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.BasicConstraints;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.KeyUsage;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.bouncycastle.cert.X509v3CertificateBuilder;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509ExtensionUtils;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoVerifierBuilder;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import encoding.Base64Utils;

/** The chain checks PkiSignActivity runs on a signer's certificate, each on a good chain and on the fault it rejects. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class CertificateCheckerTest {

    /**
     * One provider instance is passed to key generation, certificate conversion and signing, so
     * all three use the same Ed25519 implementation.
     */
    private static final BouncyCastleProvider BC = new BouncyCastleProvider();
    private final JcaX509ExtensionUtils ext;
    /**
     * The root key signs only the root and the intermediate; the intermediate key signs every end
     * certificate the signer helper makes.
     */
    private final KeyPair rootKey, interKey;
    private final X509Certificate root, inter;
    /**
     * The end certificates carry this account's public key, so matchesAccount and signData can be
     * tested against a known account.
     */
    private final org.calrerex.sdk.KeyPair account = org.calrerex.sdk.KeyPair.fromSecretSeed(new byte[32]);
    /**
     * The checker needs an Android context, so Robolectric creates and starts a plain activity to
     * supply one.
     */
    private final CertificateChecker checker = new CertificateChecker(Robolectric.buildActivity(Activity.class).setup().get());
    /**
     * Collects every callback answer in call order; a test that makes N checks compares against a
     * list of N values.
     */
    private final List<Object> results = new ArrayList<>();

    public CertificateCheckerTest() throws Exception {
        ext = new JcaX509ExtensionUtils();
        KeyPairGenerator g = KeyPairGenerator.getInstance("Ed25519", BC);
        rootKey = g.generateKeyPair();
        interKey = g.generateKeyPair();
        root = cert("CN=Root", "CN=Root", SubjectPublicKeyInfo.getInstance(rootKey.getPublic().getEncoded()), rootKey, 0,
                b -> b.addExtension(Extension.basicConstraints, true, new BasicConstraints(true)));
        // The intermediate is a CA limited to path length 0, so it may sign end certificates but
        // no further CA. Its subject key identifier is what the signer's authority key identifier
        // must match for checkCertPath to link the two.
        inter = cert("CN=Intermediate", "CN=Root", SubjectPublicKeyInfo.getInstance(interKey.getPublic().getEncoded()), rootKey, 0, b -> {
            b.addExtension(Extension.basicConstraints, true, new BasicConstraints(0));
            b.addExtension(Extension.keyUsage, true, new KeyUsage(KeyUsage.keyCertSign | KeyUsage.cRLSign));
            b.addExtension(Extension.subjectKeyIdentifier, false, ext.createSubjectKeyIdentifier(interKey.getPublic()));
        });
    }

    /**
     * Lets each caller add its own extensions to the builder before signing; the lambdas may throw
     * the checked exceptions of the extension utilities.
     */
    private interface Extensions {
        void add(X509v3CertificateBuilder b) throws Exception;
    }

    private X509Certificate cert(String subject, String issuer, SubjectPublicKeyInfo key, KeyPair signer, long shiftDays, Extensions extensions) throws Exception {
        // Shifts the certificate's time centre by whole days. The validity runs one day either
        // side of it, so shiftDays -3 gives a window from four days ago to two days ago, which has
        // already expired. The same millisecond value also serves as the serial number.
        long now = System.currentTimeMillis() + shiftDays * 86_400_000L;
        X509v3CertificateBuilder b = new X509v3CertificateBuilder(new X500Name(issuer), BigInteger.valueOf(now), new Date(now - 86_400_000L),
                new Date(now + 86_400_000L), new X500Name(subject), key);
        extensions.add(b);
        return new JcaX509CertificateConverter().setProvider(BC).getCertificate(b.build(new JcaContentSignerBuilder("Ed25519").setProvider(BC).build(signer.getPrivate())));
    }

    /**
     * Wraps the account's raw public key in an Ed25519 SubjectPublicKeyInfo, so the certificate's
     * key is the account key itself. The authority key identifier is taken from the intermediate's
     * public key and links this certificate to inter.
     */
    private X509Certificate signer(org.calrerex.sdk.KeyPair who, int usage, long shiftDays) throws Exception {
        return cert("CN=Signer", "CN=Intermediate", new SubjectPublicKeyInfo(new AlgorithmIdentifier(EdECObjectIdentifiers.id_Ed25519), who.getPublicKey()),
                interKey, shiftDays, b -> {
                    b.addExtension(Extension.keyUsage, true, new KeyUsage(usage));
                    b.addExtension(Extension.authorityKeyIdentifier, false, ext.createAuthorityKeyIdentifier(interKey.getPublic()));
                });
    }

    @Test
    public void aGoodChainPassesEveryStepAndItsSignatureVerifies() throws Exception {
        // Both digital signature and non-repudiation are set here, while the expired-certificate
        // test sets digital signature alone.
        X509Certificate end = signer(account, KeyUsage.digitalSignature | KeyUsage.nonRepudiation, 0);
        checker.checkSelfSigned(end, results::add);
        checker.checkValidity(end, (ok, message) -> results.add(ok));
        checker.checkKeyUsage(end, results::add);
        checker.checkSignedBy(end, inter, results::add);
        checker.checkSignedBy(inter, root, results::add);
        checker.checkNamesChain(end, inter, root, results::add);
        checker.checkCertPath(end, inter, results::add);
        checker.checkBasicConstraints(inter, root, results::add);
        checker.checkKeyCertSign(inter, results::add);
        // Nine checks were made, one per line above, and each had to answer true.
        assertEquals(List.of(true, true, true, true, true, true, true, true, true), results);
        assertTrue(checker.matchesAccount(end, account.getAccountId()));

        byte[] data = "contract hash".getBytes();
        // signData returns Base64 text; the signature is detached, so the signed bytes are passed
        // again to rebuild the CMS structure.
        CMSSignedData cms = new CMSSignedData(new CMSProcessableByteArray(data),
                Base64Utils.decodeBase64(checker.signData(data, end, account).getBytes()));
        SignerInformation info = cms.getSignerInfos().getSigners().iterator().next();
        // Verifies the first signer with the end certificate's key, which shows that the CMS was
        // made with the account key.
        assertTrue(info.verify(new JcaSimpleSignerInfoVerifierBuilder().setProvider(BC).build(end)));
    }

    @Test
    public void anExpiredCertificateIsRejectedWithItsOwnersName() throws Exception {
        // The validity callback also carries a message, so the test records both values: the flag
        // at index 0 and the text at index 1.
        checker.checkValidity(signer(account, KeyUsage.digitalSignature, -3), (ok, message) -> {
            results.add(ok);
            results.add(message);
        });
        assertEquals(false, results.get(0));
        // The message must name the certificate's subject (CN=Signer) and contain the expected
        // rejection wording.
        assertTrue((String) results.get(1), ((String) results.get(1)).contains("Signer") && ((String) results.get(1)).contains("فاقد اعتبار زمانی"));
    }

    @Test
    public void aWrongUseAnotherAccountOrAStrangeIssuerIsRejected() throws Exception {
        // This certificate permits only key encipherment, so the key usage check must refuse it
        // for signing.
        X509Certificate encipherOnly = signer(account, KeyUsage.keyEncipherment, 0);
        checker.checkKeyUsage(encipherOnly, results::add);
        // encipherOnly was signed by the intermediate key, so checking it against the root must
        // fail.
        checker.checkSignedBy(encipherOnly, root, results::add);
        checker.checkNamesChain(encipherOnly, root, root, results::add);
        // Passing the root as the end certificate makes checkSelfSigned answer false, whereas it
        // answered true for a real end certificate.
        checker.checkSelfSigned(root, results::add);
        checker.checkBasicConstraints(root, root, results::add);
        // An issuer with no basic constraints may not sign; a signer with no authority key id has no path; each check answers.
        checker.checkKeyCertSign(cert("CN=Intermediate", "CN=Root", SubjectPublicKeyInfo.getInstance(interKey.getPublic().getEncoded()), rootKey, 0,
                b -> b.addExtension(Extension.keyUsage, true, new KeyUsage(KeyUsage.keyCertSign))), results::add);
        // Has no extensions at all, so it lacks both the authority key identifier that
        // checkCertPath needs and a key usage extension.
        X509Certificate bare = cert("CN=Signer", "CN=Intermediate", new SubjectPublicKeyInfo(new AlgorithmIdentifier(EdECObjectIdentifiers.id_Ed25519),
                account.getPublicKey()), interKey, 0, b -> { });
        checker.checkCertPath(bare, inter, results::add);
        checker.checkKeyUsage(bare, results::add);   // without the extension no use is barred
        // These are the eight answers in call order: seven refusals, then true for the key usage
        // check on the certificate that has no key usage extension.
        assertEquals(List.of(false, false, false, false, false, false, false, true), results);
        // A freshly generated random account cannot match the public key in the certificate.
        assertFalse(checker.matchesAccount(encipherOnly, org.stellar.sdk.KeyPair.random().getAccountId()));
    }
}
