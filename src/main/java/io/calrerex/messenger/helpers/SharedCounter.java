/*
 * Process-wide counter, with a value of half the count computed on demand.
 */
package io.calrerex.messenger.helpers;

public class SharedCounter {

    public static SharedCounter instance;

    public int count = 0;
    public double halfValue = 0;

    private SharedCounter() {
    }

    public static SharedCounter getInstance(){
        if (instance == null)
            instance = new SharedCounter();
        return instance;
    }

    /**
     * Stores and returns count × 0.5; for example, count 3 gives 1.5.
     */
    public double computeHalfValue() {
        this.halfValue = this.count * 0.5;
        return this.halfValue;
    }
}
