/*
 * Passes a success flag, a boxed Boolean result that may be null, and a message.
 */
package api;

public interface CustomSegmentCallback {
    void onResult(boolean success, Boolean data, String message);
}
