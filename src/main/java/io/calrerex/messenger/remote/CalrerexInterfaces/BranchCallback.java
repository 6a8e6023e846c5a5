/*
 * Listener receiving a success flag, a message and a list of Datum entries from the services
 * package.
 */
package io.calrerex.messenger.remote.CalrerexInterfaces;

import io.calrerex.messenger.helpers.kyc_holders.services.Datum;

import java.util.List;

public interface BranchCallback {
    void branchCallback(boolean isOk, String msg, List<io.calrerex.messenger.helpers.kyc_holders.services.Datum> data);
}
