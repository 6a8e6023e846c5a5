/*
 * Builds a full-screen, non-cancelable verification dialog: onCreate inflates its layout, sets
 * fonts on the description, notice, button labels and code input, tints the input with the primary
 * colour and fills the description from the description field. The confirm, cancel and send-again
 * views are kept in package-visible fields; no click listeners are attached to them here.
 */
package ir.draritra.paymentmodule.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Window;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import ir.draritra.paymentmodule.Helper.FontHelper;
import ir.draritra.paymentmodule.R;

public final class ConfirmationDialog extends Dialog {

    public Activity activity;
    LinearLayout smsConfirmLayout, smsCancelLayout;
    TextView descriptionText, shaparakText, sendAgainTitle, sendAgainIcon;
    EditText activationInput;
    LinearLayout sendAgainLayout;
    /**
     * Shown by onCreate as it stands, so it must be assigned before the dialog is first shown;
     * later changes don't update the text.
     */
    String description;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView; the platform rejects window features requested after
        // content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_confirmation_sadadpay);

        descriptionText = (TextView) findViewById(R.id.ds_description_Tv);
        // onCreate reads fonts, strings and colours from the activity that the constructor takes.
        descriptionText.setTypeface(FontHelper.getTextTypeface(activity));
        descriptionText.setText(description);

        shaparakText = (TextView) findViewById(R.id.ds_description_shaparak_Tv);
        shaparakText.setTypeface(FontHelper.getTextTypeface(activity));
        shaparakText.setText(activity.getString(R.string.activation_description_shaparak));

        smsConfirmLayout = (LinearLayout) findViewById(R.id.ll_dlg_sms_confirm);

        TextView tvConfirm = (TextView) findViewById(R.id.tv_dlg_sms_confirm);
        tvConfirm.setTypeface(FontHelper.getTextTypeface(this.activity));

        smsCancelLayout = (LinearLayout) findViewById(R.id.ll_dlg_sms_cancel);

        TextView tvCancel = (TextView) findViewById(R.id.tv_dlg_sms_cancel);
        tvCancel.setTypeface(FontHelper.getTextTypeface(this.activity));

        activationInput = (EditText) findViewById(R.id.ds_activation_Et);
        sendAgainTitle = (TextView) findViewById(R.id.ds_sendAgainTitle_Tv);
        sendAgainIcon = (TextView) findViewById(R.id.ds_sendAgainIcon_Tv);
        sendAgainLayout = (LinearLayout) findViewById(R.id.ds_sendAgainRoot_Ll);

        int color = activity.getResources().getColor(R.color.colorPrimary_SadadPay);
        // SRC_IN recolours the input's background drawable in the primary colour while keeping its
        // shape.
        activationInput.getBackground().setColorFilter(color, PorterDuff.Mode.SRC_IN);

        activationInput.setTypeface(FontHelper.getTextTypeface(activity));
        sendAgainTitle.setTypeface(FontHelper.getSecondaryTypeface(activity));


        // Filling the screen with a translucent background dims the whole activity behind the
        // dialog's layout.
        getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        getWindow().setBackgroundDrawable(new ColorDrawable(activity.getResources().getColor(R.color.transparent_black_hex_7_SadadPay)));
        // Neither back nor an outside touch closes it; code must call dismiss.
        setCancelable(false);
    }

    /**
     * Protected on a final class, so only code in this package can construct it.
     */
    protected ConfirmationDialog(Activity activity) {
        super(activity);
        this.activity = activity;
    }
}
