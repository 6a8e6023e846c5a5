/*
 * Passes a success flag, a key string and an error string together.
 */
package api;

public interface RapsaCallback {
    void onResult(boolean success, String key, String error);
}
