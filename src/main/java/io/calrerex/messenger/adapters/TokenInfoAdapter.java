/*
 * Shows key/value items as item_invoice rows: getView reuses the recycled row when one is passed,
 * otherwise inflates a new one, then writes the item's key and value into its two text fields.
 */
package io.calrerex.messenger.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import io.calrerex.messenger.R;
import io.calrerex.messenger.helpers.InvoiceItem;

/**
 * The token information lines of the trust-line dialogs and the token details screen: one row per
 * item, its key beside its value.
 */
public class TokenInfoAdapter extends ArrayAdapter<InvoiceItem> {
    /**
     * getView reads items from this field rather than through getItem, so it must hold the list
     * the adapter was built with.
     */
    private List<InvoiceItem> list;
    private Context context;

    public TokenInfoAdapter(Context context, List<InvoiceItem> objects) {
        super(context, 0, objects);
        this.list = objects;
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        if (row == null) {
            row = LayoutInflater.from(context).inflate(R.layout.item_invoice, parent, false);
        }

        TextView tvKey = row.findViewById(R.id.tv_key);
        TextView tvVal = row.findViewById(R.id.tv_value);

        InvoiceItem item = list.get(position);

        tvKey.setText(item.getKey());
        tvVal.setText(item.getValue());
        return row;
    }
}
