// Stand-in layer for the product's fork org.calrerex.sdk over the real SDK (network.lightsail:stellar-sdk 0.44.0).
package org.calrerex.sdk.requests;

import com.google.gson.reflect.TypeToken;

public class ResponseHandler<T> extends org.stellar.sdk.requests.ResponseHandler<T> {
    public ResponseHandler(TypeToken<T> type) {
        super(type);
    }
}
