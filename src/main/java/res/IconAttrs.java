package res;

import io.calrerex.messenger.R;

/**
 * Styleable attributes of the print icon view: ATTRS is the attribute array, the others are indices into it.
 */
public final class IconAttrs {
    public static final int[] ATTRS = R.styleable.PrintIcon;
    public static final int TEXT = R.styleable.PrintIcon_printIconText;
    public static final int SIZE = R.styleable.PrintIcon_printIconSize;
    public static final int FONT = R.styleable.PrintIcon_printIconFont;
    public static final int COLOR = R.styleable.PrintIcon_printIconColor;
    public static final int PADDING = R.styleable.PrintIcon_printIconPadding;
}
