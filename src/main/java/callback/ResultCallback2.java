/*
 * Offers onResult with token, amount and status, and onError with a code and a mode.
 */
package callback;

public interface ResultCallback2 {
    void onResult(String token, String amount, int status);
    void onError(int errorCode, int mode);
}
