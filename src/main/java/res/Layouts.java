package res;

import io.calrerex.messenger.R;

/**
 * Row layouts the list adapters inflate: keyValueItem is a key/value row (ids itemKey, itemValue).
 */
public final class Layouts {
    public static final int keyValueItem = R.layout.key_value_item;
}
