package io.calrerex.messenger;

import android.content.Context;

import org.calrerex.sdk.responses.AccountResponse;

import storage.AccountStore;

/**
 * The wallet's accounts as the requests and screens see them: ids, balances and the public key in the form
 * the requests carry. Everything is read from the account store.
 */
public class Wallet {

    private final AccountStore store;

    public Wallet(AccountStore store) {
        this.store = store;
    }

    /**
     * The current account's public account id.
     */
    public String getStellarAccountId() {
        return store.getPublicKey();
    }

    public String getStellarAccountId(String account) {
        return store.getPublicKey(account);
    }

    public String getStellarAccountIdTest() {
        return store.getTestPublicKey();
    }

    public String getAccountId() {
        return store.getAccountId();
    }

    public String resolveAccountId(String account) {
        return store.getAccountId(account);
    }

    public String getPublicKey() {
        return store.getPublicKey();
    }

    public String getPublicAddress(String account) {
        return store.getPublicKey(account);
    }

    public String getWalletId(String account) {
        return store.getCalrerexId(account);
    }

    public String getWalletAddress(String publicKey) {
        return store.encrypt(publicKey);
    }

    public String encode(String publicKey) {
        return store.encode(publicKey);
    }

    public String encrypt(String publicKey) {
        return store.encrypt(publicKey);
    }

    public AccountResponse.Balance[] getBalances() {
        return store.getAllBalances();
    }

    public AccountResponse.Balance[] getBalances(String account) {
        return store.getBalances(account);
    }

    /**
     * The current account's spendable balance of the chosen asset, with the asset's code.
     */
    public String getFormattedCurrentAvailableBalance(Context context) {
        UserSession session = WalletApplication.getUserSession();
        String code = session.getCurrAssetCode();
        String amount = "native".equals(code) ? store.getAvailableBalance(store.getActiveKey()) : null;
        if (amount == null) {
            amount = "0";
            for (AccountResponse.Balance balance : store.getAllBalances()) {
                boolean nativeAsset = "native".equals(balance.getAssetType());
                if ("native".equals(code) ? nativeAsset
                        : !nativeAsset && balance.getAssetCode().isPresent() && code.equalsIgnoreCase(balance.getAssetCode().get())) {
                    amount = balance.getBalance();
                }
            }
        }
        return amount + " " + session.getFormattedCurrentAssetCode();
    }
}
