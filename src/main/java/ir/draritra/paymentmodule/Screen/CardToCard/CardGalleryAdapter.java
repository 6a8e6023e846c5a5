/*
 * Feeds a Gallery with the banks behind a list of card issuers. The constructor resolves each
 * issuer BIN to bank info once, and getView binds the bank's icon and name into an item layout.
 * Once more than five banks remain, the adapter reports a huge count and folds every position back
 * onto the real list by modulo, so the gallery can keep scrolling in one direction.
 */
package ir.draritra.paymentmodule.Screen.CardToCard;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import ir.draritra.paymentmodule.Helper.CardUtils;
import ir.draritra.paymentmodule.Helper.FontHelper;
import ir.draritra.paymentmodule.R;

import java.util.ArrayList;

public final class CardGalleryAdapter extends BaseAdapter {

    private Context context;
    /**
     * Holds only banks whose resolved name is non-empty, so issuers with an unrecognised BIN are
     * dropped and the count can be lower than the input list.
     */
    ArrayList<BankInfo> items;

    public CardGalleryAdapter(Context context, ArrayList<CardIssuer> list) {
        this.context = context;
        items = new ArrayList<>();
        for (CardIssuer issuer : list) {
            BankInfo bankInfo = CardUtils.getBankInfo(issuer.issuerBin, this.context);
            if (!TextUtils.isEmpty(bankInfo.name))
                items.add(bankInfo);
        }
    }

    public int getCount() {
        // With more than five items the gallery loops endlessly
        if (items.size() > 5)
            return Integer.MAX_VALUE;
        else
            return items.size();
    }

    public Object getItem(int position) {
        if (getCount() == Integer.MAX_VALUE)
        {
            // Folds a virtual position onto the real list. For example, with seven banks, position
            // 15 gives 15 % 7 = 1. A negative remainder such as -3 % 7 = -3 is shifted up to 4.
            position = position % items.size();
            if (position < 0)
                position = position + items.size();
        }
        return items.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {

        if (getCount() == Integer.MAX_VALUE)
        {
            // Map the virtual position back onto the real items
            i = i % items.size();

            if (i < 0)
                i = i + items.size();
        }

        // A new view is inflated on every call, and the recycled view passed in is not reused.
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_gallery_cardtocard, viewGroup, false);
        ImageView iv = v.findViewById(R.id.iv_item_gallery_cardtocard);

        iv.setImageResource(items.get(i).icon);
        TextView textView = v.findViewById(R.id.tv_item_gallery_cardtocard);
        textView.setTypeface(FontHelper.getTypeface(context));
        textView.setText(items.get(i).name);

        return v;
    }
}
