// Stands in for z8.a_2, the PDF signing library's form fields as read by app.sprite.n2_2.q() (iText-style
// AcroFields; served nowhere): e() the names of the signed signature fields, h(name) whether that signature
// covers the whole file, j(name) its PKCS#7 reader. On PDFBox 3.
package z8;

import app.sprite.b2_2;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.interactive.digitalsignature.PDSignature;
import org.apache.pdfbox.pdmodel.interactive.form.PDSignatureField;

public class a_2 {

    private final byte[] file;

    private final Map<String, PDSignature> signatures = new LinkedHashMap<>();

    public a_2(PDDocument document, byte[] file) throws IOException {
        this.file = file;
        for (PDSignatureField field : document.getSignatureFields()) {
            PDSignature signature = field.getSignature();
            if (signature != null) {
                signatures.put(field.getFullyQualifiedName(), signature);
            }
        }
    }

    public ArrayList<String> e() {
        return new ArrayList<>(signatures.keySet());
    }

    /** True when the signature's byte range reaches the end of the file. */
    public boolean h(String name) {
        int[] range = signatures.get(name).getByteRange();
        return range.length == 4 && range[2] + range[3] == file.length;
    }

    public b2_2 j(String name) throws Exception {
        PDSignature signature = signatures.get(name);
        return new b2_2(signature.getContents(file), signature.getSignedContent(file), signature.getSignDate());
    }
}
