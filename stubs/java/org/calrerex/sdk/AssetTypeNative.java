// Stand-in layer for the product's fork org.calrerex.sdk over the real SDK (network.lightsail:stellar-sdk 0.44.0).
package org.calrerex.sdk;

public final class AssetTypeNative extends Asset {
    public AssetTypeNative() {
        super(new org.stellar.sdk.AssetTypeNative());
    }
}
