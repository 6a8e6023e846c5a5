/*
 * Receives ApiService.checkPendingNotifications' answer: an ok flag, a list of
 * PendingNotificationData, a message and an error code.
 */
package api;

import io.calrerex.messenger.models.pendingNotification.PendingNotificationData;
import java.util.List;

public interface ResponseCallback {
    void onResult(boolean isOk, List<PendingNotificationData> list, String message, int errorCode);
}
