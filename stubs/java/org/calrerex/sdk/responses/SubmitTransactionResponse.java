// Stand-in layer for the product's fork org.calrerex.sdk over the real SDK (network.lightsail:stellar-sdk 0.44.0).
// Wraps the real submit response (parsed by the real SDK's Gson).
package org.calrerex.sdk.responses;

import java.util.ArrayList;

public final class SubmitTransactionResponse {
    private final org.stellar.sdk.responses.SubmitTransactionResponse real;

    public SubmitTransactionResponse(org.stellar.sdk.responses.SubmitTransactionResponse real) {
        this.real = real;
    }

    public boolean isSuccess() {
        return real.isSuccess();
    }

    public String getHash() {
        return real.getHash();
    }

    public Extras getExtras() {
        return real.getExtras() == null ? null : new Extras(real.getExtras());
    }

    public static final class Extras {
        private final org.stellar.sdk.responses.SubmitTransactionResponse.Extras real;

        Extras(org.stellar.sdk.responses.SubmitTransactionResponse.Extras real) {
            this.real = real;
        }

        public ResultCodes getResultCodes() {
            return real.getResultCodes() == null ? null : new ResultCodes(real.getResultCodes());
        }

        public static final class ResultCodes {
            private final org.stellar.sdk.responses.SubmitTransactionResponse.Extras.ResultCodes real;

            public ResultCodes(org.stellar.sdk.responses.SubmitTransactionResponse.Extras.ResultCodes real) {
                this.real = real;
            }

            public String getTransactionResultCode() {
                return real.getTransactionResultCode();
            }

            public ArrayList<String> getOperationsResultCodes() {
                return real.getOperationsResultCodes();
            }
        }
    }
}
