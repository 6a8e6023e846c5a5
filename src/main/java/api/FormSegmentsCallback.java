/*
 * Passes success, a boxed lastSegment flag that may be null, and a message.
 */
package api;

public interface FormSegmentsCallback {
    void onResult(boolean success, Boolean lastSegment, String message);
}
