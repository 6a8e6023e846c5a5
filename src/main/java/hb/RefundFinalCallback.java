/*
 * Hands back RefundFinalData with a success flag and an error string.
 */
package hb;

import io.calrerex.messenger.models.refundfinalrequest.RefundFinalData;

public interface RefundFinalCallback {
    void onResult(boolean success, RefundFinalData data, String error);
}
