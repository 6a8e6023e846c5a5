/*
 * Supplies spinner rows for a list of strings. The closed view and each drop-down entry both go
 * through getCustomView, which inflates item_spinner_bank and writes the string at that position
 * into its tv label.
 */
package io.calrerex.messenger.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import io.calrerex.messenger.R;

import java.util.List;

public class BankAdapter extends ArrayAdapter {
    private List<String> strings;
    private Context context;


    public BankAdapter(Context context, int textViewResourceId, List<String> objects) {
        super(context, textViewResourceId, objects);
        this.context = context;
        strings = objects;
    }


    /**
     * Inflates a new row on every call and ignores convertView, so no row is ever recycled. The
     * position must lie within the list, or get throws.
     */
    public View getCustomView(int position, View convertView, ViewGroup parent) {

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View row = inflater.inflate(R.layout.item_spinner_bank, parent, false);
        TextView label = row.findViewById(R.id.tv);
        label.setText(strings.get(position));


        return row;


    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return getCustomView(position, convertView, parent);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return getCustomView(position, convertView, parent);
    }
}
