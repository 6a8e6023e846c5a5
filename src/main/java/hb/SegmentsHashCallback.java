/*
 * Returns a GetSegmentsHashResponse together with a success flag and a message.
 */
package hb;

import io.calrerex.messenger.models.getSegmentsHash.GetSegmentsHashResponse;

public interface SegmentsHashCallback {
    void onResult(boolean success, GetSegmentsHashResponse response, String message);
}
