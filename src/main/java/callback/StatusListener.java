/*
 * Offers onStatus with message, detail and status, and onError with a code.
 */
package callback;

public interface StatusListener {
    void onStatus(String message, String detail, int status);
    void onError(int errorCode);
}
