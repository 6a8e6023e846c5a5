package io.calrerex.messenger.helpers;

import io.calrerex.messenger.models.MinimumBalance;

/**
 * The data entries of the current account and the reserve they lock: each entry locks one base
 * reserve (baseAmount, 0.5). The wallet sets baseCount whenever it loads the account; the token
 * details screen shows both in the reserve row.
 */
public class ReserveConfig {

    private static ReserveConfig instance;

    private int baseCount = 0;
    private final double baseAmount = MinimumBalance.BASE_RESERVE;

    private ReserveConfig() {
    }

    public static ReserveConfig getInstance() {
        if (instance == null) instance = new ReserveConfig();
        return instance;
    }

    public int getBaseCount() {
        return baseCount;
    }

    public void setBaseCount(int baseCount) {
        this.baseCount = baseCount;
    }

    public double getBaseAmount() {
        return baseAmount;
    }

    /**
     * The reserve the data entries lock, e.g. 3 entries lock 1.5.
     */
    public double calculateAmount() {
        return baseCount * baseAmount;
    }
}
