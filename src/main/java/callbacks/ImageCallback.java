/*
 * Passes back a single byte array of image data.
 */
package callbacks;

public interface ImageCallback {
    void onResult(byte[] bytes);
}
