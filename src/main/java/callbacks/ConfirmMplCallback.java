/*
 * Passes ConfirmMplData first, then the success flag and a message.
 */
package callbacks;

import io.calrerex.messenger.models.confirmMpl.ConfirmMplData;

public interface ConfirmMplCallback {
    void onResult(ConfirmMplData data, boolean success, String message);
}
