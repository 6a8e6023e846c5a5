// Stands in for jp.d_2, the PDF signing library's output factory (served nowhere): a() makes a fresh
// in-memory output for a signed document.
package jp;

public class d_2 {

    public MemoryOutput a() {
        return new MemoryOutput();
    }
}
