// Stand-in layer for the product's fork org.calrerex.sdk over the real SDK (network.lightsail:stellar-sdk 0.44.0).
package org.calrerex.sdk;

public class CreateAccountOperation extends Operation {
    CreateAccountOperation(org.stellar.sdk.CreateAccountOperation real) {
        super(real);
    }

    private org.stellar.sdk.CreateAccountOperation r() {
        return (org.stellar.sdk.CreateAccountOperation) real;
    }

    public String getDestination() {
        return r().getDestination();
    }

    public String getStartingBalance() {
        return r().getStartingBalance();
    }

    public static class Builder {
        private final org.stellar.sdk.CreateAccountOperation.Builder real;

        public Builder(String destination, String startingBalance) {
            real = new org.stellar.sdk.CreateAccountOperation.Builder(destination, startingBalance);
        }

        public Builder setSourceAccount(String sourceAccount) {
            real.setSourceAccount(sourceAccount);
            return this;
        }

        public CreateAccountOperation build() {
            return new CreateAccountOperation(real.build());
        }
    }
}
