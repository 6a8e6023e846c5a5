/*
 * Listener receiving a JSON object result together with a success flag and a message.
 */
package io.calrerex.messenger.remote.CalrerexInterfaces;

import org.json.JSONObject;

public interface ConfirmMplCallback {
    void callback(JSONObject data, boolean isOk, String msg);
}
