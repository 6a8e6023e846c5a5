package model;

/**
 * A payment from a saved card: card token (empty for a typed card), whether TSP is on, pay info and session token.
 */
public class PaymentDetails {

    private final String cardToken;
    private final boolean tspEnabled;
    private final String payInfo;
    private final String token;

    public PaymentDetails(String cardToken, boolean tspEnabled, String payInfo, String token) {
        this.cardToken = cardToken;
        this.tspEnabled = tspEnabled;
        this.payInfo = payInfo;
        this.token = token;
    }

    public String getCardToken() {
        return cardToken;
    }

    public boolean isTspEnabled() {
        return tspEnabled;
    }

    public String getPayInfo() {
        return payInfo;
    }

    public String getToken() {
        return token;
    }
}
