// Part of the stand-in for the PDF signing library's output classes (jp.*, served nowhere): the in-memory
// buffer that jp.d_2.a() makes and jp.a_2.l() returns; a() gives the bytes written so far. The library's own
// name for this type does not show in the code, so it has a plain one.
package jp;

import java.io.ByteArrayOutputStream;

public class MemoryOutput extends ByteArrayOutputStream {

    public byte[] a() {
        return toByteArray();
    }
}
