/*
 * Passes success, a list of GetTimeLineData items, an error and a hasNextPage flag for paging.
 */
package api;

import io.calrerex.messenger.models.GetTimeLineRequest.GetTimeLineData;
import java.util.List;

public interface NotificationsCallback {
    void onResult(boolean success, List<GetTimeLineData> data, String error, boolean hasNextPage);
}
