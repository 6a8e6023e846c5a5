// Stand-in layer for the product's fork org.calrerex.sdk over the real SDK (network.lightsail:stellar-sdk 0.44.0).
// The Builder keeps the fork's addTimeBounds and setBaseFee(int) and hands on to the real builder.
package org.calrerex.sdk;

import org.stellar.sdk.TransactionBuilderAccount;
import org.stellar.sdk.TransactionPreconditions;

public class Transaction extends AbstractTransaction {
    Transaction(org.stellar.sdk.Transaction real) {
        super(real);
    }

    private org.stellar.sdk.Transaction r() {
        return (org.stellar.sdk.Transaction) real;
    }

    public long getFee() {
        return r().getFee();
    }

    public String getSourceAccount() {
        return r().getSourceAccount();
    }

    public long getSequenceNumber() {
        return r().getSequenceNumber();
    }

    public Memo getMemo() {
        return Memo.of(r().getMemo());
    }

    public TimeBounds getTimeBounds() {
        return TimeBounds.of(r().getTimeBounds());
    }

    public Operation[] getOperations() {
        org.stellar.sdk.Operation[] ops = r().getOperations();
        Operation[] out = new Operation[ops.length];
        for (int i = 0; i < ops.length; i++) out[i] = Operation.of(ops[i]);
        return out;
    }

    public static class Builder {
        private final org.stellar.sdk.Transaction.Builder real;

        public Builder(TransactionBuilderAccount sourceAccount, Network network) {
            real = new org.stellar.sdk.Transaction.Builder(sourceAccount, network);
        }

        public Builder addOperation(Operation operation) {
            real.addOperation(operation.real);
            return this;
        }

        public Builder addMemo(Memo memo) {
            real.addMemo(memo.real);
            return this;
        }

        public Builder addTimeBounds(TimeBounds timeBounds) {
            real.addPreconditions(TransactionPreconditions.builder().timeBounds(timeBounds.real).build());
            return this;
        }

        public Builder setTimeout(long timeout) {
            real.setTimeout(timeout);
            return this;
        }

        public Builder setBaseFee(int baseFee) {
            real.setBaseFee(baseFee);
            return this;
        }

        public Transaction build() {
            return new Transaction(real.build());
        }
    }
}
