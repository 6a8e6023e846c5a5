package ir.draritra.paymentmodule.Screen.CardToCard;

/**
 * One issuer entry from the bank list. issuerBin picks the bank logo and name that
 * CardGalleryAdapter shows.
 */
public final class CardIssuer {

    @a.c_2(a = "IssuerBIN")
    String issuerBin;

    @a.c_2(a = "TwoStepVerification")
    boolean twoStepVerification;

    public CardIssuer() {
    }

    public CardIssuer(String issuerBin, boolean twoStepVerification) {
        this.issuerBin = issuerBin;
        this.twoStepVerification = twoStepVerification;
    }
}
