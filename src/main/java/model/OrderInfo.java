/*
 * Holds a payment session that is filled field by field through setters and read back only for its
 * method name, payment URL, shop name and amount. The amount is always stored as a string,
 * whichever setter writes it, and getAmount parses it on each call. Cards accumulate through
 * addCard into a list whose reference never changes.
 */
package model;

import java.util.ArrayList;
import java.util.List;

/**
 * A payment session as the gateway returns it: where and how to pay, the shop, the amount and the saved cards.
 */
public class OrderInfo {

    private String methodName;
    private String nonce;
    private String rsaPublicKey;
    private String paymentUrl;
    private String shopName;
    private String amount;
    private String logoUrl;
    private String utilityTypeId;
    private int operatorTypeId;
    private boolean force4Factor;
    /**
     * Starts empty; setFourFactorBins swaps in the list it is given, null included, rather than
     * adding to this one.
     */
    private List<String> fourFactorBins = new ArrayList<>();
    private final ArrayList<CardInfo2> cards = new ArrayList<>();

    public void setMethodName(String methodName) {
        this.methodName = methodName;
    }

    public void setNonce(String nonce) {
        this.nonce = nonce;
    }

    public void setRsaPublicKey(String rsaPublicKey) {
        this.rsaPublicKey = rsaPublicKey;
    }

    public void setPaymentUrl(String paymentUrl) {
        this.paymentUrl = paymentUrl;
    }

    public void setShopName(String shopName) {
        this.shopName = shopName;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    /**
     * Example: setAmount(15000) stores "15000", which getAmount turns back into 15000.
     */
    public void setAmount(int amount) {
        this.amount = String.valueOf(amount);
    }

    /**
     * Throws NumberFormatException when the amount is unset, fractional such as "12.5", or beyond
     * the int range.
     */
    public int getAmount() {
        return Integer.parseInt(amount);
    }

    public void setLogoUrl(String logoUrl) {
        this.logoUrl = logoUrl;
    }

    public void setUtilityTypeId(String utilityTypeId) {
        this.utilityTypeId = utilityTypeId;
    }

    public void setOperatorTypeId(int operatorTypeId) {
        this.operatorTypeId = operatorTypeId;
    }

    public void setForce4Factor(boolean force4Factor) {
        this.force4Factor = force4Factor;
    }

    public void setFourFactorBins(List<String> fourFactorBins) {
        this.fourFactorBins = fourFactorBins;
    }

    public void addCard(CardInfo2 card) {
        cards.add(card);
    }

    public String getMethodName() {
        return methodName;
    }

    public String getPaymentUrl() {
        return paymentUrl;
    }

    public String getShopName() {
        return shopName;
    }
}
