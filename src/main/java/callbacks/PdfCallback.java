/*
 * Passes back PDF content as a byte array.
 */
package callbacks;

public interface PdfCallback {
    void onResult(byte[] pdf);
}
