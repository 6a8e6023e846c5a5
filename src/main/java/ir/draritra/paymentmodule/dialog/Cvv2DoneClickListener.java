/*
 * Passes the trimmed cvv to the dialog's callback, which must be non-null, and only then dismisses
 * the dialog.
 */
package ir.draritra.paymentmodule.dialog;

import android.view.View;

final class Cvv2DoneClickListener implements View.OnClickListener {
    final Cvv2Dialog dialog;

    Cvv2DoneClickListener(Cvv2Dialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        this.dialog.listener.onSubmit(this.dialog.cvv.trim());
        this.dialog.dismiss();
    }
}
