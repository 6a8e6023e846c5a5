/*
 * Extends the Material TextInputEditText so that each of its three constructors attaches a
 * TextWatcher through checkText right after the superclass is built.
 */
package io.calrerex.messenger.views;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;

import com.google.android.material.textfield.TextInputEditText;

public class KycEditText extends TextInputEditText {

    /**
     * Matches one to fifteen ASCII digits and nothing else, anchored at both ends.
     */
    final String regex = "^[0-9]{1,15}$";


    public KycEditText(Context context) {
        super(context);
        checkText();
    }

    /**
     * Each call registers a new watcher, so calling it again after construction adds a second
     * listener alongside the first.
     */
    public void checkText() {

        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                editable.toString();

            }
        });

    }

    public KycEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        checkText();
    }

    public KycEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        checkText();
    }

    public static void setBoomb(int showError) {

    }
}
