/*
 * Receives a PDF document as one raw byte array per call.
 */
package hb;

public interface PdfBytesListener {
    void onBytes(byte[] pdfBytes);
}
