// Stand-in layer for the product's fork org.calrerex.sdk over the real SDK (network.lightsail:stellar-sdk 0.44.0).
package org.calrerex.sdk;

public class Network extends org.stellar.sdk.Network {
    public Network(String networkPassphrase) {
        super(networkPassphrase);
    }
}
