/*
 * Receives one picked date, given in both Persian and Gregorian form.
 */
package io.calrerex.messenger.interfaces;

public interface CallbackDate {
    void callbak(String persianDate, String gregorianDate);
}
