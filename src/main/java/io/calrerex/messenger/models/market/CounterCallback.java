/*
 * Same result shape as BaseCallback, but the list carries CounterItem entries.
 */
package io.calrerex.messenger.models.market;

import java.util.ArrayList;

public interface CounterCallback {
    public void callback(boolean success, ArrayList<CounterItem> marketItems, String message);
}
