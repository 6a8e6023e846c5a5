// Stand-in layer for the product's fork org.calrerex.sdk over the real SDK (network.lightsail:stellar-sdk 0.44.0).
package org.calrerex.sdk;

public class AllowTrustOperation extends Operation {
    AllowTrustOperation(org.stellar.sdk.AllowTrustOperation real) {
        super(real);
    }

    private org.stellar.sdk.AllowTrustOperation r() {
        return (org.stellar.sdk.AllowTrustOperation) real;
    }

    public String getAssetCode() {
        return r().getAssetCode();
    }

    public boolean getAuthorize() {
        return r().getAuthorize();
    }
}
