// Stand-in layer for the product's fork org.calrerex.sdk over the real SDK (network.lightsail:stellar-sdk 0.44.0).
// Alphanum 4 and 12 assets alike; code and issuer are what the app reads of an issued asset.
package org.calrerex.sdk;

public class AssetTypeCreditAlphaNum extends Asset {
    AssetTypeCreditAlphaNum(org.stellar.sdk.Asset real) {
        super(real);
    }

    public String getCode() {
        return ((org.stellar.sdk.AssetTypeCreditAlphaNum) real).getCode();
    }

    public String getIssuer() {
        return ((org.stellar.sdk.AssetTypeCreditAlphaNum) real).getIssuer();
    }
}
