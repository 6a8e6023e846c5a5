/*
 * Gson model of one issuer entry, pairing its BIN with a two-step verification flag; the empty
 * constructor lets Gson create it directly.
 */
package ir.draritra.paymentmodule.Screen.CardToCard;

import com.google.gson.annotations.SerializedName;

public final class CardIssuer {

    @SerializedName("IssuerBIN")
    String issuerBin;

    @SerializedName("TwoStepVerification")
    boolean twoStepVerification;

    public CardIssuer() {
    }

    public CardIssuer(String issuerBin, boolean twoStepVerification) {
        this.issuerBin = issuerBin;
        this.twoStepVerification = twoStepVerification;
    }
}
