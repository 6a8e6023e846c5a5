// Stand-in layer for the product's fork org.calrerex.sdk over the real SDK (network.lightsail:stellar-sdk 0.44.0).
package org.calrerex.sdk.requests;

public class ErrorResponse extends org.stellar.sdk.requests.ErrorResponse {
    public ErrorResponse(int code, String body) {
        super(code, body);
    }
}
