/*
 * Once the watched field holds two or more characters, moves focus to a button and closes the soft
 * keyboard through the activity's InputMethodManager. beforeTextChanged records previousText only
 * for edits starting at index 2 or later.
 */
package com.telnono.lib.mpl.view;

import android.app.Activity;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import java.util.HashMap;

public final class HideKeyboardFocusWatcher implements TextWatcher {

    private EditText input;
    private Button nextButton;
    private Activity activity;
    private String previousText;
    private HashMap<String, Integer> unusedBins = new HashMap<String, Integer>();

    public HideKeyboardFocusWatcher(EditText input, Button nextButton, Activity act) {

        this.input = input;
        this.nextButton = nextButton;
        activity = act;

    }

    @Override
    public void afterTextChanged(Editable s) {

        // Runs after every edit that leaves two or more characters, so the keyboard is hidden
        // again each time.
        if(input.getText().length() >= 2){
            nextButton.requestFocus();

            InputMethodManager imm = (InputMethodManager) activity.getSystemService(
                    Context.INPUT_METHOD_SERVICE);

            // The field's window token identifies the window whose input is closed; flag 0
            // requests no special hide behaviour.
            imm.hideSoftInputFromWindow(input.getWindowToken(), 0);
        }

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        // Record the text before the change, but account for excessively long
        // numbers.
        if(start >= 2) {
            previousText = s.toString();
        }

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

}
