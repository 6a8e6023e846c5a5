package model;

/**
 * What a payment request sends: the session token and the pay info.
 */
public class PaymentInfo {

    private String token;
    private String payInfo;

    public PaymentInfo(String token, String payInfo) {
        this.token = token;
        this.payInfo = payInfo;
    }

    public String getToken() {
        return token;
    }

    public String getPayInfo() {
        return payInfo;
    }
}
