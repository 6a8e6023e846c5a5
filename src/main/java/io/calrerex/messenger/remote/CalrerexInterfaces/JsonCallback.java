/*
 * Listener receiving a validity flag, an error string and a JSON object.
 */
package io.calrerex.messenger.remote.CalrerexInterfaces;

import org.json.JSONObject;

public interface JsonCallback {
    void callback(boolean valid, String error, JSONObject jsonObject);
}
