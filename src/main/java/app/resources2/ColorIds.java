/*
 * Holds a single compile-time integer constant used as an identifier.
 */
package app.resources2;

public final class ColorIds {
    public static final int iconId = 2131558866;
}
