// Stands in for jp.a_2, the PDF signing library's signed-document destination (served nowhere): DocumentSigner
// writes the signed PDF into l(), app.signing.PdfSigner reads it back with l().a() and closes it.
package jp;

import java.io.Closeable;

public abstract class a_2 implements Closeable {

    public abstract MemoryOutput l();
}
