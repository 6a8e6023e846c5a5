package model;

/**
 * The amount and shop name of the payment in progress, kept for the payment screens.
 */
public class AppSettings {

    private static final AppSettings INSTANCE = new AppSettings();

    private String amount;
    private String shopName;

    public static AppSettings getInstance() {
        return INSTANCE;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public void setShopName(String shopName) {
        this.shopName = shopName;
    }
}
