/*
 * Supplies card numbers to an auto-complete field. It keeps its own copy of the card list and
 * shows rows only through its filter. The filter matches typed text, with dashes removed, against
 * each stored number. publishResults then replaces the adapter's rows. Each row shows the number
 * in dashed groups of four, with a bank icon looked up by CardUtils from the number's prefix.
 */
package ir.draritra.paymentmodule.Helper;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.TextView;

import ir.draritra.paymentmodule.R;
import ir.draritra.paymentmodule.Model.responses.card.CardInfo;

import java.util.ArrayList;
import java.util.List;

public final class CardListAdapter extends ArrayAdapter<CardInfo> {

    private Context context;
    private List<CardInfo> items;

    /**
     * Filters against items, the full list copied in the constructor, not against the adapter's
     * current rows, so earlier narrowing never loses cards.
     */
    Filter filter = new Filter() {

        @Override
        public CharSequence convertResultToString(Object o) {
            // The text placed in the field when a suggestion is picked is the dashed form, so
            // typing it back still matches once the dashes are stripped.
            return formatCardNumber(((CardInfo) o).primaryAccNo);
        }

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            // A null constraint returns empty results with count 0, which publishResults treats as
            // no matches and invalidates.
            if (constraint != null) {
                ArrayList<CardInfo> filteredList = new ArrayList<>();
                for (CardInfo card : items) {
                    if (card.primaryAccNo.contains(
                            constraint.toString().replaceAll("-", ""))) {
                        filteredList.add(card);
                    }
                }
                FilterResults filterResults = new FilterResults();
                filterResults.values = filteredList;
                filterResults.count = filteredList.size();
                return filterResults;
            } else {
                return new FilterResults();
            }
        }

        @Override
        protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
            // Rows are always cleared first; they are added back only when the count is positive.
            clear();
            if (filterResults != null && filterResults.count > 0) {
                addAll((ArrayList<CardInfo>) filterResults.values);
                notifyDataSetChanged();
            } else {
                notifyDataSetInvalidated();
            }
        }
    };

    public CardListAdapter(Context context, List<CardInfo> list) {
        // The list is not passed to super, so the adapter shows no rows until the filter publishes
        // its first results.
        super(context, R.layout.item_card);
        this.context = context;
        items = new ArrayList<>();
        if (list != null && list.size() > 0) {
            items.addAll(list);
        }
    }

    /**
     * Needs at least 16 characters, or substring throws. Characters after the sixteenth are
     * dropped, for example "1234567812345678" gives "1234-5678-1234-5678".
     */
    private static String formatCardNumber(String cardNo) {
        final StringBuilder formatted = new StringBuilder();
        formatted.append(cardNo.substring(0, 4)).append("-");
        formatted.append(cardNo.substring(4, 8)).append("-");
        formatted.append(cardNo.substring(8, 12)).append("-");
        formatted.append(cardNo.substring(12, 16));

        return formatted.toString();
    }

    @Override
    public Filter getFilter() {
        return filter;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // A new row view is inflated on every call, and the recycled view passed in is not reused.
        View item =
                ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                        .inflate(R.layout.item_card, parent, false);
        TextView cardNo = (TextView) item.findViewById(R.id.tv_item_card_no);
        ImageView cardIcon = (ImageView) item.findViewById(R.id.iv_item_card);

        cardIcon.setImageResource(
                CardUtils.getBankInfo(getItem(position).primaryAccNo, context).icon);
        cardNo.setText(formatCardNumber(getItem(position).primaryAccNo));
        cardNo.setTypeface(FontHelper.getTypeface(context));

        return item;
    }
}
