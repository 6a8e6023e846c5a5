/*
 * Shows a shared dialog with buy and cancel buttons and a message chosen by a flag. One lazily
 * created instance keeps the current AlertDialog. Because of that, show refuses to open a second
 * dialog while one is visible, and dismiss can close it from the buttons or from callers. Buy
 * closes the dialog and opens ReceiveActivity. Each step that can fail swallows its Exception.
 */
package io.calrerex.messenger.helpers;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import io.calrerex.messenger.R;
import io.calrerex.messenger.activities.ReceiveActivity;

public class InsufficientFundsDialog {

    /**
     * Created on the first getInstance call and held in a static field, so every caller shares the
     * same dialog reference below.
     */
    private static InsufficientFundsDialog instance;
    /**
     * The last dialog built by show. It is not cleared on dismiss, so show checks isShowing as
     * well as null before building a new one.
     */
    private AlertDialog dialog;
    /**
     * The activity passed to the most recent show call that built a dialog.
     */
    private Activity activity;

    /**
     * Private, so the only way to get an instance is getInstance.
     */
    private InsufficientFundsDialog() {
    }

    public static InsufficientFundsDialog getInstance() {
        if (instance == null) instance = new InsufficientFundsDialog();
        return instance;
    }

    /**
     * Does nothing when no dialog has been built yet; exceptions from dismissing are swallowed.
     */
    public void dismiss() {
        try {
            if (dialog != null)
                dialog.dismiss();
        } catch (Exception ignored) {
        }
    }

    public void show(Activity activity, boolean isLowBalance) {
        try {
            // While a dialog is on screen the call does nothing, so repeated calls do not stack
            // dialogs; a dismissed dialog is replaced by a fresh build.
            if (dialog == null || !dialog.isShowing()) {
                this.activity = activity;
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View view = inflater.inflate(R.layout.dialog_insufficient, null);
                builder.setView(view);
                builder.create();
                // builder.show() creates and displays the dialog that is kept in the field; its
                // window is styled only after this.
                dialog = builder.show();
                // A transparent window background lets the inflated layout's own background be the
                // visible one.
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

                Button btn_buy = view.findViewById(R.id.btn_buy);
                Button btn_cancel = view.findViewById(R.id.btn_cancel);

                TextView tv_body_message = view.findViewById(R.id.tv_body_message);
                // A true isLowBalance selects R.string.buy_one_pmn; false selects
                // R.string.buy_3_pmn.
                if (isLowBalance)
                    tv_body_message.setText(activity.getResources().getString(R.string.buy_one_pmn));
                else
                    tv_body_message.setText(activity.getResources().getString(R.string.buy_3_pmn));

                btn_cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismiss();
                    }
                });

                btn_buy.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Closes the dialog first, then starts ReceiveActivity with false as the
                        // second createIntent argument, from the activity passed to this show
                        // call; a failed launch is swallowed.
                        dismiss();
                        try {
                            activity.startActivity(ReceiveActivity.Companion.createIntent(activity, false));
                        } catch (Exception ignored) {
                        }
                    }
                });
            }
        } catch (Exception ignored) {
        }
    }
}
