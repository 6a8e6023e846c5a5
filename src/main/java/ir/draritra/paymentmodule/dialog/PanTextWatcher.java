package ir.draritra.paymentmodule.dialog;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * Groups a card number in fours as it is typed, e.g. "6037991234567890" shows as
 * "6037-9912-3456-7890"; a saved card's masked digits (*) are kept. Callers strip the "-" again
 * before using the number.
 */
public final class PanTextWatcher implements TextWatcher {
    EditText editText;

    public PanTextWatcher(EditText editText) {
        this.editText = editText;
    }

    public final void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    public final void afterTextChanged(Editable s) {
        String digits = s.toString().replaceAll("[^0-9*]", "");
        StringBuilder grouped = new StringBuilder();
        for (int i = 0; i < digits.length(); i++) {
            if (i > 0 && i % 4 == 0) grouped.append('-');
            grouped.append(digits.charAt(i));
        }
        String text = grouped.toString();
        if (!text.equals(s.toString())) {
            // Detached while the text is replaced, so the replacement does not come back here.
            editText.removeTextChangedListener(this);
            editText.setText(text);
            editText.setSelection(text.length());
            editText.addTextChangedListener(this);
        }
    }
}
