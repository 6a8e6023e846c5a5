/*
 * Hands back RefundPostFirstData with a success flag and an error string.
 */
package hb;

import io.calrerex.messenger.models.refundpost1.RefundPostFirstData;

public interface RefundPostCallback {
    void onResult(boolean success, RefundPostFirstData data, String error);
}
