// Stand-in for app/signing/PdfSigner.java (src/outside/java), whose PDF signing library (iText-style classes
// under R8 names: a reader, its signature fields and PKCS#7 checker, a signer toolkit and
// pdf.permissions.DocumentSigner/PermissionSprite/PermissionValues) no registry here serves. It signs and checks
// PDFs the same way on PDFBox 3 and BouncyCastle: one detached CMS signature (adbe.pkcs7.detached), added as an
// incremental update. The permission level and the image bytes that the callers pass are not used.
package app.signing;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.security.KeyPair;
import java.security.PublicKey;
import java.security.Security;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.interactive.digitalsignature.ExternalSigningSupport;
import org.apache.pdfbox.pdmodel.interactive.digitalsignature.PDSignature;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.jcajce.JcaCertStore;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.CMSSignedDataGenerator;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.cms.jcajce.JcaSignerInfoGeneratorBuilder;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoVerifierBuilder;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.operator.ContentSigner;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;

import pdf.permissions.OutputSink;

public class PdfSigner {

    public PdfSigner() {
        Security.addProvider(new BouncyCastleProvider());
    }

    /**
     * Returns true when a signature whose signing certificate carries pk verifies over the bytes it
     * covers (the last such signature decides), false when none matches, and true when reading or
     * checking throws.
     */
    public boolean verifyModified(byte[] objContents, PublicKey pk) {
        boolean badDoc = false;
        try (PDDocument document = Loader.loadPDF(objContents)) {
            for (PDSignature signature : document.getSignatureDictionaries()) {
                CMSSignedData signedData = new CMSSignedData(
                        new CMSProcessableByteArray(signature.getSignedContent(objContents)),
                        signature.getContents(objContents));
                for (SignerInformation signer : signedData.getSignerInfos().getSigners()) {
                    @SuppressWarnings("unchecked")
                    Collection<X509CertificateHolder> matches = signedData.getCertificates().getMatches(signer.getSID());
                    X509CertificateHolder holder = matches.iterator().next();
                    if (Arrays.equals(pk.getEncoded(), holder.getSubjectPublicKeyInfo().getEncoded())) {
                        badDoc = signer.verify(new JcaSimpleSignerInfoVerifierBuilder().setProvider("BC").build(holder));
                    }
                }
            }
        } catch (Exception e) {
            badDoc = true;
        }
        return badDoc;
    }

    /**
     * Supplied bytes take precedence over the file. The CMS goes to sink.writeFirstBlock, then the
     * signed PDF to sink.writeSecondBlock; a failure goes to sink.writeText and is not thrown.
     */
    public void signDocument(File currentLocation, byte[] alreadyReadData,
                             KeyPair signerKeys, Certificate[] chain,
                             Certificate cert, int documentPermissions,
                             byte[] tsa_url, OutputSink sink) {
        try {
            byte[] objContents = alreadyReadData != null
                    ? alreadyReadData
                    : Files.readAllBytes(currentLocation.toPath());
            try (PDDocument document = Loader.loadPDF(objContents)) {
                PDSignature signature = new PDSignature();
                signature.setFilter(PDSignature.FILTER_ADOBE_PPKLITE);
                signature.setSubFilter(PDSignature.SUBFILTER_ADBE_PKCS7_DETACHED);
                signature.setSignDate(Calendar.getInstance());
                document.addSignature(signature);

                ByteArrayOutputStream signedPdf = new ByteArrayOutputStream();
                ExternalSigningSupport external = document.saveIncrementalForExternalSigning(signedPdf);
                byte[] cms = createCms(external.getContent(), signerKeys, chain, (X509Certificate) cert);
                external.setSignature(cms);

                sink.writeFirstBlock(cms);
                sink.writeSecondBlock(signedPdf.toByteArray());
            }
        } catch (Exception e) {
            sink.writeText("failed to sign" + e.getMessage());
        }
    }

    private byte[] createCms(InputStream content, KeyPair signerKeys, Certificate[] chain,
                             X509Certificate cert) throws Exception {
        CMSSignedDataGenerator generator = new CMSSignedDataGenerator();
        ContentSigner contentSigner = new JcaContentSignerBuilder("Ed25519")
                .setProvider("BC").build(signerKeys.getPrivate());
        generator.addSignerInfoGenerator(
                new JcaSignerInfoGeneratorBuilder(new JcaDigestCalculatorProviderBuilder().setProvider("BC").build())
                        .build(contentSigner, cert));
        generator.addCertificates(new JcaCertStore(Arrays.asList(chain)));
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
