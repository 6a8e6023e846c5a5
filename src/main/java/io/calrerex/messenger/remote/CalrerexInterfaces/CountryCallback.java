/*
 * Listener receiving a success flag, a message and a list of Country objects.
 */
package io.calrerex.messenger.remote.CalrerexInterfaces;

import io.calrerex.messenger.helpers.kyc_holders.Country;

import java.util.List;

public interface CountryCallback {
    void callback(boolean isOk, String msg, List<Country> data);
}
