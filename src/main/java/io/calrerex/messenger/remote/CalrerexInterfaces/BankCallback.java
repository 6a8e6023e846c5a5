/*
 * Listener receiving a success flag, a message and a list of Datum entries from the kyc_holders
 * package.
 */
package io.calrerex.messenger.remote.CalrerexInterfaces;

import io.calrerex.messenger.helpers.kyc_holders.Datum;

import java.util.List;

public interface BankCallback {
    void banckCallback(boolean isOk, String msg, List<io.calrerex.messenger.helpers.kyc_holders.Datum> data);
}
