package io.calrerex.messenger.models;

/**
 * Empty placeholder model, same as PlaceholderModelB.
 */
public final class PlaceholderModelA {

    /**
     * Public no-arg constructor. The class holds no state.
     */
    public PlaceholderModelA() {
    }

}
