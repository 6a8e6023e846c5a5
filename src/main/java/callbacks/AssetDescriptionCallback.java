/*
 * Passes success, a description string and a message together.
 */
package callbacks;

public interface AssetDescriptionCallback {
    void callback(boolean success, String description, String message);
}
