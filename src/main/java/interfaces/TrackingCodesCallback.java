/*
 * Delivers a list of TrackingCodesResponseData entries with a success flag and a message.
 */
package interfaces;

import io.calrerex.messenger.models.trackingCode.TrackingCodesResponseData;
import java.util.List;

public interface TrackingCodesCallback {
    void onResult(boolean success, List<TrackingCodesResponseData> response, String message);
}
