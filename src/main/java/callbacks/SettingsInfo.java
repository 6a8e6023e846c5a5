/*
 * Passes only an ok flag and an error message.
 */
package callbacks;

public interface SettingsInfo {
    void onResult(boolean isOk, String errorMessage);
}
