// Stand-in layer for the product's older fork ir.bamboosoft.stellarsdk over the real SDK (network.lightsail:stellar-sdk 0.44.0).
package ir.bamboosoft.stellarsdk.sdk;

import org.stellar.sdk.TransactionBuilderAccount;

public final class Transaction {
    final org.stellar.sdk.Transaction real;

    private Transaction(org.stellar.sdk.Transaction real) {
        this.real = real;
    }

    public void sign(org.stellar.sdk.KeyPair signer) {
        real.sign(signer);
    }

    public String toEnvelopeXdrBase64() {
        return real.toEnvelopeXdrBase64();
    }

    /** Signs for the network last given to Network.use. */
    public static class Builder {
        private final org.stellar.sdk.Transaction.Builder real;

        public Builder(TransactionBuilderAccount sourceAccount) {
            real = new org.stellar.sdk.Transaction.Builder(sourceAccount, Network.current());
            real.setBaseFee(org.stellar.sdk.AbstractTransaction.MIN_BASE_FEE);
        }

        public Builder addOperation(ManageOfferOperation operation) {
            real.addOperation(operation.real);
            return this;
        }

        public Builder setTimeout(long timeout) {
            real.setTimeout(timeout);
            return this;
        }

        public Transaction build() {
            return new Transaction(real.build());
        }
    }
}
