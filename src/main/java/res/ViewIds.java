/*
 * Aliases the view ids of the card-entry keypad, each field equal to the R.id of the same name,
 * sorted by name. It shares its simple name with resources.ViewIds, so an import must pick the
 * right package.
 */
package res;

import io.calrerex.messenger.R;

/**
 * View ids of the card-entry keypad (layout card_kit_keyboard).
 */
public final class ViewIds {
    public static final int cvv2Input = R.id.cvv2Input;
    public static final int detailsHint = R.id.detailsHint;
    public static final int detailsLayout = R.id.detailsLayout;
    /**
     * key0 through key9 alias R.id.key0 through R.id.key9 one to one, so a digit id missing from
     * the layout fails the build here.
     */
    public static final int key0 = R.id.key0;
    public static final int key1 = R.id.key1;
    public static final int key2 = R.id.key2;
    public static final int key3 = R.id.key3;
    public static final int key4 = R.id.key4;
    public static final int key5 = R.id.key5;
    public static final int key6 = R.id.key6;
    public static final int key7 = R.id.key7;
    public static final int key8 = R.id.key8;
    public static final int key9 = R.id.key9;
    public static final int keyBackspace = R.id.keyBackspace;
    public static final int keyClear = R.id.keyClear;
    public static final int keypadTable = R.id.keypadTable;
    public static final int monthInput = R.id.monthInput;
    public static final int panelLayout = R.id.panelLayout;
    public static final int passwordInput = R.id.passwordInput;
    public static final int statusText = R.id.statusText;
    public static final int yearInput = R.id.yearInput;
}
