// Stands in for pdf.permissions.DocumentSigner, a wrapper over the PDF signing library (served nowhere; that
// library is iText-style and may not be used). On PDFBox 3 and BouncyCastle, sign(...) adds one signature
// (adbe.pkcs7.detached) to the PDF as an incremental update, with the appearance createSprite gives (the image,
// if any, drawn on the first page), writes the signed PDF into the output and hands the CMS signature to
// sink.writeFirstBlock. setLevel(n) with n > 0 certifies the document (DocMDP, permission n).
package pdf.permissions;

import app.sprite.p3_2;
import app.sprite.u0_2;

import ii.o_2;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.cos.COSArray;
import org.apache.pdfbox.cos.COSDictionary;
import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.interactive.digitalsignature.ExternalSigningSupport;
import org.apache.pdfbox.pdmodel.interactive.digitalsignature.PDSignature;
import org.apache.pdfbox.pdmodel.interactive.digitalsignature.SignatureOptions;

public abstract class DocumentSigner {

    private int level;

    protected abstract p3_2 createSprite(String filePath, String appPath, String hashType, o_2 ES_H);

    public void setLevel(int level) {
        this.level = level;
    }

    public void sign(ip.c_2 signature, PermissionValues values, byte[] document, String reason, String location,
                     int estimatedSize, String contactInfo, jp.a_2 output, String name, o_2 digest,
                     String hashType, u0_2 signDate, byte[] image, OutputSink sink) throws Exception {
        p3_2 sprite = createSprite(null, null, hashType, digest);
        try (PDDocument pdf = Loader.loadPDF(document)) {
            PDSignature pdSignature = new PDSignature();
            pdSignature.setFilter(PDSignature.FILTER_ADOBE_PPKLITE);
            pdSignature.setSubFilter(PDSignature.SUBFILTER_ADBE_PKCS7_DETACHED);
            pdSignature.setName(name);
            pdSignature.setReason(reason);
            pdSignature.setLocation(location);
            pdSignature.setContactInfo(contactInfo);
            pdSignature.setSignDate(signDate.time());
            pdSignature.getCOSObject().addAll(values.entries());
            if (level > 0) {
                certify(pdf, pdSignature, level);
            }

            SignatureOptions options = sprite.options(pdf, image);
            if (estimatedSize > 0) {
                options.setPreferredSignatureSize(estimatedSize);
            }
            pdf.addSignature(pdSignature, options);
            ExternalSigningSupport external = pdf.saveIncrementalForExternalSigning(output.l());
            byte[] cms = signature.sign(external.getContent(), digest);
            external.setSignature(cms);
            sink.writeFirstBlock(cms);
        }
    }

    // A DocMDP transform on the signature and the catalog's /Perms pointing at it (PDF 32000-1, 12.8.2.2).
    private static void certify(PDDocument pdf, PDSignature signature, int permission) {
        COSDictionary transformParameters = new COSDictionary();
        transformParameters.setItem(COSName.TYPE, COSName.getPDFName("TransformParams"));
        transformParameters.setInt(COSName.P, permission);
        transformParameters.setName(COSName.V, "1.2");
        COSDictionary reference = new COSDictionary();
        reference.setItem(COSName.TYPE, COSName.getPDFName("SigRef"));
        reference.setItem(COSName.getPDFName("TransformMethod"), COSName.DOCMDP);
        reference.setItem(COSName.getPDFName("TransformParams"), transformParameters);
        COSArray references = new COSArray();
        references.add(reference);
        signature.getCOSObject().setItem(COSName.getPDFName("Reference"), references);

        COSDictionary catalog = pdf.getDocumentCatalog().getCOSObject();
        COSDictionary perms = new COSDictionary();
        perms.setItem(COSName.DOCMDP, signature);
        catalog.setItem(COSName.PERMS, perms);
        catalog.setNeedToBeUpdated(true);
    }
}
