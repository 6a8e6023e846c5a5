/*
 * Holds two compile-time integer constants used as identifiers for lookups.
 */
package app.resources2;

public final class ViewIds {
    public static final int headerId = 2131362726;
    public static final int footerId = 2131363263;
}
