/*
 * Callback with a boxed Boolean status that may be null, a primitive result flag and an error
 * text.
 */
package rb;

public interface ShaparakInfo {
    void onResult(Boolean status, boolean result, String errorText);
}
