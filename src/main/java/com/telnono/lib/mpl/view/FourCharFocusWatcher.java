/*
 * Moves focus to nextInput once the watched field holds four or more characters. beforeTextChanged
 * records previousText only when an edit starts at index 4 or later.
 */
package com.telnono.lib.mpl.view;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import java.util.HashMap;

public final class FourCharFocusWatcher implements TextWatcher {

    private EditText input;
    private EditText nextInput;
    private String previousText;
    private HashMap<String, Integer> unusedBins = new HashMap<String, Integer>();

    public FourCharFocusWatcher(EditText input, EditText nextInput) {

        this.input = input;
        this.nextInput = nextInput;

    }

    @Override
    public void afterTextChanged(Editable s) {

        // Checked after every edit, so pasting past four also jumps; deleting down to three leaves
        // focus in place.
        if(input.getText().length() >= 4){
            nextInput.requestFocus();
        }

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        // Record the text before the change, but account for excessively long
        // numbers.
        if(start >= 4) {
            previousText = s.toString();
        }

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

}
