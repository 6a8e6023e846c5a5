// Stands in for kj.c_2, a helper object of the PDF signing library (served nowhere) that app.signing.PdfSigner
// keeps in a field and never calls; only its constructor is used.
package kj;

public class c_2 {
}
