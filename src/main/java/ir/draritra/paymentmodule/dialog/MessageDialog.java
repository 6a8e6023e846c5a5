/*
 * Shows a message with a back button over a translucent backdrop and reports each dismissal to an
 * optional DismissCallback. Constructor arguments are stored and applied in onCreate; showTitle,
 * showTitleIcon and setTitleTextColor adjust the title views afterwards and need onCreate to have
 * run first, since the views are found there.
 */
package ir.draritra.paymentmodule.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import ir.draritra.paymentmodule.Helper.FontHelper;
import ir.draritra.paymentmodule.R;

public final class MessageDialog extends Dialog {

    public Activity activity;
    TextView titleText, titleIconText, messageText, backText;
    LinearLayout backLayout;
    /**
     * Passed to setCancelable in onCreate: true lets back press and outside touches dismiss, which
     * also triggers the callback.
     */
    boolean cancelable;
    String backLabel, message;

    private DismissCallback callback;

    public interface DismissCallback {
        void onDismissed();
    }

    public MessageDialog(Activity activity, String message, String backLabel, boolean cancelable, DismissCallback callback) {
        super(activity);
        this.activity = activity;
        this.message = message;
        this.backLabel = backLabel;
        this.callback = callback;
        this.cancelable = cancelable;
    }

    /**
     * Call after the dialog is shown, as titleText is null before onCreate; an empty or null msg
     * hides the title with GONE, freeing its space.
     */
    public void showTitle(String msg) {
        if (!TextUtils.isEmpty(msg)) {
            titleText.setText(msg);
            titleText.setVisibility(View.VISIBLE);
        } else {
            titleText.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_message_sadadpay);

        getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        getWindow().setBackgroundDrawable(new ColorDrawable(activity.getResources().getColor(R.color.transparent_black_hex_7_SadadPay)));
        setCancelable(cancelable);

        titleText = (TextView) findViewById(R.id.tv_dialog_message_sadadpay_title);
        titleText.setTypeface(FontHelper.getTextTypeface(activity));

        titleIconText = (TextView) findViewById(R.id.tv_dialog_message_sadadpay_title_icon);
        titleIconText.setTypeface(FontHelper.getIconTypeface(activity));

        messageText = (TextView) findViewById(R.id.tv_dialog_message_sadadpay_text);
        messageText.setText(message);
        messageText.setTypeface(FontHelper.getTextTypeface(activity));

        backText = (TextView) findViewById(R.id.tv_dialog_message_sadadpay_back);
        backText.setTypeface(FontHelper.getTextTypeface(activity));
        backText.setText(backLabel);

        backLayout = (LinearLayout) findViewById(R.id.ll_dialog_message_sadadpay_back);
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Dismisses 200 ms after the tap rather than at once.
                backLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        dismiss();
                    }
                }, 200);
            }
        });

        // Replaces any dismiss listener set before onCreate; it fires for the back button, cancel
        // and any other dismiss, and a null callback is skipped.
        setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                if (callback != null) {
                    callback.onDismissed();
                }
            }
        });
    }

    public void showTitleIcon(String msg) {
        // Unlike showTitle this checks the view, so a call before onCreate does nothing.
        if (titleIconText != null) {
            if (!TextUtils.isEmpty(msg)) {
                titleIconText.setVisibility(View.VISIBLE);
                titleIconText.setText(msg);
            } else {
                titleIconText.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Takes a colour resource id, not a colour value, resolved through getColor; 0 leaves the
     * current colour. titleText must exist, so call after onCreate.
     */
    public void setTitleTextColor(int mesageTextColor) {
        if (mesageTextColor != 0) {
            titleText.setTextColor(this.getContext().getResources().getColor(mesageTextColor));
        }
    }
}
