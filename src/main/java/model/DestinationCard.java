package model;

/**
 * A saved destination card: its number, masked number, token and holder name.
 */
public class DestinationCard {

    private String destinationCardNo;
    private String formattedCardNo;
    private String destCardToken;
    private String destCardName;

    public void setDestinationCardNo(String destinationCardNo) {
        this.destinationCardNo = destinationCardNo;
    }

    public void setFormattedCardNo(String formattedCardNo) {
        this.formattedCardNo = formattedCardNo;
    }

    public void setDestCardToken(String destCardToken) {
        this.destCardToken = destCardToken;
    }

    public void setDestCardName(String destCardName) {
        this.destCardName = destCardName;
    }

    /** The token the gateway knows this card by. */
    public String getCardId() {
        return destCardToken;
    }

    public String getCardNumber() {
        return destinationCardNo;
    }

    public String getTitle() {
        return destCardName;
    }

    public String getSubtitle() {
        return formattedCardNo;
    }
}
