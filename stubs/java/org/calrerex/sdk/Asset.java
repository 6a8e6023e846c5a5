// Stand-in layer for the product's fork org.calrerex.sdk over the real SDK (network.lightsail:stellar-sdk 0.44.0).
// Wraps the real Asset (whose constructor the real SDK keeps to its own package).
package org.calrerex.sdk;

public abstract class Asset {
    final org.stellar.sdk.Asset real;

    Asset(org.stellar.sdk.Asset real) {
        this.real = real;
    }

    public static Asset createNonNativeAsset(String code, String issuer) {
        return of(org.stellar.sdk.Asset.create(null, code, issuer));
    }

    /** The layer's bridge from a real asset. */
    public static Asset of(org.stellar.sdk.Asset real) {
        if (real == null) return null;
        if (real instanceof org.stellar.sdk.AssetTypeNative) return new AssetTypeNative();
        return new AssetTypeCreditAlphaNum(real);
    }

    /** The layer's bridge to the real asset. */
    public org.stellar.sdk.Asset toReal() {
        return real;
    }

    public org.stellar.sdk.xdr.Asset toXdr() {
        return real.toXdr();
    }

    public String getType() {
        return real.getType();
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Asset && real.equals(((Asset) o).real);
    }

    @Override
    public int hashCode() {
        return real.hashCode();
    }

    @Override
    public String toString() {
        return real.toString();
    }
}
