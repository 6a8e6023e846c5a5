/*
 * Mutable holder that pairs an asset code with an integer decimal count and a display flag. The
 * constructor sets all three fields, and each field has a plain getter and setter.
 */
package io.calrerex.messenger.models;

public class AssetAndDecimal {
    private String assetCode;
    /**
     * No range is checked, so any int, including zero or a negative number, is stored and returned
     * exactly as given.
     */
    private int decimal;
    private boolean display;

    public AssetAndDecimal(String assetCode, int decimal, boolean display) {
        this.assetCode = assetCode;
        this.decimal = decimal;
        this.display = display;
    }

    public String getAssetCode() {
        return assetCode;
    }

    public int getDecimal() {
        return decimal;
    }

    public boolean isDisplay() {
        return display;
    }

    public void setAssetCode(String assetCode) {
        this.assetCode = assetCode;
    }

    public void setDecimal(int decimal) {
        this.decimal = decimal;
    }

    public void setDisplay(boolean display) {
        this.display = display;
    }
}
