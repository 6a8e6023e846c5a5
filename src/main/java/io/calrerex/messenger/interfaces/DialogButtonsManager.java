/*
 * Dialog button clicks; the action string tells which dialog was answered.
 */
package io.calrerex.messenger.interfaces;

public interface DialogButtonsManager {
    void negativeClicked(String action);
    void positiveClicked(String action);
}
