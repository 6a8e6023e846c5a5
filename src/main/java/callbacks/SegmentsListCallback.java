/*
 * Passes success, the SegmentsResponse and a message together.
 */
package callbacks;

import segments.SegmentsResponse;

public interface SegmentsListCallback {
    void onResult(boolean success, SegmentsResponse response, String message);
}
