package io.calrerex.messenger.helpers;

/**
 * Process-wide static counter starting at 0; this class never changes it.
 */
public class SharedCounter {
    public static int count;

}
