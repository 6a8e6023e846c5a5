// Stand-in layer for the product's fork org.calrerex.sdk over the real SDK (network.lightsail:stellar-sdk 0.44.0).
package org.calrerex.sdk;

public class Price extends org.stellar.sdk.Price {
    public Price(int n, int d) {
        super(n, d);
    }
}
