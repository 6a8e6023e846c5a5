package res;

import io.calrerex.messenger.R;

/**
 * View ids of the card, contact and name list rows; each field is the R.id of the same name.
 */
public final class Ids {
    public static final int bankIcon = R.id.bankIcon;
    public static final int cardSubtitle = R.id.cardSubtitle;
    public static final int cardTitle = R.id.cardTitle;
    public static final int deleteButton = R.id.deleteButton;
    public static final int itemKey = R.id.itemKey;
    public static final int itemValue = R.id.itemValue;
}
