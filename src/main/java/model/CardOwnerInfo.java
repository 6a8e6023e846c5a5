/*
 * Collects the parsed card-list answer: scalar fields are set one by one, cards and destinations
 * are appended to lists, and per-BIN flags and limits go into maps keyed by the BIN string. Of all
 * these, only methodName and cardOwnerUrl can be read back here.
 */
package model;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The card-list answer: where to ask for a card owner, the session keys, the payer's cards and saved destinations.
 */
public class CardOwnerInfo {

    private String methodName;
    private String publicTransKey;
    private String cardOwnerUrl;
    private String nonce;
    /**
     * Both lists are created once and only appended to, so adding the same card twice keeps both
     * entries.
     */
    private final ArrayList<CardInfo2> cards = new ArrayList<>();
    private final ArrayList<DestinationCard> destinationCards = new ArrayList<>();
    // Per bank BIN: whether a fourth factor is required, and the amount limits.
    private final HashMap<String, Boolean> binFourFactor = new HashMap<>();
    /**
     * Each map keeps one value per BIN; a second put for the same BIN replaces the first.
     */
    private final HashMap<String, Integer> maxAmounts = new HashMap<>();
    private final HashMap<String, Integer> minAmounts = new HashMap<>();

    public String getMethodName() {
        return methodName;
    }

    public void setMethodName(String methodName) {
        this.methodName = methodName;
    }

    public void setPublicTransKey(String publicTransKey) {
        this.publicTransKey = publicTransKey;
    }

    public String getCardOwnerUrl() {
        return cardOwnerUrl;
    }

    public void setCardOwnerUrl(String cardOwnerUrl) {
        this.cardOwnerUrl = cardOwnerUrl;
    }

    public void setNonce(String nonce) {
        this.nonce = nonce;
    }

    public void addCardInfo(CardInfo2 card) {
        cards.add(card);
    }

    public void addDestinationCard(DestinationCard card) {
        destinationCards.add(card);
    }

    public void putBinFourFactor(String bin, boolean fourFactor) {
        binFourFactor.put(bin, fourFactor);
    }

    public void putMaxAmount(String bin, int amount) {
        maxAmounts.put(bin, amount);
    }

    public void putMinAmount(String bin, int amount) {
        minAmounts.put(bin, amount);
    }
}
