// Stand-in layer for the product's fork org.calrerex.sdk over the real SDK (network.lightsail:stellar-sdk 0.44.0).
package org.calrerex.sdk;

public class ManageDataOperation extends Operation {
    ManageDataOperation(org.stellar.sdk.ManageDataOperation real) {
        super(real);
    }

    private org.stellar.sdk.ManageDataOperation r() {
        return (org.stellar.sdk.ManageDataOperation) real;
    }

    public String getName() {
        return r().getName();
    }

    public byte[] getValue() {
        return r().getValue();
    }

    public static class Builder {
        private final org.stellar.sdk.ManageDataOperation.Builder real;

        public Builder(String name, byte[] value) {
            real = new org.stellar.sdk.ManageDataOperation.Builder(name, value);
        }

        public Builder setSourceAccount(String sourceAccount) {
            real.setSourceAccount(sourceAccount);
            return this;
        }

        public ManageDataOperation build() {
            return new ManageDataOperation(real.build());
        }
    }
}
