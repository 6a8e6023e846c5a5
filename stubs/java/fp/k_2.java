// Stands in for fp.k_2, the PDF signing library's dictionary object (served nowhere; the library is iText-style
// and may not be used). app.signing.PdfSigner builds an empty one for PermissionValues; DocumentSigner copies its
// entries into the signature dictionary. On PDFBox 3's COSDictionary.
package fp;

import org.apache.pdfbox.cos.COSDictionary;

public class k_2 extends COSDictionary {
}
