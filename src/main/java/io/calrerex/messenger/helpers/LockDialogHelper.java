/*
 * Shows one lock dialog with a message, a cancel button and, when the stored account count is not
 * exactly one, a button that opens account management. A single shared instance keeps the last
 * dialog and the activity it was shown over, and showLockDialog consults both to decide whether to
 * build a new one. Exceptions raised while showing, dismissing or navigating are caught and
 * ignored.
 */
package io.calrerex.messenger.helpers;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import io.calrerex.messenger.R;
import io.calrerex.messenger.activities.AccountsManagementActivity;
import io.calrerex.messenger.models.SharedPreferencesHandler;

public class LockDialogHelper {
    /**
     * Created on the first getInstance call and then kept for the life of the process.
     */
    private static LockDialogHelper instance;
    /**
     * Never reset to null after dismissal, so once a dialog has been shown, dismissOrGoBack only
     * dismisses and never goes back.
     */
    private AlertDialog dialog;
    private Activity activity;
    private LockDialogHelper() {
    }

    public static LockDialogHelper getInstance() {
        if (instance == null)
            instance = new LockDialogHelper();
        return instance;
    }

    /**
     * Before any dialog has existed, this falls back to onBackPressed on the stored activity; if
     * that activity is also null, the resulting exception is caught.
     */
    public void dismissOrGoBack() {
        try {
            if (dialog != null) {
                dialog.dismiss();
            } else {
                activity.onBackPressed();
            }
        } catch (Exception ex) {

        }
    }

    public void showLockDialog(Activity targetActivity, String message) {
        try {
            // While a dialog is still showing over a live activity, further calls change nothing.
            // Dialogs don't stack, and the first message stays.
            if (dialog == null || !dialog.isShowing() || activity == null
                    || activity.isFinishing() || activity.isDestroyed()) {
                // Stored so later calls can tell whether the dialog's activity is finishing or
                // destroyed.
                activity = targetActivity;
                AlertDialog.Builder builder = new AlertDialog.Builder(targetActivity);
                LayoutInflater inflater = (LayoutInflater) targetActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View view = inflater.inflate(R.layout.dialog_lock_account, null);
                builder.setView(view);
                builder.create();
                dialog = builder.show();
                // A transparent window background leaves only the inflated layout's own background
                // visible.
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

                TextView tv_message = view.findViewById(R.id.tv_dialog_message);
                tv_message.setText(message);
                Button btnCancel = view.findViewById(R.id.btn_cancel);
                Button btnAccount = view.findViewById(R.id.btn_accounts);
                // Hidden only when exactly one account is stored; with zero or several accounts
                // the button stays visible.
                if(new SharedPreferencesHandler(targetActivity).getAccountList().size()==1)
                    btnAccount.setVisibility(View.GONE);
                btnCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dismissOrGoBack();
                    }
                });
                btnAccount.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Dismisses first, then starts AccountsManagementActivity from the
                        // activity passed to this call with the slide_in_up and stay transitions;
                        // a failed start is ignored.
                        dismissOrGoBack();
                        try {
                            targetActivity.startActivity(new Intent(targetActivity, AccountsManagementActivity.class));
                            targetActivity.overridePendingTransition(R.anim.slide_in_up, R.anim.stay);
                        } catch (Exception e) {
                        }
                    }
                });
            }
        } catch (Exception ex) {
        }
    }
}
