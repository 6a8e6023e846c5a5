/*
 * Renders each Country in the list as a row inflated from item_country_calrerex. The row shows the
 * native name when the stored preference reports Farsi and the plain name otherwise.
 */
package io.calrerex.messenger.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import io.calrerex.messenger.R;
import io.calrerex.messenger.helpers.kyc_holders.Country;
import io.calrerex.messenger.models.SharedPreferencesHandler;

import java.util.List;

public class CountryAdapter extends ArrayAdapter<Country> {
    private List<Country> list;
    private Context context;
    private SharedPreferencesHandler memory;


    public CountryAdapter(@NonNull Context context, @NonNull List<Country> objects) {
        super(context, 0, objects);
        memory = new SharedPreferencesHandler(this.context);
        this.list = objects;
        this.context = context;
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A fresh row is inflated on each call with no parent, so convertView is never reused and
        // the row gets no layout parameters from the list.
        View view = inflater.inflate(R.layout.item_country_calrerex, null);

        Country item = list.get(position);

        TextView title = (TextView) view.findViewById(R.id.tv_country);
        // The language flag is read on every getView, so a changed preference shows on the next
        // redraw without rebuilding the adapter.
        if (memory.isFa()) {
            title.setText(item.getNativeName());
        } else {
            title.setText(item.getName());

        }

        return view;
    }
}
