/*
 * Callback with a boxed Boolean result that may be null, an isOk flag and an error text.
 */
package rb;

public interface SendCodeCallback {
    void onResult(Boolean result, boolean isOk, String errorText);
}
