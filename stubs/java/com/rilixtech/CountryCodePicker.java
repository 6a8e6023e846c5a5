// Stand-in for the CountryCodePicker library (com.rilixtech), which no registry here serves: a text view that
// shows the selected country's calling code ("+98") and, when tapped, lets the user pick another country from a
// list. Iran is selected at the start.
package com.rilixtech;

import android.app.AlertDialog;
import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class CountryCodePicker extends AppCompatTextView {
    // name, ISO code, calling code
    private static final String[][] COUNTRIES = {
            {"Iran", "IR", "98"}, {"Afghanistan", "AF", "93"}, {"Armenia", "AM", "374"}, {"Australia", "AU", "61"},
            {"Austria", "AT", "43"}, {"Azerbaijan", "AZ", "994"}, {"Bahrain", "BH", "973"}, {"Belgium", "BE", "32"},
            {"Canada", "CA", "1"}, {"China", "CN", "86"}, {"Denmark", "DK", "45"}, {"France", "FR", "33"},
            {"Georgia", "GE", "995"}, {"Germany", "DE", "49"}, {"India", "IN", "91"}, {"Iraq", "IQ", "964"},
            {"Italy", "IT", "39"}, {"Japan", "JP", "81"}, {"Kuwait", "KW", "965"}, {"Netherlands", "NL", "31"},
            {"Norway", "NO", "47"}, {"Oman", "OM", "968"}, {"Pakistan", "PK", "92"}, {"Qatar", "QA", "974"},
            {"Russia", "RU", "7"}, {"Saudi Arabia", "SA", "966"}, {"Spain", "ES", "34"}, {"Sweden", "SE", "46"},
            {"Switzerland", "CH", "41"}, {"Turkey", "TR", "90"}, {"Turkmenistan", "TM", "993"},
            {"United Arab Emirates", "AE", "971"}, {"United Kingdom", "GB", "44"}, {"United States", "US", "1"},
    };
    private int selected;

    public CountryCodePicker(Context context) {
        this(context, null);
    }

    public CountryCodePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        show();
        setOnClickListener(v -> {
            String[] names = new String[COUNTRIES.length];
            for (int i = 0; i < names.length; i++) {
                names[i] = COUNTRIES[i][0] + " (+" + COUNTRIES[i][2] + ")";
            }
            new AlertDialog.Builder(getContext()).setItems(names, (d, which) -> {
                selected = which;
                show();
            }).show();
        });
    }

    /** The calling code of the selected country, digits only, e.g. "98". */
    public String getSelectedCountryCode() {
        return COUNTRIES[selected][2];
    }

    private void show() {
        setText("+" + COUNTRIES[selected][2]);
    }
}
