package com.telnono.lib.mpl.view;

/**
 * The card-to-card dialog of the payment kit. Only the fields that the code in the tree reads are
 * here; the rest of the vendor's class is missing.
 */
public class PaymentDialog {

    // Set when the source (or destination) card was picked from the saved list; BankCardWatcher
    // then leaves that number as it is.
    public static boolean sourceFromSaved;
    public static boolean destFromSaved;

}
