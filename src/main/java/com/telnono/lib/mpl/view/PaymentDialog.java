package com.telnono.lib.mpl.view;

import android.widget.BaseAdapter;

import java.util.List;

import callback.CardInfoCallback;
import callback.DestCardCallback;

/**
 * The card-to-card dialog of the payment kit. Only the fields that the code in the tree reads are
 * here; the rest of the vendor's class is missing. Its saved-card lists (ui.adapter.CardListAdapter
 * for source cards, ContactAdapter for destinations) report a delete back here.
 */
public class PaymentDialog implements CardInfoCallback, DestCardCallback {

    // Set when the source (or destination) card was picked from the saved list; BankCardWatcher
    // then leaves that number as it is.
    public static boolean sourceFromSaved;
    public static boolean destFromSaved;

    // The saved cards the dialog lists and the adapter that shows them.
    public List<?> cards;
    public BaseAdapter adapter;

    /**
     * Status 0 is the server's yes to a delete: the card at that position leaves the list.
     */
    @Override
    public void onResult(int status, int position) {
        if (status == 0 && cards != null && position >= 0 && position < cards.size()) {
            cards.remove(position);
            if (adapter != null) adapter.notifyDataSetChanged();
        }
    }

}
