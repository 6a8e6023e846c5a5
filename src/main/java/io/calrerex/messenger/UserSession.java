package io.calrerex.messenger;

import android.os.SystemClock;

import io.calrerex.messenger.models.MinimumBalance;

/**
 * What the app holds while it runs and loses when it is closed: the PIN entered last (and when), the asset
 * chosen on the wallet screens and the account's reserve.
 */
public class UserSession {

    private String pin;
    private long pinTime;
    private String currAssetCode = "native";
    private String currAssetName = "Paymon";
    private String currAssetIssuer = "";
    private MinimumBalance minimumBalance;

    public String getPin() {
        return pin;
    }

    /**
     * Setting the PIN records when it was verified; the account store asks again ten minutes later.
     */
    public void setPin(String pin) {
        this.pin = pin;
        this.pinTime = SystemClock.elapsedRealtime();
    }

    public long getPinTime() {
        return pinTime;
    }

    public String getCurrAssetCode() {
        return currAssetCode;
    }

    public void setCurrAssetCode(String currAssetCode) {
        this.currAssetCode = currAssetCode;
    }

    public String getCurrAssetName() {
        return currAssetName;
    }

    public void setCurrAssetName(String currAssetName) {
        this.currAssetName = currAssetName;
    }

    public String getCurrAssetIssuer() {
        return currAssetIssuer;
    }

    public void setCurrAssetIssuer(String currAssetIssuer) {
        this.currAssetIssuer = currAssetIssuer;
    }

    /**
     * The chosen asset's code as shown: the native asset is PMN.
     */
    public String getFormattedCurrentAssetCode() {
        return "native".equals(currAssetCode) ? "PMN" : currAssetCode;
    }

    public MinimumBalance getMinimumBalance() {
        return minimumBalance;
    }

    public void setMinimumBalance(MinimumBalance minimumBalance) {
        this.minimumBalance = minimumBalance;
    }

    /**
     * The current account's id.
     */
    public String getAccountId() {
        return WalletApplication.accountStore().getAccountId();
    }
}
