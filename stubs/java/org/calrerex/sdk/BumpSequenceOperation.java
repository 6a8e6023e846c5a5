// Stand-in layer for the product's fork org.calrerex.sdk over the real SDK (network.lightsail:stellar-sdk 0.44.0).
package org.calrerex.sdk;

public class BumpSequenceOperation extends Operation {
    BumpSequenceOperation(org.stellar.sdk.BumpSequenceOperation real) {
        super(real);
    }

    private org.stellar.sdk.BumpSequenceOperation r() {
        return (org.stellar.sdk.BumpSequenceOperation) real;
    }

    public long getBumpTo() {
        return r().getBumpTo();
    }

    public static class Builder {
        private final org.stellar.sdk.BumpSequenceOperation.Builder real;

        public Builder(long bumpTo) {
            real = new org.stellar.sdk.BumpSequenceOperation.Builder(bumpTo);
        }

        public Builder setSourceAccount(String sourceAccount) {
            real.setSourceAccount(sourceAccount);
            return this;
        }

        public BumpSequenceOperation build() {
            return new BumpSequenceOperation(real.build());
        }
    }
}
