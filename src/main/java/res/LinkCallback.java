package res;

import io.calrerex.messenger.R;

/**
 * Layout ids of the card-entry view kit.
 */
public final class LinkCallback {
    public static final int keyboardLayout = R.layout.card_kit_keyboard;
}
