package com.telnono.lib.mpl.view;

import android.widget.ScrollView;

import callback.CardInfoCallback;

/**
 * Settings that the payment screen shares with the card-entry views and the payment requests. Only
 * the fields that the code in the tree reads or writes are here; the rest of the vendor's class is
 * missing. Its saved-card list (ui.adapter.CardAdapter) reports a delete back here, as the
 * card-to-card dialog's lists do.
 */
public class PaymentViewConfig extends PaymentDialog implements CardInfoCallback {

    // The scroll container of the payment screen; KeyboardView scrolls it when a field is focused.
    public static ScrollView scrollView;
    // When set, CardNumberWatcher leaves the card number as typed.
    public static boolean skipFormatting;
    public static boolean useCardToken;
    public static String cardToken;
    public static boolean useSavedCard;
    public static String savedCardToken;
    public static boolean autoConfirm;

}
