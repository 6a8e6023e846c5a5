// Stands in for ip.c_2, the PDF signing library's signature maker (served nowhere), built by lp.a_2 from a key
// and its certificates: it makes the detached CMS (PKCS#7) signature over the bytes a PDF signature covers, on
// BouncyCastle. Ed25519 keys sign as Ed25519 (its digest is fixed); other keys sign with the given digest.
package ip;

import ii.o_2;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.bouncycastle.asn1.DERSet;
import org.bouncycastle.asn1.cms.Attribute;
import org.bouncycastle.asn1.cms.AttributeTable;
import org.bouncycastle.asn1.cms.CMSAttributes;
import org.bouncycastle.asn1.x509.Time;

import org.bouncycastle.cert.jcajce.JcaCertStore;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedDataGenerator;
import org.bouncycastle.cms.DefaultSignedAttributeTableGenerator;
import org.bouncycastle.cms.jcajce.JcaSignerInfoGeneratorBuilder;
import org.bouncycastle.operator.ContentSigner;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;

public class c_2 {

    private final PrivateKey key;

    private final X509Certificate certificate;

    private final List<Certificate> chain;

    private final String provider;

    public c_2(PrivateKey key, X509Certificate certificate, List<Certificate> chain, String provider) {
        this.key = key;
        this.certificate = certificate;
        this.chain = chain;
        this.provider = provider;
    }

    /** The DER-encoded detached CMS signature of content, carrying the certificate chain. */
    public byte[] sign(InputStream content, o_2 digest) throws Exception {
        String keyAlgorithm = key.getAlgorithm();
        String algorithm;
        if ("Ed25519".equalsIgnoreCase(keyAlgorithm) || "EdDSA".equalsIgnoreCase(keyAlgorithm)) {
            algorithm = "Ed25519";
        } else {
            algorithm = digest.name().replace("-", "") + "with" + ("EC".equals(keyAlgorithm) ? "ECDSA" : keyAlgorithm);
        }
        ContentSigner contentSigner = new JcaContentSignerBuilder(algorithm).setProvider(provider).build(key);
        CMSSignedDataGenerator generator = new CMSSignedDataGenerator();
        generator.addSignerInfoGenerator(
                new JcaSignerInfoGeneratorBuilder(new JcaDigestCalculatorProviderBuilder().setProvider(provider).build())
                        .setSignedAttributeGenerator(new DefaultSignedAttributeTableGenerator(new AttributeTable(new Attribute(
                                CMSAttributes.signingTime, new DERSet(new Time(new Date(), Locale.ENGLISH))))))   // ASCII digits whatever the app's locale
                        .build(contentSigner, certificate));
        generator.addCertificates(new JcaCertStore(chain));
        return generator.generate(new CMSProcessableByteArray(readAll(content)), false).getEncoded();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
