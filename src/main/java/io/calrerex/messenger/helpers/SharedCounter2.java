/*
 * Holds one process-wide int counter as a public static field.
 */
package io.calrerex.messenger.helpers;

public class SharedCounter2 {
    public static int count;

}
