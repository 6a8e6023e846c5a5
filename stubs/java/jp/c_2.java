// Stands in for jp.c_2, the PDF signing library's in-memory signed-document destination (served nowhere). In
// strict mode, closing it checks that what was written reads back as a PDF.
package jp;

import java.io.IOException;

import org.apache.pdfbox.Loader;

public class c_2 extends a_2 {

    private final boolean strict;

    private final MemoryOutput output;

    public c_2(boolean strict, MemoryOutput output) {
        this.strict = strict;
        this.output = output;
    }

    @Override
    public MemoryOutput l() {
        return output;
    }

    @Override
    public void close() throws IOException {
        if (strict) {
            Loader.loadPDF(output.a()).close();
        }
    }
}
