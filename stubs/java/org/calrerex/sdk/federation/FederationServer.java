// Stand-in layer for the product's fork org.calrerex.sdk over the real SDK (network.lightsail:stellar-sdk 0.44.0).
// The fork's two-argument calls take the app's platform version; the real federation client sends no
// custom headers, so the version is not sent.
package org.calrerex.sdk.federation;

import org.stellar.sdk.federation.FederationResponse;

public class FederationServer {
    private final org.stellar.sdk.federation.FederationServer real;

    private FederationServer(org.stellar.sdk.federation.FederationServer real) {
        this.real = real;
    }

    public static FederationServer createForDomain(String domain, String platformVersion) {
        return new FederationServer(org.stellar.sdk.federation.FederationServer.createForDomain(domain));
    }

    public FederationResponse resolveAddress(String address) {
        return real.resolveAddress(address);
    }

    public FederationResponse resolveAddress(String address, String platformVersion) {
        return real.resolveAddress(address);
    }
}
