// Stand-in layer for the product's fork org.calrerex.sdk over the real SDK (network.lightsail:stellar-sdk 0.44.0).
// Wraps the real Operation (its constructors are private to the real SDK's package); XDR comes from the real one.
package org.calrerex.sdk;

public abstract class Operation {
    final org.stellar.sdk.Operation real;

    Operation(org.stellar.sdk.Operation real) {
        this.real = real;
    }

    public String getSourceAccount() {
        return real.getSourceAccount();
    }

    static org.stellar.sdk.Asset[] reals(Asset[] assets) {
        org.stellar.sdk.Asset[] out = new org.stellar.sdk.Asset[assets.length];
        for (int i = 0; i < assets.length; i++) out[i] = assets[i].real;
        return out;
    }

    /** The matching wrapper for an operation read back from XDR (null for kinds the app does not know). */
    static Operation of(org.stellar.sdk.Operation op) {
        if (op instanceof org.stellar.sdk.PaymentOperation) return new PaymentOperation((org.stellar.sdk.PaymentOperation) op);
        if (op instanceof org.stellar.sdk.CreateAccountOperation) return new CreateAccountOperation((org.stellar.sdk.CreateAccountOperation) op);
        if (op instanceof org.stellar.sdk.PathPaymentStrictSendOperation) return new PathPaymentStrictSendOperation((org.stellar.sdk.PathPaymentStrictSendOperation) op);
        if (op instanceof org.stellar.sdk.PathPaymentStrictReceiveOperation) return new PathPaymentStrictReceiveOperation((org.stellar.sdk.PathPaymentStrictReceiveOperation) op);
        if (op instanceof org.stellar.sdk.ManageSellOfferOperation) return new ManageSellOfferOperation((org.stellar.sdk.ManageSellOfferOperation) op);
        if (op instanceof org.stellar.sdk.ManageBuyOfferOperation) return new ManageBuyOfferOperation((org.stellar.sdk.ManageBuyOfferOperation) op);
        if (op instanceof org.stellar.sdk.CreatePassiveSellOfferOperation) return new CreatePassiveSellOfferOperation((org.stellar.sdk.CreatePassiveSellOfferOperation) op);
        if (op instanceof org.stellar.sdk.SetOptionsOperation) return new SetOptionsOperation((org.stellar.sdk.SetOptionsOperation) op);
        if (op instanceof org.stellar.sdk.ChangeTrustOperation) return new ChangeTrustOperation((org.stellar.sdk.ChangeTrustOperation) op);
        if (op instanceof org.stellar.sdk.AllowTrustOperation) return new AllowTrustOperation((org.stellar.sdk.AllowTrustOperation) op);
        if (op instanceof org.stellar.sdk.AccountMergeOperation) return new AccountMergeOperation((org.stellar.sdk.AccountMergeOperation) op);
        if (op instanceof org.stellar.sdk.ManageDataOperation) return new ManageDataOperation((org.stellar.sdk.ManageDataOperation) op);
        if (op instanceof org.stellar.sdk.BumpSequenceOperation) return new BumpSequenceOperation((org.stellar.sdk.BumpSequenceOperation) op);
        return null;
    }
}
