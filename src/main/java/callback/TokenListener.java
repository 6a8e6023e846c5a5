/*
 * Offers onTokenResult with token, detail and status, and onTokenError with a code.
 */
package callback;

public interface TokenListener {
    void onTokenResult(String token, String detail, int status);
    void onTokenError(int errorCode);
}
