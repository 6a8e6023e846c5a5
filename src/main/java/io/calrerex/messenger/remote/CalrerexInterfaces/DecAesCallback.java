/*
 * Listener receiving a success flag, a message and a JSON object passed as encKey.
 */
package io.calrerex.messenger.remote.CalrerexInterfaces;

import org.json.JSONObject;

public interface DecAesCallback {
    void callback(boolean isOk, String msg, JSONObject encKey);
}
