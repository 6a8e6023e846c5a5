/*
 * Passes a success flag, a memo hash and an error message together.
 */
package api;

public interface MerchantMemoCallback {
    void callback(boolean success, String memoHash, String errorMessage);
}
