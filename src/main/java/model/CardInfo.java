package model;

/**
 * A card to check or remove: its number (or token), the owner's key and its position in the list shown.
 */
public class CardInfo {

    private String cardNumber;
    private String ownerKey;
    private int position;

    public String getCardNumber() {
        return cardNumber;
    }

    public void setCardNumber(String cardNumber) {
        this.cardNumber = cardNumber;
    }

    public String getOwnerKey() {
        return ownerKey;
    }

    public void setOwnerKey(String ownerKey) {
        this.ownerKey = ownerKey;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }
}
