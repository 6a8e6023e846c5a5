/*
 * Reports a finished lookup as a success flag, BaseItem list and message.
 */
package io.calrerex.messenger.models.market;

import java.util.ArrayList;

public interface BaseCallback {
    public void callback(boolean success, ArrayList<BaseItem> marketItems, String message);
}
