/*
 * Signs a one-page PDF made in memory with PdfSigner, using an Ed25519 self-signed certificate and
 * a blank drawn-signature image, then checks the output. PdfSigner hands back its results through
 * an OutputSink: an error text, the CMS block and the signed file, which the sink stores in
 * instance fields. The test checks that the CMS sits in the file's signature contents, that
 * verifyModified accepts the signer's key and refuses any other key, and that it refuses the file
 * once one byte of the document changes. A truncated file must also fail verification.
 */
package app.signing;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Date;

import javax.imageio.ImageIO;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdfwriter.compress.CompressParameters;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.interactive.digitalsignature.PDSignature;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.junit.Test;

import pdf.permissions.OutputSink;

/**
 * A contract PDF signed with a signer's Ed25519 key (as PkiSignActivity signs it, with the drawn signature
 * image) and checked with that key (as PkiContractDetailActivity checks it: true shows "verified").
 */
public class PdfSignerTest {

    /**
     * Set by writeFirstBlock; this is the CMS signature PdfSigner produced.
     */
    private byte[] cms;

    /**
     * Set by writeSecondBlock; this is the complete signed PDF.
     */
    private byte[] signed;

    /**
     * Stays null unless PdfSigner reports a failure through writeText.
     */
    private String error;

    @Test
    public void aSignedContractChecksWithItsSignersKeyAndNotOnceAltered() throws Exception {
        BouncyCastleProvider bc = new BouncyCastleProvider();
        KeyPairGenerator generator = KeyPairGenerator.getInstance("Ed25519", bc);
        KeyPair signer = generator.generateKeyPair();
        // The certificate is self-signed, valid from one minute ago to one day ahead, so it is
        // current when signing.
        X509Certificate certificate = new JcaX509CertificateConverter().setProvider(bc).getCertificate(
                new JcaX509v3CertificateBuilder(new X500Name("CN=Contract Signer"), BigInteger.ONE,
                        new Date(System.currentTimeMillis() - 60_000), new Date(System.currentTimeMillis() + 86_400_000),
                        new X500Name("CN=Contract Signer"), signer.getPublic())
                        .build(new JcaContentSignerBuilder("Ed25519").setProvider(bc).build(signer.getPrivate())));

        ByteArrayOutputStream pdf = new ByteArrayOutputStream();
        try (PDDocument document = new PDDocument()) {
            document.addPage(new PDPage());
            document.getDocumentInformation().setTitle("Contract A");
            // Saved without compression so that the title's text appears as plain bytes in the
            // file, where the alteration step below can find it.
            document.save(pdf, CompressParameters.NO_COMPRESSION);
        }
        // A blank 200×80 image stands in for the drawn signature that the signing screen supplies.
        BufferedImage drawing = new BufferedImage(200, 80, BufferedImage.TYPE_INT_RGB);
        ByteArrayOutputStream image = new ByteArrayOutputStream();
        ImageIO.write(drawing, "png", image);

        // The 10 and the null first argument are passed exactly as shown; nothing below depends on
        // them.
        new PdfSigner().signDocument(null, pdf.toByteArray(), signer, new Certificate[]{certificate}, certificate,
                10, image.toByteArray(), new OutputSink() {
                    @Override
                    public void writeText(String text) {
                        error = text;
                    }

                    @Override
                    public void writeFirstBlock(byte[] block) {
                        cms = block;
                    }

                    @Override
                    public void writeSecondBlock(byte[] block) {
                        signed = block;
                    }
                });

        assertNull(error);
        assertNotNull(cms);
        try (PDDocument document = Loader.loadPDF(signed)) {
            assertEquals(1, document.getSignatureDictionaries().size());
            PDSignature signature = document.getSignatureDictionaries().get(0);
            assertEquals(PDSignature.SUBFILTER_ADBE_PKCS7_DETACHED.getName(), signature.getSubFilter());
            // The contents field is padded beyond the CMS length, so only the leading cms.length
            // bytes are compared with the block.
            assertArrayEquals(cms, java.util.Arrays.copyOf(signature.getContents(signed), cms.length));
        }

        assertTrue(new PdfSigner().verifyModified(signed, signer.getPublic()));
        // A second key generated from the same generator must not verify the signature.
        assertFalse(new PdfSigner().verifyModified(signed, generator.generateKeyPair().getPublic()));

        // ISO-8859-1 maps each byte to one char, so a text index equals the byte offset in the
        // file.
        String text = new String(signed, StandardCharsets.ISO_8859_1);
        int title = text.indexOf("Contract A");
        assertTrue(title >= 0);
        byte[] altered = signed.clone();
        // Changes "Contract A" to "Contract B": the offset is that of "Contract A" plus the 9
        // characters of "Contract ", which is the letter A.
        altered[title + "Contract ".length()] = 'B';
        assertFalse(new PdfSigner().verifyModified(altered, signer.getPublic()));
    }

    @Test
    public void aFileThatCantBeReadIsNotVerified() throws Exception {
        KeyPair key = KeyPairGenerator.getInstance("Ed25519", new BouncyCastleProvider()).generateKeyPair();
        // The bytes start like a PDF but cannot be parsed, and verification must answer false.
        assertFalse(new PdfSigner().verifyModified("%PDF-1.7 cut short".getBytes(StandardCharsets.ISO_8859_1), key.getPublic()));
    }
}
