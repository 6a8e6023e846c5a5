/*
 * Shows a list of InvoiceItem entries as key-value rows: getView inflates item_invoice for each
 * position and fills its two labels from the item's key and value.
 */
package io.calrerex.messenger.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import io.calrerex.messenger.R;
import io.calrerex.messenger.helpers.InvoiceItem;

import java.util.List;

public class InvoiceAdapter extends ArrayAdapter<InvoiceItem> {
    private List<InvoiceItem> list;
    private Context context;


    public InvoiceAdapter(Context context, List<InvoiceItem> objects) {
        super(context, 0, objects);
        this.list = objects;
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // convertView is ignored, so every call builds a new row instead of recycling one.
        View row = inflater.inflate(R.layout.item_invoice, null);


        TextView tvKey = (TextView) row.findViewById(R.id.tv_key);
        TextView tvVal = (TextView) row.findViewById(R.id.tv_value);


        // Reads from the same list handed to the superclass, so a position that is valid for the
        // adapter's count is valid here.
        InvoiceItem item = list.get(position);


        tvKey.setText(item.getKey());
        tvVal.setText(item.getValue());
        return row;
    }

}
