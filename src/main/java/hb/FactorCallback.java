/*
 * Hands back FactorRequestData alongside a success flag and a message string.
 */
package hb;

import io.calrerex.messenger.models.factorrequest.FactorRequestData;

public interface FactorCallback {
    void callback(boolean success, FactorRequestData data, String message);
}
