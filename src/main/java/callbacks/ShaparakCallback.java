/*
 * Passes success, GetShaparakData, a message and a hasNext flag for paging.
 */
package callbacks;

import io.calrerex.messenger.models.shaparak.GetShaparakData;

public interface ShaparakCallback {
    void onResult(boolean isSuccess, GetShaparakData data, String message, boolean hasNext);
}
