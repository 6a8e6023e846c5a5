/*
 * Empties the dialog's cvv and its field and hides the clear icon, so the next digit starts a new
 * entry.
 */
package ir.draritra.paymentmodule.dialog;

import android.view.View;

final class Cvv2ClearClickListener implements View.OnClickListener {
    final Cvv2Dialog dialog;

    Cvv2ClearClickListener(Cvv2Dialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        this.dialog.cvv = "";
        this.dialog.cvvInput.setText("");
        this.dialog.clearIcon.setVisibility(View.INVISIBLE);
    }
}
