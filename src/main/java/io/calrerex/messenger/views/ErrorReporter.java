package io.calrerex.messenger.views;

import android.app.AlertDialog;
import android.content.Context;

import api.ApiService;
import io.calrerex.messenger.R;

/**
 * Tells the user that a call to the wallet server failed for want of a connection. "Try again"
 * replays the call (ApiService.handleCommand), "Exit" ends it (ApiService.handleCommandError).
 */
public class ErrorReporter {

    private final Context context;
    private final ApiService apiService;

    public ErrorReporter(Context context, ApiService apiService) {
        this.context = context;
        this.apiService = apiService;
    }

    /**
     * command is the name of the failed call, as handleCommand and handleCommandError know it.
     */
    public void report(String command) {
        new AlertDialog.Builder(context)
                .setTitle(R.string.network_error)
                .setMessage(R.string.connection_error)
                .setCancelable(false)
                .setPositiveButton(R.string.try_again, (dialog, which) -> apiService.handleCommand(command))
                .setNegativeButton(R.string.exit, (dialog, which) -> apiService.handleCommandError(command))
                .show();
    }
}
