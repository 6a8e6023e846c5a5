// Stands in for app.sprite.n2_2, the PDF signing library's reader (iText-style PdfReader; served nowhere): reads
// a PDF from its bytes; q() gives its form fields (z8.a_2). On PDFBox 3.
package app.sprite;

import java.io.IOException;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;

public class n2_2 {

    private final byte[] file;

    private final PDDocument document;

    public n2_2(byte[] file) throws IOException {
        this.file = file;
        this.document = Loader.loadPDF(file);
    }

    public z8.a_2 q() throws IOException {
        return new z8.a_2(document, file);
    }
}
