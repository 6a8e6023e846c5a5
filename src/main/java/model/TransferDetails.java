/*
 * Immutable transfer request: the constructor sets all four strings once without checks, and the
 * getters only read them back.
 */
package model;

/**
 * A card-to-card transfer: session token, destination and source card tokens and the card info.
 */
public class TransferDetails {

    private final String token;
    private final String destCardToken;
    private final String sourceCardToken;
    private final String cardInfo;

    /**
     * All parameters are strings, so swapping the destination and source tokens still compiles;
     * the order is token, destination, source, card info.
     */
    public TransferDetails(String token, String destCardToken, String sourceCardToken, String cardInfo) {
        this.token = token;
        this.destCardToken = destCardToken;
        this.sourceCardToken = sourceCardToken;
        this.cardInfo = cardInfo;
    }

    public String getToken() {
        return token;
    }

    public String getDestCardToken() {
        return destCardToken;
    }

    public String getSourceCardToken() {
        return sourceCardToken;
    }

    public String getCardInfo() {
        return cardInfo;
    }
}
