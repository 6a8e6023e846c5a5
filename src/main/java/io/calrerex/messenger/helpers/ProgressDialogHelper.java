/*
 * Shows at most one tracked modal progress dialog at a time, built from a custom layout with a
 * message and an animated GIF, through a lazily created shared instance. show dismisses any
 * previous dialog before building a new one, and setMessage updates the text of the current one. A
 * dismiss listener clears the stored dialog and text view so later calls become no-ops.
 */
package io.calrerex.messenger.helpers;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import io.calrerex.messenger.R;

import java.io.IOException;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

public class ProgressDialogHelper {

    private static ProgressDialogHelper instance;
    private AlertDialog dialog;
    private TextView messageView;

    private ProgressDialogHelper() {
    }

    public static ProgressDialogHelper getInstance() {
        if (instance == null) {
            instance = new ProgressDialogHelper();
        }
        return instance;
    }

    public void dismiss() {
        try {
            // Before any show, dialog is null and the thrown exception is swallowed, so this can
            // be called at any time.
            dialog.dismiss();
        } catch (Exception ignored) {
        }
    }

    public void setCancelable(boolean isCancelable) {
        try {
            dialog.setCancelable(isCancelable);
        } catch (Exception ignored) {
        }
    }

    public void show(Context context, String message) {
        dismiss();
        try {
            View bodyView;
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            bodyView = inflater.inflate(R.layout.my_progress_dialog, null);

            alertDialogBuilder.setView(bodyView);
            alertDialogBuilder.create();
            dialog = alertDialogBuilder.show();
            // Captured so the listener can tell whether the dismissed dialog is still the current
            // one.
            final AlertDialog shown = dialog;
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface d) {
                    // Without this check, dismissing an old dialog after a newer show would null
                    // the newer dialog's references.
                    if (dialog == shown) {
                        dialog = null;
                        messageView = null;
                    }
                }
            });
            // A transparent window background leaves only the inflated layout visible.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            messageView = bodyView.findViewById(R.id.tv_dialog_message);
            GifImageView gifView = bodyView.findViewById(R.id.gif_watch);
            messageView.setText(message);

            try {
                GifDrawable gifFromAssets = new GifDrawable(
                        context.getAssets(), "calrerex_logo.gif");
                gifView.setImageDrawable(gifFromAssets);

            } catch (IOException e) {
                // A GIF that cannot be read is only logged; the dialog stays up with its message.
                e.printStackTrace();
            }
        } catch (Exception ignored) {
        }

    }

    /**
     * Before the first successful show(), or once the dialog is dismissed, messageView is null
     * and this does nothing.
     */
    public void setMessage(String msg) {
        if (messageView == null) {
            return;
        }
        messageView.setText(msg);
    }

}
