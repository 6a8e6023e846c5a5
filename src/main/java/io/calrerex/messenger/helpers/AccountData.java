/*
 * Holds one shared, lazily created count and amount, where the amount is recomputed as half the
 * count.
 */
package io.calrerex.messenger.helpers;

public class AccountData {
    public static AccountData accountData;
    public int count = 0;
    public double amount = 0;

    private AccountData() {

    }

    public static AccountData getInstance() {
        if (accountData == null) {
            accountData = new AccountData();
        }
        return accountData;
    }

    public double getAmount() {
        // Overwrites amount on every call; for example, a count of 3 gives 1.5.
        amount = count * 0.5;
        return amount;
    }

}
