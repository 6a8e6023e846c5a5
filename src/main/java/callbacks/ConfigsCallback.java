/*
 * Passes success, the ConfigsData result and a message together.
 */
package callbacks;

import io.calrerex.messenger.models.configsrequest.ConfigsData;

public interface ConfigsCallback {
    void onResult(boolean success, ConfigsData data, String message);
}
