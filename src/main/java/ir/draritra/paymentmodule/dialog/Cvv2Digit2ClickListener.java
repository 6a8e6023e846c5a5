/*
 * Keypad handler that appends 2 to the dialog's cvv and mirrors it into the field.
 */
package ir.draritra.paymentmodule.dialog;

import android.view.View;

final class Cvv2Digit2ClickListener implements View.OnClickListener {
    final Cvv2Dialog dialog;

    Cvv2Digit2ClickListener(Cvv2Dialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        // Presses at four characters are ignored: "123" becomes "1232", then stays.
        if (this.dialog.cvv.length() < 4) {
            this.dialog.cvv = this.dialog.cvv + "2";
            this.dialog.cvvInput.setText(this.dialog.cvv);
            this.dialog.cvvInput.setSelection(this.dialog.cvv.length());
        }
    }
}
