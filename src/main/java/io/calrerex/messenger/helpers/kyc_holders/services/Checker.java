package io.calrerex.messenger.helpers.kyc_holders.services;

/**
 * Reports whether a KYC step (keys set, segment loaded, memo sent) succeeded.
 */
public interface Checker {
    void check(boolean isOk);
}
