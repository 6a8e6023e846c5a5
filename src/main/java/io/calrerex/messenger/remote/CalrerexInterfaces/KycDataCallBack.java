/*
 * Listener receiving a JSON object, a success flag and a message string.
 */
package io.calrerex.messenger.remote.CalrerexInterfaces;

import org.json.JSONObject;

public interface KycDataCallBack {
    void kvcCallback(JSONObject kyc, boolean isOk,String msg);
}
