package io.calrerex.messenger.views;

import android.app.AlertDialog;
import android.content.Context;

import io.calrerex.messenger.R;
import io.calrerex.messenger.interfaces.DialogButtonsManager;

/**
 * The connection error dialog of CalrerexRequestHandler: "Try again" goes to positiveClicked,
 * "Exit" to negativeClicked, each with the name of the failed call.
 */
public class MyDialogNetwork {

    private final Context context;
    private final DialogButtonsManager manager;

    public MyDialogNetwork(Context context, DialogButtonsManager manager) {
        this.context = context;
        this.manager = manager;
    }

    public void showDialog(String action) {
        new AlertDialog.Builder(context)
                .setTitle(R.string.network_error)
                .setMessage(R.string.connection_error)
                .setCancelable(false)
                .setPositiveButton(R.string.try_again, (dialog, which) -> manager.positiveClicked(action))
                .setNegativeButton(R.string.exit, (dialog, which) -> manager.negativeClicked(action))
                .show();
    }
}
