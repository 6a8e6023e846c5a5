package io.calrerex.messenger.models;

/**
 * Empty placeholder model, same as PlaceholderModelA.
 */
public final class PlaceholderModelB {
    /**
     * Public no-arg constructor. The class holds no state.
     */
    public PlaceholderModelB() {
    }
}
