package res;

import io.calrerex.messenger.R;

/**
 * Styles the code names: dialogTheme is the alert dialog theme of the card and contact lists.
 */
public final class Styles {
    public static final int dialogTheme = R.style.DialogTheme;
}
