/*
 * Bridges the androidx lifecycle library to a WalletLifecycleListener: the library calls
 * callMethods for each event of the observed owner, and this adapter forwards at most one call per
 * event to the stored receiver.
 */
package io.calrerex.messenger.helpers;

import androidx.lifecycle.GeneratedAdapter;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MethodCallsLogger;

/**
 * Dispatches lifecycle start and stop events to the listener's foreground and background callbacks.
 */

public class WalletLifecycleListener_LifecycleAdapter implements GeneratedAdapter {
    final WalletLifecycleListener mReceiver;

    WalletLifecycleListener_LifecycleAdapter(WalletLifecycleListener receiver) {
        mReceiver = receiver;
    }

    @Override
    public void callMethods(LifecycleOwner source, Lifecycle.Event event, boolean onAny, MethodCallsLogger logger) {
        boolean hasLogger = logger != null;
        // Calls with onAny set do nothing. ON_START and ON_STOP are handled below, and all other
        // events make no call. When a logger is present, it must approve each call first.
        if (onAny) {
            return;
        }
        if (event == Lifecycle.Event.ON_START) {
            if (!hasLogger || logger.approveCall("onMoveToForeground", 1)) {
                mReceiver.onMoveToForeground();
            }
            return;
        }
        if (event == Lifecycle.Event.ON_STOP) {
            if (!hasLogger || logger.approveCall("onMoveToBackground", 1)) {
                mReceiver.onMoveToBackground();
            }
        }
    }
}
