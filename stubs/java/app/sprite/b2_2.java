// Stands in for app.sprite.b2_2, the PDF signing library's PKCS#7 signature reader (iText-style PdfPKCS7; served
// nowhere, and that library may not be used), made by z8.a_2.j(name) for one signature of a PDF. On
// BouncyCastle: f() the certificates the CMS carries (the signer's first), p() the signing time, q() the
// signer's certificate, t(cert) its subject, B() whether the signature checks against the bytes it covers.
package app.sprite;

import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.List;

import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.CMSSignerDigestMismatchException;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoVerifierBuilder;
import org.bouncycastle.jce.provider.BouncyCastleProvider;

public class b2_2 {

    private static final BouncyCastleProvider PROVIDER = new BouncyCastleProvider();

    private final CMSSignedData signedData;

    private final SignerInformation signer;

    private final X509CertificateHolder signerHolder;

    private final Calendar signDate;

    public b2_2(byte[] contents, byte[] signedContent, Calendar signDate) throws Exception {
        this.signedData = new CMSSignedData(new CMSProcessableByteArray(signedContent), contents);
        this.signer = signedData.getSignerInfos().getSigners().iterator().next();
        @SuppressWarnings("unchecked")
        Collection<X509CertificateHolder> matches = signedData.getCertificates().getMatches(signer.getSID());
        this.signerHolder = matches.iterator().next();
        this.signDate = signDate;
    }

    /** The certificates in the signature, the signer's first. */
    public Certificate[] f() throws Exception {
        JcaX509CertificateConverter converter = new JcaX509CertificateConverter().setProvider(PROVIDER);
        List<Certificate> certificates = new ArrayList<>();
        certificates.add(converter.getCertificate(signerHolder));
        @SuppressWarnings("unchecked")
        Collection<X509CertificateHolder> all = signedData.getCertificates().getMatches(null);
        for (X509CertificateHolder holder : all) {
            if (!holder.equals(signerHolder)) {
                certificates.add(converter.getCertificate(holder));
            }
        }
        return certificates.toArray(new Certificate[0]);
    }

    /** The signing time the signature dictionary records (/M), or null. */
    public Calendar p() {
        return signDate;
    }

    /** The signer's certificate. */
    public X509Certificate q() throws Exception {
        return new JcaX509CertificateConverter().setProvider(PROVIDER).getCertificate(signerHolder);
    }

    /** The certificate's subject name (RFC 2253). */
    public static String t(X509Certificate certificate) {
        return certificate.getSubjectX500Principal().getName();
    }

    /** True when the signature checks against the signer's certificate over the bytes it covers. */
    public boolean B() throws Exception {
        try {
            return signer.verify(new JcaSimpleSignerInfoVerifierBuilder().setProvider(PROVIDER).build(signerHolder));
        } catch (CMSSignerDigestMismatchException e) {
            return false;
        }
    }
}
