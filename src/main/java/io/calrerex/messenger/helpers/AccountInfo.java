/*
 * Holds one account's index, name, keys and address. Values are set only through its constructors
 * and read through getters, and it has no setters, so they stay fixed once built.
 */
package io.calrerex.messenger.helpers;

public class AccountInfo {
    private String name;
    private String publicKey;
    private String address;
    private String secret;
    private int accountIndex;

    public AccountInfo(int accountIndex, String name, String publicKey, String address, String secret) {
        this.accountIndex = accountIndex;
        this.name = name;
        this.publicKey = publicKey;
        this.address = address;
        this.secret = secret;
    }

    /**
     * Leaves address and secret null.
     */
    public AccountInfo(int accountIndex, String name, String publicKey) {
        this.accountIndex = accountIndex;
        this.name = name;
        this.publicKey = publicKey;
    }

    /**
     * Sets only the index and public key; name, address and secret stay null, so their getters
     * return null.
     */
    public AccountInfo(int accountIndex, String publicKey) {
        this.accountIndex = accountIndex;
        this.publicKey = publicKey;
    }

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }

    public int getAccountIndex() {
        return accountIndex;
    }

    public String getPublicKey() {
        return publicKey;
    }

    public String getSecret() {
        return secret;
    }

}
