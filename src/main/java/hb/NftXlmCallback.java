/*
 * Returns a response body string with a success flag and an error.
 */
package hb;

public interface NftXlmCallback {
    void callback(boolean success, String body, String error);
}
