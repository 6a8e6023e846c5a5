/*
 * Passes success, an account id, a message and an int code; ApiService.checkUserName answers
 * through it.
 */
package api;

public interface KycCallback {
    void onResult(boolean success, String accountId, String message, int code);
}
