// Stand-in layer for the product's older fork ir.bamboosoft.stellarsdk over the real SDK (network.lightsail:stellar-sdk 0.44.0).
package ir.bamboosoft.stellarsdk.sdk.requests;

public class ErrorResponse extends org.stellar.sdk.requests.ErrorResponse {
    public ErrorResponse(int code, String body) {
        super(code, body);
    }
}
