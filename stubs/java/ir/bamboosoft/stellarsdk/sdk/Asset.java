// Stand-in layer for the product's older fork ir.bamboosoft.stellarsdk over the real SDK (network.lightsail:stellar-sdk 0.44.0).
package ir.bamboosoft.stellarsdk.sdk;

public final class Asset {
    final org.stellar.sdk.Asset real;

    public Asset(org.stellar.sdk.Asset real) {
        this.real = real;
    }

    /** The layer's bridge to the real asset. */
    public org.stellar.sdk.Asset toReal() {
        return real;
    }

    /** The asset code; null for the native asset. */
    public String getCode() {
        return real instanceof org.stellar.sdk.AssetTypeCreditAlphaNum
                ? ((org.stellar.sdk.AssetTypeCreditAlphaNum) real).getCode() : null;
    }
}
