/*
 * Inserts a comma before every third digit from the right each time the field changes, and keeps
 * the cursor at the end. The rewrite detaches this watcher during setText so it does not recurse.
 * beforeTextChanged records previousText only for edits starting at index 13 or later.
 */
package com.telnono.lib.mpl.view;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

public final class ThousandsSeparatorWatcher implements TextWatcher {

    private EditText amountInput;
    private String previousText;
    private boolean formatPending;
    private boolean textSet;
    private boolean busy;
    private boolean done;

    public ThousandsSeparatorWatcher(EditText input) {

        amountInput = input;
        formatPending = false;
        textSet = false;
        busy = false;
        done = false;

    }

    @Override
    public void afterTextChanged(Editable s) {

        try {

            amountInput.removeTextChangedListener(this);

            String text = s.toString();

            // Existing commas are removed first so regrouping always starts from plain digits.
            text = text.replaceAll(",", "");
            // Inserting from the right keeps the lower positions valid: "1234567" gives "1234,567"
            // at position 4, then "1,234,567" at 1. The loop stops before 0, so "123456" becomes
            // "123,456" with no leading comma.
            for (int textPosition = text.length() - 3; textPosition > 0; textPosition = textPosition - 3) {
                text = text.substring(0, textPosition)  + "," + text.substring(textPosition);
            }

            amountInput.setText(text);

            amountInput.setSelection(amountInput.getText().length());

            amountInput.addTextChangedListener(this);



        } catch (NumberFormatException ex) {
            amountInput.addTextChangedListener(this);
        }


    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        // Record the text before the change, but account for excessively long
        // numbers.
        if(start >= 13) {
            previousText = s.toString();
        }

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }


}
