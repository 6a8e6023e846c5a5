/*
 * Passes a status flag, an error message and a separate isSuccess flag.
 */
package callbacks;

public interface PhoneLiveCallback {
    void onResult(boolean status, String errorMessage, boolean isSuccess);
}
