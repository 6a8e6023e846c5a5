// Stand-in layer for the product's fork org.calrerex.sdk over the real SDK (network.lightsail:stellar-sdk 0.44.0).
package org.calrerex.sdk;

public class SetOptionsOperation extends Operation {
    SetOptionsOperation(org.stellar.sdk.SetOptionsOperation real) {
        super(real);
    }

    private org.stellar.sdk.SetOptionsOperation r() {
        return (org.stellar.sdk.SetOptionsOperation) real;
    }

    public Integer getLowThreshold() {
        return r().getLowThreshold();
    }

    public Integer getHighThreshold() {
        return r().getHighThreshold();
    }

    public Integer getMasterKeyWeight() {
        return r().getMasterKeyWeight();
    }

    public Integer getSignerWeight() {
        return r().getSignerWeight();
    }

    public String getHomeDomain() {
        return r().getHomeDomain();
    }

    public String getInflationDestination() {
        return r().getInflationDestination();
    }

    public static class Builder {
        private final org.stellar.sdk.SetOptionsOperation.Builder real;

        public Builder() {
            real = new org.stellar.sdk.SetOptionsOperation.Builder();
        }

        public Builder setSigner(org.stellar.sdk.xdr.SignerKey signer, Integer weight) {
            real.setSigner(signer, weight);
            return this;
        }

        public Builder setLowThreshold(int weight) {
            real.setLowThreshold(weight);
            return this;
        }

        public Builder setMediumThreshold(int weight) {
            real.setMediumThreshold(weight);
            return this;
        }

        public Builder setHighThreshold(int weight) {
            real.setHighThreshold(weight);
            return this;
        }

        public Builder setMasterKeyWeight(int weight) {
            real.setMasterKeyWeight(weight);
            return this;
        }

        public Builder setHomeDomain(String homeDomain) {
            real.setHomeDomain(homeDomain);
            return this;
        }

        public Builder setInflationDestination(String inflationDestination) {
            real.setInflationDestination(inflationDestination);
            return this;
        }

        public Builder setSourceAccount(String sourceAccount) {
            real.setSourceAccount(sourceAccount);
            return this;
        }

        public SetOptionsOperation build() {
            return new SetOptionsOperation(real.build());
        }
    }
}
