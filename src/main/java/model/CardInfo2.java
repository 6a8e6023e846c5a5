/*
 * Holds one saved card of the payer as plain fields filled through setters; only the number and
 * the masked title can be read back.
 */
package model;

/**
 * A saved card of the payer: number, its masked form (shown as the title), token and expiry.
 */
public class CardInfo2 {

    private String cardNumber;
    private String formattedCardNo;
    private String cardToken;
    private String expireMonth;
    private String expireYear;

    public String getCardNumber() {
        return cardNumber;
    }

    public void setCardNumber(String cardNumber) {
        this.cardNumber = cardNumber;
    }

    /**
     * Returns formattedCardNo, so the title is whatever masked form setFormattedCardNo last
     * stored, or null before any call.
     */
    public String getTitle() {
        return formattedCardNo;
    }

    public void setFormattedCardNo(String formattedCardNo) {
        this.formattedCardNo = formattedCardNo;
    }

    public void setCardToken(String cardToken) {
        this.cardToken = cardToken;
    }

    public void setExpireMonth(String expireMonth) {
        this.expireMonth = expireMonth;
    }

    public void setExpireYear(String expireYear) {
        this.expireYear = expireYear;
    }
}
