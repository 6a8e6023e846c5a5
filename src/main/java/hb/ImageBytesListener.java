/*
 * Receives an image as one raw byte array in a single call.
 */
package hb;

public interface ImageBytesListener {
    void onBytes(byte[] bytes);
}
