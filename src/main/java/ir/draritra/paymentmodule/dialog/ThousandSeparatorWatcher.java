/*
 * Reformats an EditText's number with AmountFormatter on every change, stripping existing
 * separators before parsing and moving the cursor to the end.
 */
package ir.draritra.paymentmodule.dialog;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import ir.draritra.paymentmodule.Helper.AmountFormatter;

public final class ThousandSeparatorWatcher implements TextWatcher {
    EditText editText;

    public ThousandSeparatorWatcher(EditText editText) {
        this.editText = editText;
    }

    public final void onTextChanged(CharSequence s, int start, int before, int count) {
        try {
            // Detaching first keeps the setText below from re-entering this callback. The watcher
            // is reattached once this callback finishes, even if reformatting fails.
            this.editText.removeTextChangedListener(this);
            // Removes the separator characters the formatter may have inserted so the text parses
            // as a plain number.
            String value = s.toString().trim().replaceAll("\u066c", "").replaceAll(",", "").replaceAll("،", "");
            // Empty text is left empty, not formatted.
            if (value.length() > 0) {
                // Non-numeric text or a value beyond the long range throws; it is caught and the
                // text is left as typed.
                this.editText.setText(AmountFormatter.formatAmount(Long.valueOf(Long.parseLong(value))));
                EditText editText = this.editText;
                editText.setSelection(editText.getText().length());
            }
        } catch (Exception e) {
        } finally {
            this.editText.addTextChangedListener(this);
        }
    }

    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    public final void afterTextChanged(Editable s) {
    }
}
