/*
 * Mutable transfer answer built through setters; only methodName and cardTransferUrl have getters,
 * so the card number, bank, receiver name and amount set here cannot be read back from this class.
 */
package model;

/**
 * The transfer answer: where to confirm it, the masked card, bank, receiver name and amount.
 */
public class TransferInfo {

    private String methodName;
    private String formattedCardNo;
    private String bankName;
    private String desName;
    /**
     * Kept as the raw string given; unlike OrderInfo, nothing here parses it.
     */
    private String amount;
    private String cardTransferUrl;

    public String getMethodName() {
        return methodName;
    }

    public void setMethodName(String methodName) {
        this.methodName = methodName;
    }

    public void setFormattedCardNo(String formattedCardNo) {
        this.formattedCardNo = formattedCardNo;
    }

    public void setBankName(String bankName) {
        this.bankName = bankName;
    }

    public void setDesName(String desName) {
        this.desName = desName;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getCardTransferUrl() {
        return cardTransferUrl;
    }

    public void setCardTransferUrl(String cardTransferUrl) {
        this.cardTransferUrl = cardTransferUrl;
    }
}
