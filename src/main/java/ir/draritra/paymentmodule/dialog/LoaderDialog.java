/*
 * Shows a full-screen, non-cancelable progress indicator over a translucent backdrop, tinted with
 * the module's primary colour; it closes only when code calls dismiss.
 */
package ir.draritra.paymentmodule.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import ir.draritra.paymentmodule.R;

public final class LoaderDialog extends Dialog {

    public Activity activity;
    ProgressBar progressBar;

    public LoaderDialog(Activity activity) {
        super(activity);
        this.activity = activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, since window features can't be requested once content
        // is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_loader_sadadpay);

        progressBar = (ProgressBar) findViewById(R.id.dl_progress_Pb);
        // SRC_IN keeps the spinner's shape but replaces its colour with the primary colour.
        progressBar.getIndeterminateDrawable().setColorFilter(activity.getResources().getColor(R.color.colorPrimary_SadadPay), PorterDuff.Mode.SRC_IN);

        getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        getWindow().setBackgroundDrawable(new ColorDrawable(activity.getResources().getColor(R.color.transparent_black_hex_7_SadadPay)));
        // With cancelable false neither the back key nor a touch outside dismisses it.
        setCancelable(false);
    }
}
