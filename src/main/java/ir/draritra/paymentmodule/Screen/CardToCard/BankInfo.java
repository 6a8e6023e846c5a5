package ir.draritra.paymentmodule.Screen.CardToCard;

/**
 * A card issuer as CardUtils.getBankInfo finds it from the card's first digits: its name and the
 * drawable of its logo.
 */
public final class BankInfo {
    public String name;
    public int icon;
}
