/*
 * Removes the last character of the dialog's cvv and redraws the field with the cursor at its end.
 */
package ir.draritra.paymentmodule.dialog;

import android.view.View;

final class Cvv2BackspaceClickListener implements View.OnClickListener {
    final Cvv2Dialog dialog;

    Cvv2BackspaceClickListener(Cvv2Dialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        // An empty cvv is left as it is, yet the field is still reset to it.
        if (this.dialog.cvv.length() > 0) {
            this.dialog.cvv = this.dialog.cvv.substring(0, this.dialog.cvv.length() - 1);
        }
        this.dialog.cvvInput.setText(this.dialog.cvv);
        this.dialog.cvvInput.setSelection(this.dialog.cvv.length());
    }
}
