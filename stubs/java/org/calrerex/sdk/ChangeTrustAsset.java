// Stand-in layer for the product's fork org.calrerex.sdk over the real SDK (network.lightsail:stellar-sdk 0.44.0).
package org.calrerex.sdk;

public final class ChangeTrustAsset {
    final org.stellar.sdk.ChangeTrustAsset real;

    private ChangeTrustAsset(org.stellar.sdk.ChangeTrustAsset real) {
        this.real = real;
    }

    public static ChangeTrustAsset create(Asset asset) {
        return new ChangeTrustAsset(org.stellar.sdk.ChangeTrustAsset.create(asset.real));
    }

    static ChangeTrustAsset of(org.stellar.sdk.ChangeTrustAsset real) {
        return real == null ? null : new ChangeTrustAsset(real);
    }

    @Override
    public String toString() {
        return real.toString();
    }
}
